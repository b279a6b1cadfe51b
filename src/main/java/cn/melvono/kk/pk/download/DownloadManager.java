/*
 * Keeps the process-wide list of download tasks, mirrors changes into the database through
 * TaskDao, and hands task connections to a TaskDispatcher to run. On first creation it reloads
 * stored rows, turns tasks left in status 1, 2 or 3 into failed ones and leaves completed ones out
 * of the list. The mutating methods lock the task list, so the list change, the database write and
 * any submission happen together; DownloadTask calls back into addTask, resumeTask, updateTask and
 * removeTask as its status moves.
 */
package cn.melvono.kk.pk.download;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import cn.melvono.kk.pk.request.TaskDispatcher;

public class DownloadManager {
	Context			 context;
	private boolean  paused;
	private boolean  stopped;
	private LinkedList tasks;
	private TaskDispatcher connectionPool;
	private TaskDao dao;
	private static DownloadManager instance;
	private DownloadManager(Context ctx) {
		// Published before stored tasks are rebuilt, because each DownloadTask constructor reads
		// the manager back through getInstance().
		DownloadManager.instance = this;
		context = ctx;
		connectionPool = new TaskDispatcher();
		tasks = new LinkedList();
		dao = new TaskDao(context);
		List list = dao.queryAll();
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			TaskInfo info = (TaskInfo) iterator.next();
			DownloadTask task = new DownloadTask(context, info);
			// tasks interrupted by the last shutdown are marked as failed
			switch (task.getStatus()) {
			case 1:
			case 2:
			case 3:
				task.setStatus(5);
			default:
				break;
			case 4:
				break;
			}
			// Completed tasks are kept out of the list, so findTask never returns them.
			if (task.getStatus() != 4) {
				tasks.add(task);
			}
		}
	}

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Creates the singleton bound to the application context.
	 */
	public synchronized static DownloadManager getInstance(Context ctx) {
		if (instance == null) {
			// The application context is kept so the singleton holds no shorter-lived caller
			// context such as an Activity.
			ctx = ctx.getApplicationContext();
			instance = new DownloadManager(ctx);
		}
		return instance;
	}

	private TaskInfo toTaskInfo(DownloadTask task)
	{
		TaskInfo info = new TaskInfo();
		info.url = task.getUrl();
		// A task without a file is stored with an empty path, which delete and update then match
		// on.
		info.path = (task.getFile() == null ? "" : task.getFile().toString());
		info.status = task.getStatus();
		info.totalSize = task.getTotalLength();
		info.downloaded = task.getDownloaded();
		info.etag = task.getEtag();
		info.fileName = task.getFileName();
		info.type = task.getType();
		info.extra = task.getExtra();
		return info;
	}

	/**
	 * Compares with DownloadTask.equals, so the first listed task with the same URL and file is
	 * returned.
	 */
	public DownloadTask findTask(DownloadTask task) {
		synchronized (tasks) {
			DownloadTask other;
			for (int i = 0; i < tasks.size(); i++) {
				other = (DownloadTask) tasks.get(i);
				if (other.equals(task))
					return other;
			}
			return null;
		}

	}

	/**
	 * start sets the task to status 1 before this; here the row is inserted and the connection
	 * queued while the list is locked.
	 */
	void addTask(DownloadTask task) {
		synchronized (tasks) {
			tasks.add(task);
			this.dao.insert(toTaskInfo(task));
			connectionPool.submit(task.getConnection());
		}

	}

	public boolean isPaused() {
		return paused;
	}

	public void removeTask(DownloadTask task) {
		synchronized (tasks) {
			// Only a task still in the list has its row deleted and its connection aborted, so a
			// second call does nothing.
			if (tasks.remove(task)) {
				this.dao.delete(toTaskInfo(task));
				task.getConnection().abort();

			}
		}
	}

	public boolean isStopped() {
		return stopped;
	}

	/**
	 * Returns the live list that the mutators lock on.
	 */
	public List getTasks() {
		return tasks;
	}

	void resumeTask(DownloadTask task) {
		synchronized (tasks) {
			if (tasks.contains(task)) {
				// reset lets the same connection object be submitted again; a task removed in the
				// meantime is not restarted.
				task.getConnection().reset();
				connectionPool.submit(task.getConnection());
			}
		}
	}

	public void updateTask(DownloadTask task) {
		synchronized (tasks) {
			// Unlisted tasks are not written, so a status change on a task not yet added or
			// already removed leaves the database unchanged.
			if (tasks.contains(task)) {
				this.dao.update(toTaskInfo(task));
			}
		}
	}

}
