/*
 * Drives one HTTP download from request to file: it puts a ranged request on a NetworkTask,
 * listens to that task's status, and on completion streams the response into a temporary file that
 * is renamed to the target once the stream ends. Its own status (0 initial or cancelled, 1
 * submitted, 2 reading, 4 complete, 5 failed) is pushed to DownloadManager, which persists it, and
 * to an optional DownloadListener. Errors restart the download on a new connection until the retry
 * count passes maxRetries, after which the task fails. Type 1 resumes from the temporary file's
 * length; other types start from zero.
 */
package cn.melvono.kk.pk.download;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

import cn.melvono.config.strings.StringTable;
import cn.melvono.kk.pk.request.HttpTask;
import cn.melvono.kk.pk.request.NetworkTask;
import cn.melvono.kk.pk.request.Request;
import cn.melvono.kk.pk.request.StatusListener;

public class DownloadTask implements StatusListener {
	private String url;
	private int    downloaded;
	private File   file;
	private int totalLength;
	/**
	 * Number of restarts handleError allows before the task is marked failed.
	 */
	private int maxRetries = 3;
	private String fileName;
	private int retryCount;
	private DownloadListener listener;
	private DownloadManager  manager;
	private NetworkTask connection;
	/**
	 * volatile because the read loop in writeToFile polls it while cancel may change it from
	 * another thread.
	 */
	private volatile int status;
	private Object tag;
	private String etag;
	private BufferedInputStream input;
	private int type;
	private String extra;


	/**
	 * Rebuilds a stored task; the manager must already be published, since getInstance() is read
	 * here.
	 */
	DownloadTask(Context ctx, TaskInfo info) {
		Request req = new Request(info.url);
		connection = new HttpTask(ctx, req);
		manager = DownloadManager.getInstance();

		url = info.url;
		file = new File(info.path);
		downloaded = info.downloaded;
		totalLength = info.totalSize;
		status = info.status;
		etag = info.etag;
		fileName = info.fileName;
		type = info.type;
		extra = info.extra;
	}

	/**
	 * DownloadManager.getInstance(Context) must have run first, as the context is read from the
	 * singleton; -1 leaves the total length to be parsed from the response.
	 */
	public DownloadTask(String url, File destFile, int type) {
		this.file = destFile;
		this.url = url;
		Request req = new Request(url);
		connection = new HttpTask(DownloadManager.getInstance().context, req);
		totalLength = -1;
		status = 0;
		this.type = type;
		prepareRequest();
	}

