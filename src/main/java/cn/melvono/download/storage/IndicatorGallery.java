/*
 * Gallery of bitmaps backed by an ImageAdapter, with a row of indicator dots painted over its
 * bottom after the normal draw. Callers set the item list and may swap single bitmaps by index. No
 * dots appear until both dot bitmaps are supplied. The dot at the selected position uses the
 * selected bitmap. Each fling becomes a single d-pad step, so it moves exactly one item.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

public class IndicatorGallery extends Gallery {
    private Bitmap normalDot;

    private Bitmap selectedDot;

    /**
     * Width and height given to each item view; it stays WRAP_CONTENT unless the size constructor
     * is used.
     */
    int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

    public IndicatorGallery(Context context) {
        super(context, null);
        setAdapter(new ImageAdapter(this));
    }

    public IndicatorGallery(Context context, int size) {
        super(context, null);
        itemSize = size;
        setAdapter(new ImageAdapter(this));
    }

    private void drawIndicators(Canvas canvas) {
        int itemCount = getAdapter().getCount();
        if (itemCount <= 0 || normalDot == null || selectedDot == null) {
            return;
        }
        int dotWidth = normalDot.getWidth();
        int dotHeight = normalDot.getHeight();
        int selectedPosition = getSelectedItemPosition();

        // Centers n dots with 10-pixel gaps. For example, width 300 and three 20-pixel dots give
        // (300-60-20)/2 = 110.
        int startX = (getWidth() - dotWidth * itemCount - 10 * (itemCount - 1)) / 2;
        int startY = getHeight() - dotHeight - 10;

        for (int iter = 0; iter < itemCount; iter++) {
            if (iter != selectedPosition) {
                canvas.drawBitmap(normalDot, startX, startY, null);
            } else {
                canvas.drawBitmap(selectedDot, startX, startY, null);
            }
            startX += (dotWidth + 10);
        }
    }

    private boolean isForwardFling(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    public void setItemBitmap(Bitmap bitmap, int index) {
        ImageAdapter adapter = (ImageAdapter) this.getAdapter();
        // Replaces in place, so the index must already exist in the list; notifyDataSetChanged
        // then redraws the views.
        adapter.getItems().set(index, bitmap);
        adapter.notifyDataSetChanged();
    }

    public void setDotBitmaps(Bitmap normalBitmap, Bitmap selectedBitmap) {
        this.normalDot = normalBitmap;
        this.selectedDot = selectedBitmap;

        // Both bitmaps must be non-null here, because setDensity is called on them directly.
        this.normalDot.setDensity(DisplayMetrics.DENSITY_HIGH);
        this.selectedDot.setDensity(DisplayMetrics.DENSITY_HIGH);
    }

    public void setItems(List list) {
        ImageAdapter adapter = (ImageAdapter) this.getAdapter();
        adapter.setItems(list);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawIndicators(canvas);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A rightward drag maps to DPAD_LEFT, which moves to the previous item.
        onKeyDown(isForwardFling(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
