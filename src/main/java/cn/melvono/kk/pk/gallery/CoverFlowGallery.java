/*
 * A Gallery of bitmaps, backed by GalleryAdapter, that paints a row of indicator bitmaps along its
 * bottom edge after the normal drawing and highlights the selected position. A fling is turned
 * into one D-pad key press, so each swipe moves by a single item instead of scrolling freely.
 */
package cn.melvono.kk.pk.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.List;

public class CoverFlowGallery extends Gallery {
	/**
	 * Width and height given to every item view by the adapter; defaults to WRAP_CONTENT.
	 */
	int itemSize = ViewGroup.LayoutParams.WRAP_CONTENT;

	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;

	public CoverFlowGallery(Context context) {
		super(context, null);
		setAdapter(new GalleryAdapter(this));
	}

	public CoverFlowGallery(Context context, int size) {
		super(context, null);
		itemSize = size;
		setAdapter(new GalleryAdapter(this));
	}

	private void drawItems(Canvas canvas) {
		int count = getAdapter().getCount();
		// Nothing is drawn until both indicator bitmaps are set.
		if (count > 0 && normalBitmap != null && selectedBitmap != null) {
			int w = normalBitmap.getWidth();
			int h = normalBitmap.getHeight();
			int index = getSelectedItemPosition();

			// Centers count bitmaps with 10-pixel gaps: width 480, bitmap width 20 and count 3
			// give (480 - 60 - 20) / 2 = 200, so they sit at 200, 230 and 260, 10 pixels above the
			// bottom.
			int x = (getWidth() - w * count - (count - 1) * 10) / 2;
			int y = getHeight() - h - 10;
			for (int i = 0; i < count; i++) {
				if (i != index) {
					canvas.drawBitmap(normalBitmap, x, y, null);
				} else {
					canvas.drawBitmap(selectedBitmap, x, y, null);
				}
				x += w + 10;
			}
		}
	}

	/*
	 * Determine if swipe is to the right, comparing the x position of the
	 * first and second event.
	 */
	private boolean isSwipeRight(MotionEvent first, MotionEvent second) {
		return second.getX() > first.getX();
	}

	public void setBitmapAt(Bitmap bitmap, int index) {
		GalleryAdapter adapter = (GalleryAdapter) getAdapter();
		// index must already exist in the list, since List.set does not grow it.
		adapter.getItems().set(index, bitmap);
		adapter.notifyDataSetChanged();
	}

	public void setIndicatorBitmaps(Bitmap normal, Bitmap selected) {
		normalBitmap = normal;
		selectedBitmap = selected;
		// Both bitmaps must be non-null here; each is marked as high density before it is drawn.
		normalBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		selectedBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
	}

	public void setItems(List items) {
		((GalleryAdapter) getAdapter()).setItems(items);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawItems(canvas);
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		int keyCode;
		if (isSwipeRight(event1, event2)) {
			// A swipe to the right selects the previous item.
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);
		return true;
	}

}
