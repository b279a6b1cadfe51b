/*
 * Sets the owner's thumbnail button height so that the first bitmap keeps its aspect ratio at the
 * button's current width.
 */
package cn.melvono.download.storage;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.util.List;

class LayoutHeightUpdater implements Runnable {
    final List bitmaps;
    final LinearLayout.LayoutParams params;
    final ThumbnailStrip owner;

    LayoutHeightUpdater(ThumbnailStrip owner, List list, LinearLayout.LayoutParams layoutParams) {
        this.owner = owner;
        this.bitmaps = list;
        this.params = layoutParams;
    }

    public void run() {
        int viewWidth = this.owner.thumbnailButton.getWidth();
        int bitmapWidth = ((Bitmap) this.bitmaps.get(0)).getWidth();
        // For example, a 480-wide button and a 240x120 bitmap give 480*120/240 = 240 pixels.
        int scaledHeight = viewWidth * ((Bitmap) this.bitmaps.get(0)).getHeight() / bitmapWidth;
        // The first nonzero height is stored in the shared static field, and every later run
        // reuses it.
        if (ThumbnailStrip.thumbnailHeight == 0) {
            ThumbnailStrip.thumbnailHeight = scaledHeight;
        }

        if (ThumbnailStrip.thumbnailHeight != 0) {
            this.params.height = ThumbnailStrip.thumbnailHeight;
            this.owner.thumbnailButton.setLayoutParams(this.params);
        }

    }
}
