/*
 * Exercises DownloadTask and DownloadManager against a LocalServer that serves 20000 seeded random
 * bytes at /file. The listener records every status and sums every progress increment. Tests cover
 * a fresh download, an existing target, error answers with retries, a refused port, cancel, and
 * resuming a task left in the database by an earlier manager. They check the saved file, the Range
 * header and the stored row. Status waits poll from the test thread because the download runs on
 * its own thread.
 */
package cn.melvono.kk.pk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvono.LocalServer;
import cn.melvono.config.strings.StringTable;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] content = new byte[20000];
	/**
	 * Thread-safe list because the listener is called from the download thread while the test
	 * thread reads it.
	 */
	private final List<Integer> statuses = new CopyOnWriteArrayList<>();
	private final AtomicLong progress = new AtomicLong();
	private final DownloadListener listener = new DownloadListener() {
		public void onStateChanged(DownloadTask task, int newStatus) {
			statuses.add(newStatus);
		}

		public void onProgressChanged(DownloadTask task, long increment) {
			progress.addAndGet(increment);
		}
	};
	private LocalServer server;
	private File file;

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(content);
		server = new LocalServer();
		server.files.put("/file", content);
		file = new File(app.getFilesDir(), "file.bin");
		newProcess();
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** Forgets the manager, as the next start of the process does. */
	private DownloadManager newProcess() throws Exception {
		// Clears the private static singleton by reflection so getInstance builds a new manager
		// for this application, which reloads the saved rows as interruptedTask relies on.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return DownloadManager.getInstance(app);
	}

	private DownloadTask start(String url) {
		DownloadTask task = new DownloadTask(url, file, 0);
		task.setListener(listener);
		task.start();
		return task;
	}

	/** Waits until the listener has heard status last. */
	private void await(int status) throws InterruptedException {
		// Polls up to 300 times at 50 ms, about 15 seconds; if nothing was heard at all, the final
		// get(-1) throws instead of failing the assertion.
		for (int i = 0; i < 300 && (statuses.isEmpty() || statuses.get(statuses.size() - 1) != status); i++) {
			Thread.sleep(50);
		}
		assertEquals(status, (int) statuses.get(statuses.size() - 1));
	}

	private int savedStatus(DownloadTask task) {
		Cursor cursor = new DatabaseHelper(app).getReadableDatabase().query(TaskDao.TABLE_NAME, new String[] { TaskInfo.STATUS_COLUMN },
				StringTable.URL_PATH_SELECTION, new String[] { task.getUrl(), file.toString() }, null, null, null);
		// Returns -1 when no row matches the task's URL and this test's path, which is what a
		// cancelled task is expected to leave.
		int status = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return status;
	}

	@Test
	public void downloadsTheServedBytesAndSavesTheRow() throws Exception {
		DownloadTask task = start(server.url("/file"));
		await(4);
		assertEquals(Arrays.asList(1, 2, 4), statuses);
		assertEquals(content.length, progress.get());
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
		assertEquals(content.length, task.getTotalLength());
		assertEquals("bytes=0-", server.requests.get(0).get("Range"));
		assertEquals(4, savedStatus(task));
		assertTrue(DownloadManager.getInstance().getTasks().contains(task));
	}

	@Test
	public void existingTargetIsDoneWithoutRequest() throws Exception {
		Files.write(file.toPath(), new byte[] { 1 });
		DownloadTask task = start(server.url("/file"));
		// Asserted right after start with no wait: an existing target file is reported as status 4
		// at once, and the server never sees a request.
		assertEquals(4, task.getStatus());
		assertEquals(Arrays.asList(4), statuses);
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void errorAnswerIsTriedThreeTimesMoreThenFailsAndRetryStartsAgain() throws Exception {
		DownloadTask task = start(server.url("/later"));
		await(5);
		// Nothing is served at /later yet, so every try gets an error answer: one request plus
		// three retries makes 4.
		assertEquals(4, server.requests.size());
		assertEquals(5, savedStatus(task));
		server.files.put("/later", content);
		task.retry();
		await(4);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void refusedConnectionRunsOutOfRetries() throws Exception {
		// Binding port 0 and then closing it yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		DownloadTask task = start("http://127.0.0.1:" + closed.getLocalPort() + "/file");
		await(5);
		assertEquals(Arrays.asList(1, 5), statuses);
		assertNotNull(task.getConnection().getError());
		assertFalse(file.exists());
	}

	@Test
	public void cancelStopsTheDownloadAndForgetsTheTask() throws Exception {
		// The server is set to stall after 5000 bytes, so the task is still running while the loop
		// below waits, up to 10 seconds, for that much progress.
		server.stallAfter = 5000;
		DownloadTask task = start(server.url("/file"));
		for (int i = 0; i < 200 && progress.get() < 5000; i++) {
			Thread.sleep(50);
		}
		task.cancel();
		// Gives the download thread time to act on the cancel before the statuses, the manager's
		// list and the row are checked.
		Thread.sleep(500);
		assertEquals(Arrays.asList(1, 2, 0), statuses);
		assertFalse(DownloadManager.getInstance().getTasks().contains(task));
		assertEquals(-1, savedStatus(task));
	}

	@Test
	public void cancelBetweenReadsLeavesOnlyTheTempFile() throws Exception {
		DownloadTask task = new DownloadTask(server.url("/file"), file, 0);
		task.setListener(new DownloadListener() {
			public void onStateChanged(DownloadTask task, int newStatus) {
				statuses.add(newStatus);
			}

			public void onProgressChanged(DownloadTask task, long increment) {
				// Cancels on the first progress callback, so the cancel lands while the body is
				// still being read.
				task.cancel();
			}
		});
		task.start();
		await(0);
		// Extra wait so any late file work has finished before checking that the target was never
		// created and the partial temp file remained.
		Thread.sleep(300);
		assertFalse(file.exists());
		assertTrue(new File(file + StringTable.TEMP_FILE_SUFFIX).exists());
	}

	/** A type-1 task that the last process left running with the first 4000 bytes saved. */
	private DownloadTask interruptedTask() throws Exception {
		// Seeds the temp file with the first 4000 bytes and a row with status 2. The fresh manager
		// loads it back as status 5, and retry then resumes it.
		Files.write(new File(file + StringTable.TEMP_FILE_SUFFIX).toPath(), Arrays.copyOf(content, 4000));
		TaskInfo info = new TaskInfo();
		info.url = server.url("/file");
		info.path = file.toString();
		info.status = 2;
		info.type = 1;
		new TaskDao(app).insert(info);
		List tasks = newProcess().getTasks();
		assertEquals(1, tasks.size());
		DownloadTask task = (DownloadTask) tasks.get(0);
		assertEquals(5, task.getStatus());
		task.setListener(listener);
		task.retry();
		return task;
	}

	@Test
	public void savedTaskComesBackFailedAndRetryResumesItsTempFile() throws Exception {
		interruptedTask();
		await(4);
		// Resume asks from the temp file's length: 4000 saved bytes give bytes=4000-, and only
		// 20000 - 4000 = 16000 bytes arrive as progress.
		assertEquals("bytes=4000-", server.requests.get(0).get("Range"));
		assertEquals(content.length - 4000, progress.get());
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void contentRangeThatMissesTheTempFileFails() throws Exception {
		// With rangeShift set to 1, the answer's Content-Range misses the end of the 4000-byte
		// temp file. The task must fail and leave that file at its length.
		server.rangeShift = 1;
		interruptedTask();
		await(5);
		assertFalse(file.exists());
		assertEquals(4000, new File(file + StringTable.TEMP_FILE_SUFFIX).length());
	}

	@Test
	public void downloaderSavesTheFileThenSendsTheMessage() throws Exception {
		List<Integer> received = new CopyOnWriteArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				received.add(message.what);
			}
		};
		// Downloader reports by sending the given message, what 7, through a handler on the main
		// looper, so the loop below must idle that looper for it to arrive.
		new Downloader().download(server.url("/file"), file.getPath(), handler, handler.obtainMessage(7));
		for (int i = 0; i < 200 && received.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList(7), received);
		assertArrayEquals(content, Files.readAllBytes(file.toPath()));
	}
}