	private void writeToFile(InputStream input) {

		File temp;
		RandomAccessFile output = null;
		try {
			// Data is written to the target path with the temp suffix and renamed only once the
			// whole stream is read.
			temp = new File(this.file.getAbsolutePath() + StringTable.TEMP_FILE_SUFFIX);
			output = new RandomAccessFile(temp, StringTable.FILE_ACCESS_MODE);

			// type 1 continues from the bytes already in the temporary file
			if (type == 1) {
				String acceptRanges = (String) connection.getResponseHeaders().get(StringTable.HEADER_ACCEPT_RANGES);
				if (acceptRanges != null && StringTable.RANGE_UNIT.equalsIgnoreCase(acceptRanges)) {
					String contentRange = (String) connection.getResponseHeaders().get(StringTable.HEADER_CONTENT_RANGE);
					if (contentRange != null) {
						// Drops the six-character unit prefix: "bytes 1000-1999/5000" becomes
						// "1000-1999/5000", splits into 1000, 1999 and 5000, and 1000 must equal
						// the temp file's length before writing continues at its end.
						contentRange = contentRange.substring(6);
						String[] arr = contentRange.split("[-/]");
						int start = Integer.parseInt(arr[0]);
						if (start != output.length()) {
							throw new RuntimeException(StringTable.MSG_RANGE_MISMATCH);
						}
						output.seek(output.length());
					}
				} else {
					// The server ignored ranges, so the task falls back to a full download that
					// handleError starts; the catch below then leaves the restarted task alone.
					type = 0;
					this.handleError(null);
					throw new RuntimeException(StringTable.MSG_RANGE_NOT_SUPPORTED);
				}
			}
			byte[] bytes = new byte[4096];
			int len = 0;
			// Reading stops at end of stream or as soon as status leaves 2, for example after
			// cancel sets it to 0.
			while (status == 2) {
				len = input.read(bytes);
				if (len == -1) {
					break;
				} else {
					output.write(bytes, 0, len);
					downloaded += len;
					if (listener != null) {
						listener.onProgressChanged(this, len);
					}
				}
			}
			// A len of -1 means end of stream was reached, so only then is the file renamed and the
			// task complete. Otherwise the temp file is left as interrupted.
			if (len == -1) {
				temp.renameTo(file);
				this.setStatus(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only a running task (2) retries: a cancel (0) aborts the connection, and a task that
			// handleError already restarted (1) or failed (5) is not handled twice.
			if (status == 2)
				this.handleError(e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.connection.abort();

		}
	}

	private void handleError(Exception e) {
		// With maxRetries 3, counts 0, 1 and 2 restart, so the fourth error marks the task failed
		// and clears the counter for a later retry().
		if (retryCount++ < maxRetries) {
			restart();
		} else {
			retryCount = 0;
			this.setStatus(5);
		}

	}

	private void prepareRequest() {
		// Attaches the listener to the current connection, so this must run after restart has
		// replaced it.
		connection.setListener(this);
		String range = StringTable.RANGE_UNIT + "=";
		if (type == 1) {
			// The range starts at the temp file's size: 2048 bytes on disk sends "2048-" after the
			// unit, and downloaded restarts from that count.
			long len = this.getFileLength();
			downloaded = (int) len;
			connection.getRequest().addHeader(StringTable.HEADER_RANGE, range + len + "-");
		} else {
			downloaded = 0;
			connection.getRequest().addHeader(StringTable.HEADER_RANGE, range + "0-");
		}
		manager = DownloadManager.getInstance();
	}

	private void restart() {
		// A new Request is built, so headers from the previous attempt are not carried over.
		this.connection = new HttpTask(DownloadManager.getInstance().context, new Request(this.url));
		resetHeaders();
		prepareRequest();
		this.setStatus(1);
		// resumeTask submits the connection only if the manager still lists this task.
		manager.resumeTask(this);
	}

	private void resetHeaders() {
		if(connection == null)
			return;
		connection.getRequest().addHeader(StringTable.HEADER_ONE_NAME, StringTable.HEADER_ONE_VALUE);
		connection.getRequest().addHeader(StringTable.HEADER_TWO_NAME, StringTable.HEADER_TWO_VALUE);
		connection.getRequest().addHeader(StringTable.HEADER_THREE_NAME, StringTable.HEADER_THREE_VALUE);
		String range = StringTable.RANGE_UNIT + "=";
		if (type == 1) {
			long len = this.getFileLength();
			downloaded = (int) len;

			connection.getRequest().addHeader(StringTable.HEADER_RANGE, range + len + "-");
		} else {
			connection.getRequest().addHeader(StringTable.HEADER_RANGE, range + "0-");
			downloaded = 0;
		}
		connection.getRequest().addHeader(StringTable.HEADER_FOUR_NAME, StringTable.HEADER_FOUR_VALUE);
		connection.getRequest().addHeader(StringTable.HEADER_FIVE_NAME, StringTable.HEADER_FIVE_VALUE);
	}

	public String getExtra() {
		return this.extra;
	}

	void setStatus(int status) {
		// Repeated values are ignored, so neither the database nor the listener sees the same
		// status twice in a row.
		if (status != this.status) {
			this.status = status;
			// A completion while the manager is paused, or a failure while it is stopped, cancels
			// the task instead of persisting it; the listener then hears 0 from cancel before this
			// status.
			if ((status == 4 && manager.isPaused())
					|| (status == 5 && manager.isStopped())) {
				this.cancel();
			} else {
				manager.updateTask(this);
			}
			if (listener != null) {
				listener.onStateChanged(this, status);
			}
		}
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public NetworkTask getConnection() {
		return this.connection;
	}

	public File getFile() {
		return this.file;
	}

	/**
	 * Queues the download unless the file already exists or an equal task is
	 * still pending.
	 */
	public void start() {
		// An existing target file counts as already downloaded, whatever the current status.
		if (fileExists()) {
			this.setStatus(4);
			return;
		}
		// Only status 0 starts; any other status makes start do nothing.
		switch (status) {
		case 0:

			DownloadTask task = manager.findTask(this);
			if (task == null) {
				downloaded = 0;
				this.setStatus(1);
				manager.addTask(this);
			} else if ((task.status == 5 || task.status == 4) && file != null) {
				this.setStatus(1);
				manager.addTask(this);
			}
			break;
		}
	}

	public void retry() {
		// Only tasks in status 5 or 3 restart, and the retry counter keeps whatever value
		// handleError last left.
		switch (status) {
		case 5:
		case 3:
			restart();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask))
			return false;
		String url1 = getUrl();
		DownloadTask task = (DownloadTask) o;
		// A task with a null URL or file equals nothing, not even itself; findTask, contains and
		// remove all rely on this comparison.
		if (url1 == null || file == null || !url1.equals(task.getUrl())
				|| !file.equals(task.getFile()))
			return false;
		else
			return true;
	}

	public void cancel() {
		this.setStatus(0);
		manager.removeTask(this);
	}

	public int getStatus() {
		return status;
	}

	public int getTotalLength() {
		if (connection == null) {
			return this.totalLength;
		}
		// Parsed once, on a 200 response, from the text after the last "/" of the range header:
		// "bytes 0-99/5000" gives 5000.
		if (totalLength == -1 && connection.getStatus() == HttpURLConnection.HTTP_OK) {
			Map headers = connection.getResponseHeaders();
			if (headers != null) {
				String key = StringTable.HEADER_CONTENT_RANGE;
				String header = (String) headers.get(key);
				if (header != null) {
					int index = header.lastIndexOf("/");
					// A total of "*" or one beyond int leaves the length unknown (-1).
					try {
						totalLength = Integer.valueOf(header.substring(index + 1).trim());
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		return totalLength;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public String getEtag() {
		// Cached from the first 200 response that carries one; later responses do not replace it.
		if (etag == null && connection.getStatus() == HttpURLConnection.HTTP_OK) {
			Map headers = connection.getResponseHeaders();
			if (headers != null) {
				etag = (String) headers.get(StringTable.HEADER_ETAG);
			}
		}
		return etag;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public Object getTag() {
		return tag;
	}

	public long getFileLength() {
		File temp = new File(file.getAbsoluteFile() + StringTable.TEMP_FILE_SUFFIX);
		return temp.exists() && temp.isFile() ? temp.length() : 0;
	}

	public boolean fileExists() {
		return file != null && file.exists();
	}

	public void onStatusChanged(NetworkTask connection, int newStatus) {
		// Connection events matter only while the task is in status 1 or 2; a cancelled, finished
		// or failed task ignores them.
		switch (status) {
		case 1:
		case 2:
			switch (newStatus) {
			case NetworkTask.STATUS_COMPLETED:
				this.setStatus(2);
				InputStream is = connection.getResponseStream();
				input = new BufferedInputStream(is, 4096);
				// Cleared first so getTotalLength reads the total from this response instead of
				// returning a stored value.
				totalLength = -1;
				totalLength = this.getTotalLength();
				// The whole file is written on the thread that delivers this callback.
				writeToFile(input);
				break;
			case NetworkTask.STATUS_FAILED_NONETWORK:
			case NetworkTask.STATUS_FAILED:
				this.handleError(connection.getError());
				break;
			case NetworkTask.STATUS_RUNNING:
				break;
			default:
				connection.abort();
			}
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	public String toString() {
		return new StringBuilder().append("[").append(this.getUrl()).append(" ").append(this.file).append(" ")
				.append(this.status).append(" ").append(this.downloaded).append(" ").append(this.totalLength).append("]")
				.toString();
	}
}
