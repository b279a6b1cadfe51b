/*
 * Downloads a URL to a path through FileUtil on whatever thread runs it, then sends the given
 * message to the handler.
 */
package cn.melvono.kk.pk.download;

import android.os.Handler;
import android.os.Message;

import cn.melvono.config.strings.FileUtil;

import java.io.IOException;

class DownloadRunnable implements Runnable {
    final Downloader downloader;
    final String url;
    final String path;
    final Handler handler;
    final Message message;

    DownloadRunnable(Downloader downloader, String url, String path, Handler handler, Message message) {
        this.downloader = downloader;
        this.url = url;
        this.path = path;
        this.handler = handler;
        this.message = message;
    }

    public void run() {
        try {
            FileUtil.downloadFile(url, path);
            // Sent only after downloadFile returns; on IOException nothing is sent.
            handler.sendMessage(message);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
