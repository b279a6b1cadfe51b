/*
 * Receives touches on an ad overlay along with that overlay's index.
 */
package cn.melvono.download.storage;

import android.view.MotionEvent;

public interface AdTouchListener {
    boolean onAdTouch(MotionEvent event, int index);
}
