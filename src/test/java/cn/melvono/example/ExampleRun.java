/*
 * Drives ExampleActivity end to end under Robolectric. A LocalServer serves a 300000-byte binary
 * and two generated PNG pages, and the activity gets the server's base URL through its intent. The
 * test polls until the overlay exists and the download task reaches status 4. It then lets delayed
 * main-thread work run, saves screenshots of the panel and the floating window under target/, and
 * prints the recorded statuses and the file size.
 */
package cn.melvono.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melvono.LocalServer;
import cn.melvono.download.list.FloatingWindow;

/**
 * Runs ExampleActivity under Robolectric against files served from 127.0.0.1, saves screenshots of
 * the detail panel and the overlay under target/, and prints the download's statuses and size.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Encodes a solid 200x300 bitmap of the given ARGB colour as lossless PNG bytes, so each
     * served page is a real, decodable image and the two pages differ in colour.
     */
    private static byte[] page(int color) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Renders the view at its current size, so the view must already be laid out; a zero width or
     * height makes createBitmap throw.
     */
    private static void screenshot(View view, String path) throws Exception {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer server = new LocalServer();
        server.files.put("/app.bin", new byte[300000]);
        server.files.put("/front.png", page(0xff1e88e5));
        server.files.put("/back.png", page(0xff43a047));
        Intent intent = new Intent().putExtra("server", server.url(""));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        // Polls up to 200 times at 50 ms, about 10 seconds. The sleep gives the download thread
        // time to work, and idle() runs whatever it posted to the paused main looper, including
        // the overlay's creation.
        for (int i = 0; i < 200 && (activity.overlay == null || activity.task.getStatus() != 4); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the main looper's clock five seconds so delayed posts have run before the views
        // are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screenshot(activity.panel, "target/detail-panel.png");
        screenshot(FloatingWindow.getInstance(activity), "target/overlay.png");
        System.out.println("download statuses: " + activity.statuses);
        System.out.println("saved file size: " + activity.task.getFile().length());
        server.close();
    }
}
