/*
 * Called after an AdDialog is closed with the back key.
 */
package cn.melvono.download.storage;

public interface DismissListener {
    void onDismiss();
}
