/*
 * Checks the two dot-indicator galleries and the two grids under Robolectric. show lays a view out
 * at 300x200, flingLeft runs a fling frame by frame on the main looper, and dot samples a pixel
 * inside indicator dot i, so each gallery test can check which dot is marked before and after a
 * fling, then replace an item's bitmap.
 */
package cn.melvono.download.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import cn.melvono.download.list.DownloadAdapter;
import cn.melvono.kk.pk.gallery.CoverFlowGallery;
import cn.melvono.kk.pk.gallery.SquareGridView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private HostActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(HostActivity.class);
    }

    private static Bitmap bitmap(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Idling the main looper runs the layout passes posted by setContentView.
     */
    private void show(View view) {
        activity.setContentView(view, new FrameLayout.LayoutParams(300, 200));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flings toward the left and runs the scroll frame by frame: idle() would not return. */
    private static void flingLeft(Gallery gallery) {
        // A 200-pixel drag to the left at -5000 pixels a second.
        gallery.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 100, 0), -5000, 0);
        // 200 frames of 16 ms advance the clock 3.2 seconds, enough for the scroll to settle.
        for (int i = 0; i < 200; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The colour at the middle of indicator dot i of count on a 300x200 gallery with 12-pixel dots. */
    private static int dot(Gallery gallery, int i, int count) {
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        gallery.draw(new Canvas(shot));
        // For 3 dots the row starts at (300 - 36 - 20) / 2 = 122, each dot 22 further on, sampled
        // 3 pixels in; y is 200 - 12 - 10 + 3 = 181.
        return shot.getPixel((300 - 12 * count - 10 * (count - 1)) / 2 + i * 22 + 3, 200 - 12 - 10 + 3);
    }

    private static List<Bitmap> items() {
        return new ArrayList<>(Arrays.asList(bitmap(100, Color.BLUE), bitmap(100, Color.GREEN), bitmap(100, Color.YELLOW)));
    }

    @Test
    public void indicatorGalleryMarksTheSelectedDotAndFlingsOneItem() {
        IndicatorGallery gallery = new IndicatorGallery(activity);
        gallery.setItems(items());
        // Grey marks the other dots, red the selected one.
        gallery.setDotBitmaps(bitmap(12, Color.GRAY), bitmap(12, Color.RED));
        show(gallery);
        assertEquals(Color.RED, dot(gallery, 0, 3));
        assertEquals(Color.GRAY, dot(gallery, 1, 3));
        // Even at this speed, one fling must move exactly one item, from 0 to 1.
        flingLeft(gallery);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(Color.GRAY, dot(gallery, 0, 3));
        assertEquals(Color.RED, dot(gallery, 1, 3));
        Bitmap replaced = bitmap(100, Color.BLACK);
        gallery.setItemBitmap(replaced, 2);
        assertSame(replaced, gallery.getAdapter().getItem(2));
    }

    @Test
    public void coverFlowGalleryMarksTheSelectedDotAndFlingsOneItem() {
        CoverFlowGallery gallery = new CoverFlowGallery(activity);
        gallery.setItems(items());
        gallery.setIndicatorBitmaps(bitmap(12, Color.GRAY), bitmap(12, Color.RED));
        show(gallery);
        assertEquals(Color.RED, dot(gallery, 0, 3));
        flingLeft(gallery);
        assertEquals(1, gallery.getSelectedItemPosition());
        assertEquals(Color.RED, dot(gallery, 1, 3));
        Bitmap replaced = bitmap(100, Color.BLACK);
        gallery.setBitmapAt(replaced, 0);
        assertSame(replaced, gallery.getAdapter().getItem(0));
    }

    @Test
    public void gridsLayOutAllTheirRows() {
        // Twenty items in two columns make ten rows.
        List<String> items = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20");
        for (GridView grid : new GridView[] { new SquareGridView(activity), new FullWidthGridView(activity) }) {
            grid.setNumColumns(2);
            grid.setAdapter(new DownloadAdapter(activity, items));
            // At most 50 pixels of height is offered, yet layout must create all 20 cells, so each
            // grid has to measure its full height.
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
            grid.layout(0, 0, 300, grid.getMeasuredHeight());
            assertEquals(items.size(), grid.getChildCount());
        }
    }
}
