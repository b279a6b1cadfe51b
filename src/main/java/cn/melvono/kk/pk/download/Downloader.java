package cn.melvono.kk.pk.download;

import android.os.Handler;
import android.os.Message;

/**
 * 文件下载, 使用异步方式
 */
public class Downloader {

	/**
	 * @param url
	 *            下载的url
	 * @param filename
	 *            文件保存的名
	 * @param message
	 *            表示文件保存完后, 发送一个message提示
	 */
	public void download(final String url, final String filename, final Handler handler,
			final Message message) {
		// Each call starts its own thread. The message is sent only if the file saved.
		new Thread(new DownloadRunnable(this, url, filename, handler, message)).start();

	}
}
