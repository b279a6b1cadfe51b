/*
 * Click handler for the overlay's close button; it asks the FloatingWindow for this context to
 * dismiss the window at the stored index.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.view.View;

import cn.melvono.download.list.FloatingWindow;

class CloseClickListener implements View.OnClickListener {
    CloseClickListener(AdOverlayView owner, Context context, int index) {
        this.owner = owner;
        this.context = context;
        this.index = index;
    }

    final AdOverlayView owner;
    final Context context;
    final int index;

    @Override
    public void onClick(View view) {
        FloatingWindow floatingWindow = FloatingWindow.getInstance(this.context);
        floatingWindow.dismiss(this.index);
    }
}
