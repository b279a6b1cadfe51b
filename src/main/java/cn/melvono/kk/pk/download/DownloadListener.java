/*
 * Notified by DownloadTask of status changes and of bytes written per chunk.
 */
package cn.melvono.kk.pk.download;

public interface DownloadListener {
	void onStateChanged(DownloadTask task, int newStatus);

	void onProgressChanged(DownloadTask task, long increment);
}
