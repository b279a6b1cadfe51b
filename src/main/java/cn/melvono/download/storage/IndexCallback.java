/*
 * Receives the index chosen by a click in a thumbnail strip.
 */
package cn.melvono.download.storage;

public interface IndexCallback {
    void onIndexSelected(int index);
}
