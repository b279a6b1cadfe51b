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

import java.io.File;
import java.io.FileOutputStream;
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
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(HostActivity.class);
        ad.maxVersion = 3;
        ad.size = 480;
    }

    private void page(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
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

    @Test
    public void overlayCurlsThePagesInTheFloatingWindowAndClosesAfterTheCountdown() throws Exception {
        page(EncodedStrings.frontPageName, Color.BLUE);
        page(EncodedStrings.backPageName, Color.GREEN);
        AdOverlayView overlay = AdOverlayView.getInstance(activity, ad, 0);
        FloatingWindow window = FloatingWindow.getInstance(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        params.width = 400;
        params.height = 600;
        activity.getSystemService(WindowManager.class).addView(window, params);
        window.addView(overlay, 0);
        overlay.startCountdown();
        idleFor(100);
        assertEquals(View.GONE, overlay.closeButton.getVisibility());

        PageCurlView pages = (PageCurlView) HostActivity.views(overlay).stream().filter(v -> v instanceof PageCurlView).findFirst().get();
        assertEquals(200, pages.getWidth());
        Bitmap shot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        pages.draw(new Canvas(shot));
        int corner = shot.getPixel(199, 299);
        assertTrue(Integer.toHexString(corner), corner == Color.BLUE || corner == Color.GREEN);

        List<Integer> touched = new ArrayList<>();
        overlay.setTouchListener((event, index) -> touched.add(index));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertEquals(Arrays.asList(0), touched);

        overlay.rebuildContent(1);
        assertNotSame(pages, HostActivity.views(overlay).stream().filter(v -> v instanceof PageCurlView).findFirst().get());

        idleFor(ad.maxVersion * 1000);
        assertEquals(View.VISIBLE, overlay.closeButton.getVisibility());
        assertNotNull(overlay.closeButton.getBackground());
        overlay.closeButton.performClick();
        assertNull(overlay.getParent());
        assertNull(window.getParent());
    }

    @Test
    public void dialogIgnoresBackUntilTheCountdownEnds() {
        List<String> dismissed = new ArrayList<>();
        AdDialog dialog = new AdDialog(activity, true, null, ad);
        dialog.setDismissListener(() -> dismissed.add("dismissed"));
        dialog.show();
        idleFor(ad.maxVersion * 1000 - 500);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        idleFor(500);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals(1, dismissed.size());
    }
}
