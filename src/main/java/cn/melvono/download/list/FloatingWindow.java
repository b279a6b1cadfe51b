package cn.melvono.download.list;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Window over the screen that holds ad overlays, one per process. The host adds it to the
 * WindowManager and each overlay to it under the overlay's index (addView(overlay, index)).
 */
public class FloatingWindow extends FrameLayout {
    private static FloatingWindow instance;

    public FloatingWindow(Context context) {
        super(context);
    }

    public static synchronized FloatingWindow getInstance(Context context) {
        if (instance == null) {
            instance = new FloatingWindow(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Takes the overlay under index out; the window leaves the screen when none is left.
     */
    public void dismiss(int index) {
        removeViewAt(index);
        if (getChildCount() == 0 && getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        }
    }
}
