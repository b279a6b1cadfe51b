/*
 * Passes a click to the owning strip's callback, using the clicked view's Integer tag as the
 * index.
 */
package cn.melvono.download.storage;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    ItemClickListener(ThumbnailStrip owner) {
        this.owner = owner;
    }

    final ThumbnailStrip owner;

    @Override
    public void onClick(View view) {
        this.owner.callback.onIndexSelected((Integer) view.getTag());
    }
}
