/*
 * Dialog whose back key does nothing until its constructor's timer ends after adInfo.maxVersion
 * seconds. After that, back closes it and then notifies the dismiss listener.
 */
package cn.melvono.download.storage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.melvono.download.model.AppInfo;

public class AdDialog extends Dialog {
    private DismissListener dismissListener;
    private AppInfo adInfo;
    /**
     * Only EnableBackTimer sets this, when its countdown finishes.
     */
    boolean closeable = false;


    public AdDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener, AppInfo ad) {
        super(context, cancelable, listener);
        this.adInfo = ad;
        EnableBackTimer timer = new EnableBackTimer(this, adInfo.maxVersion * 1000, 1000L);
        timer.start();
    }

    public void setDismissListener(DismissListener l) {
        this.dismissListener = l;
    }

    public void onBackPressed() {
        if (closeable) {
            super.onBackPressed();
            // The listener must be set before back is enabled, because it is called without a null
            // check.
            this.dismissListener.onDismiss();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
