/*
 * Runs the ad screens under Robolectric: page writes solid PNG pages where the ad reads them, the
 * first test shows an overlay in the shared FloatingWindow and follows it through touch, rebuild,
 * countdown and close, the second draws a still curl, and the third checks the dialog's back key.
 * animations finds live AnimationThreads by owner, and stops joins them, so each test can check
 * that a replaced or closed view's animation ends.
 */
package cn.melvono.download.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melvono.download.list.FloatingWindow;
import cn.melvono.download.model.AppInfo;
import cn.melvono.download.util.EncodedStrings;
import cn.melvono.download.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    private HostActivity activity;
    private final AppInfo ad = new AppInfo();

    @Before
    public void setUp() throws Exception {
        // The window belongs to this test's app, as it does to the one app of a process.
        Field window = FloatingWindow.class.getDeclaredField("instance");
        window.setAccessible(true);
        window.set(null, null);
        // Storage must read as mounted for the page files to be written and found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(HostActivity.class);
        // A 3-second lock on the close control; size 480 names the page files, such as front_480.
        ad.maxVersion = 3;
        ad.size = 480;
    }

    /**
     * Writes a full-quality PNG of one colour at the path Utils.getFile builds from name and
     * ad.size.
     */
    private void page(String name, int color, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = Utils.getFile(activity, name, ad.size);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Scans every live thread, keeping AnimationThreads whose owner is this exact view.
     */
    private static List<Thread> animations(PageCurlView view) {
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof AnimationThread && ((AnimationThread) thread).owner == view)
                threads.add(thread);
        }
        return threads;
    }

    /** Whether the view's animation ends within the longest frame delay. */
    private static boolean stops(PageCurlView view) throws InterruptedException {
        // Each thread is joined for up to 4 seconds, then the list is rebuilt, so true means none
        // survived.
        for (Thread thread : animations(view))
            thread.join(4000);
        return animations(view).isEmpty();
    }

    @Test
    public void overlayCurlsThePagesInTheFloatingWindowAndClosesAfterTheCountdown() throws Exception {
        page(EncodedStrings.frontPageName, Color.BLUE, 200, 300);
        page(EncodedStrings.backPageName, Color.GREEN, 200, 300);
        AdOverlayView overlay = AdOverlayView.getInstance(activity, ad, 0);
        FloatingWindow window = FloatingWindow.getInstance(activity);
        // A 400x600 window, twice each side of the 200x300 pages.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        params.width = 400;
        params.height = 600;
        activity.getSystemService(WindowManager.class).addView(window, params);
        // Index 0 matches the index given to getInstance and is the index FloatingWindow.dismiss
        // takes.
        window.addView(overlay, 0);
        overlay.startCountdown();
        idleFor(100);
        // 100 ms into a 3-second countdown, the close control must still be hidden.
        assertEquals(View.GONE, overlay.closeButton.getVisibility());

        PageCurlView pages = (PageCurlView) HostActivity.views(overlay).stream().filter(v -> v instanceof PageCurlView).findFirst().get();
        // The curl view is expected at the page width of 200, not the window's 400.
        assertEquals(200, pages.getWidth());
        Bitmap shot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(shot));
        int corner = shot.getPixel(199, 299);
        // The far corner must show one of the two pages; the hex colour is the failure message.
        assertTrue(Integer.toHexString(corner), corner == Color.BLUE || corner == Color.GREEN);

        List<Integer> touched = new ArrayList<>();
        overlay.setTouchListener((event, index) -> touched.add(index));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A touch at (20, 20) must report the overlay's index 0 to the listener.
        assertEquals(Arrays.asList(0), touched);

        // Rebuilding must put a new curl view in place and end the old view's animation.
        overlay.rebuildContent(1);
        PageCurlView rebuilt = (PageCurlView) HostActivity.views(overlay).stream().filter(v -> v instanceof PageCurlView).findFirst().get();
        assertNotSame(pages, rebuilt);
        assertTrue(stops(pages));

        // 3000 ms more makes 3100 ms in all, past the 3-second lock, so the close control shows
        // with a background.
        idleFor(ad.maxVersion * 1000);
        assertEquals(View.VISIBLE, overlay.closeButton.getVisibility());
        assertNotNull(overlay.closeButton.getBackground());
        // After the click, the overlay must be detached and, with no overlay left, the window off
        // screen, and the animation stopped.
        overlay.closeButton.performClick();
        assertNull(overlay.getParent());
        assertNull(window.getParent());
        assertTrue(stops(rebuilt));

        activity.getSystemService(WindowManager.class).addView(window, params);
        window.addView(overlay, 0);
        idleFor(0);
        // Adding the window and overlay back must restart exactly one animation thread for the
        // rebuilt view.
        assertEquals(1, animations(rebuilt).size());
    }

    @Test
    public void curlShowsTheBackPageInTheFoldOfAPageLimitedToTheScreen() throws Exception {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // 960 names other page files, drawn at twice the screen size so the view must limit them
        // to the screen.
        ad.size = 960;
        page(EncodedStrings.frontPageName, Color.BLUE, width * 2, height * 2);
        page(EncodedStrings.backPageName, Color.GREEN, width * 2, height * 2);
        FloatingWindow.getInstance(activity).setLayoutParams(new FrameLayout.LayoutParams(width, height));
        PageCurlView pages = new PageCurlView(activity, ad);
        // Each animation thread is stopped and joined so nothing runs while the touch point is set
        // and the view drawn.
        for (Thread thread : animations(pages)) {
            ((AnimationThread) thread).setRunning(false);
            thread.join();
        }
        // With the turned corner at (width, 0), 0.85 of the way to this point is (width - 85, 51),
        // the pixel checked below.
        pages.touchPoint.set(width - 100, 60);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(shot));
        // Far from the fold, the bottom-left pixel shows the blue front page.
        assertEquals(Color.BLUE, shot.getPixel(2, height - 3));
        // The turned flap, 0.85 of the way from the corner to the touch point, shows the cleared buffer.
        assertEquals(0xFFAAAAAA, shot.getPixel(width - 85, 51));
        // The top-right corner, beyond the fold, shows the green back page.
        assertEquals(Color.GREEN, shot.getPixel(width - 2, 2));
    }

    @Test
    public void dialogIgnoresBackUntilTheCountdownEnds() {
        List<String> dismissed = new ArrayList<>();
        AdDialog dialog = new AdDialog(activity, true, null, ad);
        dialog.setDismissListener(() -> dismissed.add("dismissed"));
        dialog.show();
        // 2500 ms into the 3-second lock, back must be ignored.
        idleFor(ad.maxVersion * 1000 - 500);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // At 3000 ms the lock has ended, so back closes the dialog and the listener runs exactly
        // once.
        idleFor(500);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.size());
    }
}
