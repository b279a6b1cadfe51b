/*
 * Horizontal row of image buttons, one per bitmap given to setThumbnails, each weighted to share
 * the row's width. Taps go to an ItemClickListener built with this strip, which keeps the
 * IndexCallback passed to setCallback in its callback field. setThumbnailBackground later swaps
 * the image of an existing button by child index.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.melvono.download.util.ImageLoader;
import cn.melvono.download.util.Utils;

import java.util.List;

public class ThumbnailStrip extends LinearLayout {

    /**
     * Height of every thumbnail button, set by the first LayoutHeightUpdater run.
     */
    public static int thumbnailHeight = 0;
    ImageButton thumbnailButton;
    private Context context;

    IndexCallback callback = null;

    public ThumbnailStrip(Context context) {
        super(context);

        this.context = context;
        setBackgroundColor(0xffececec);

        // addView with explicit params replaces these when DetailPanel adds the strip.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

    }

    public void setThumbnailBackground(Bitmap bitmap, int index) {
        // Requires a child at index; getChildAt returns null past the last button.
        ImageButton imageButton = (ImageButton) getChildAt(index);
        imageButton.setBackgroundDrawable(ImageLoader.toDrawable(context, bitmap));
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    public void setThumbnails(List list) {

        for (int i = 0; i < list.size(); i++) {
            thumbnailButton = new ImageButton(context);
            thumbnailButton.setBackgroundDrawable(ImageLoader.toDrawable(context, (Bitmap) list.get(i)));
            // The tag keeps the button's index in the list.
            thumbnailButton.setTag(i);

            // Height starts at the bitmap's pixel height, and weight 1 splits leftover width
            // evenly. The posted LayoutHeightUpdater runs later on the UI thread with the list and
            // these params.
            LinearLayout.LayoutParams thumbnailParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    ((Bitmap) list.get(i)).getHeight());
            thumbnailParam.weight = 1;
            int margin = Utils.dpToPx(context, 3);
            thumbnailParam.bottomMargin = margin;
            thumbnailParam.topMargin = margin;
            thumbnailParam.leftMargin = margin;
            thumbnailParam.rightMargin = margin;

            addView(thumbnailButton, thumbnailParam);

            thumbnailButton.setOnClickListener(new ItemClickListener(this));

            if (list.size() > 0) {
                thumbnailButton.post(new LayoutHeightUpdater(this, list, thumbnailParam));
            }
        }
    }
}
