/*
 * Embeds the library as a host app does: onCreate starts a download task that records each status,
 * fills a DetailPanel as the screen's content, and starts two page downloads whose completion
 * messages reach a main-thread handler. The second message to arrive shows the page-curl overlay
 * in the shared FloatingWindow and starts its countdown.
 */
package cn.melvono.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.melvono.download.list.FloatingWindow;
import cn.melvono.download.model.AppInfo;
import cn.melvono.download.storage.AdOverlayView;
import cn.melvono.download.storage.DetailPanel;
import cn.melvono.download.util.EncodedStrings;
import cn.melvono.download.util.Utils;
import cn.melvono.kk.pk.download.DownloadListener;
import cn.melvono.kk.pk.download.DownloadManager;
import cn.melvono.kk.pk.download.DownloadTask;
import cn.melvono.kk.pk.download.Downloader;

/**
 * The library as a host app embeds it: downloads a file, fills the app detail panel, and shows the
 * page-curl ad in the floating window once its two pages are saved. The intent's "server" extra is
 * where the files are served. Not part of the library: ExampleRun starts it.
 */
public class ExampleActivity extends Activity {
    public final List<Integer> statuses = new CopyOnWriteArrayList<>();
    public DownloadTask task;
    public DetailPanel panel;
    public AdOverlayView overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base URL that app.bin, front.png and back.png are fetched from.
        String server = getIntent().getStringExtra("server");

        // The returned manager is unused; the call comes before the task is built and started.
        DownloadManager.getInstance(this);
        task = new DownloadTask(server + "/app.bin", new File(getFilesDir(), "app.bin"), 0);
        task.setListener(new DownloadListener() {
            public void onStateChanged(DownloadTask task, int newStatus) {
                // A copy-on-write list, so statuses can be added from the listener's thread and
                // read from another.
                statuses.add(newStatus);
            }

            public void onProgressChanged(DownloadTask task, long increment) {
            }
        });
        task.start();

        panel = new DetailPanel(this);
        panel.setTitle("Example app");
        panel.setName("example");
        panel.setSecondLabel("1.0");
        panel.setThirdLabel("tools");
        // Shown as 2.5M, 2560 / 1024.
        panel.setSize(2560);
        panel.setDescription("An app that this screen offers for download, with two screenshots and its items below.");
        List<Bitmap> thumbnails = new ArrayList<>();
        for (int color : new int[] { 0xff90caf9, 0xffa5d6a7, 0xffffcc80 }) {
            Bitmap thumbnail = Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888);
            thumbnail.eraseColor(color);
            thumbnails.add(thumbnail);
        }
        panel.setThumbnails(thumbnails);
        panel.showAdapterList(Arrays.asList("Item one", "Item two", "Item three", "Item four"));
        setContentView(panel);

        AppInfo ad = new AppInfo();
        ad.maxVersion = 5;
        ad.size = 480;
        // saved is only touched in handleMessage on the main looper, so it needs no locking.
        Handler handler = new Handler(Looper.getMainLooper()) {
            int saved;

            public void handleMessage(Message message) {
                // Each download sends one message, so the second, whichever page it is, means both
                // pages are saved.
                if (++saved == 2) {
                    showAd(ad);
                }
            }
        };
        // The paths come from Utils.getFile with ad.size, the files the overlay reads for this ad.
        new Downloader().download(server + "/front.png", Utils.getFile(this, EncodedStrings.frontPageName, ad.size).getPath(),
                handler, handler.obtainMessage());
        new Downloader().download(server + "/back.png", Utils.getFile(this, EncodedStrings.backPageName, ad.size).getPath(),
                handler, handler.obtainMessage());
    }

    private void showAd(AppInfo ad) {
        overlay = AdOverlayView.getInstance(this, ad, 0);
        FloatingWindow window = FloatingWindow.getInstance(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // WRAP_CONTENT lets the window take the size of the overlay it holds.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindowManager().addView(window, params);
        // Index 0 matches the index given to getInstance.
        window.addView(overlay, 0);
        overlay.startCountdown();
    }
}
