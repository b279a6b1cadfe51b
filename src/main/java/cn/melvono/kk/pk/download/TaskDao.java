/*
 * Reads and writes TaskInfo rows in the download table through DatabaseHelper. Every method is
 * synchronized and opens the database, runs one query or statement, and closes it again, so no
 * connection is held between calls. Deletes and updates select rows by URL and path together, the
 * same pair DownloadTask.equals compares.
 */
package cn.melvono.kk.pk.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.melvono.config.strings.StringTable;

class TaskDao {

	/**
	 * The database file and its table share one name from StringTable.
	 */
	static final String DATABASE_NAME = StringTable.DOWNLOAD_TABLE;
	static final String TABLE_NAME = StringTable.DOWNLOAD_TABLE;
	private DatabaseHelper dbHelper;
	
    public TaskDao(Context ctx)
	{
		this.dbHelper = new DatabaseHelper(ctx);
	}
	
	
	public synchronized List queryAll()
	{
		List list = new ArrayList();
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		// Binds "4", the status DownloadTask uses for completion, as the selection's only
		// argument.
		Cursor cursor = db.query(TABLE_NAME, null, StringTable.STATUS_SELECTION,
				new String[]{"4"}, null, null, null);
		while(cursor.moveToNext())
		{
			TaskInfo task = new TaskInfo();
			// Columns are looked up by name, so their order in the table does not matter.
			task.url = cursor.getString(cursor.getColumnIndex(TaskInfo.URL_COLUMN));
			task.path = cursor.getString(cursor.getColumnIndex(TaskInfo.PATH_COLUMN));
			task.downloaded = cursor.getInt(cursor.getColumnIndex(TaskInfo.DOWNLOADED_COLUMN));
			task.totalSize = cursor.getInt(cursor.getColumnIndex(TaskInfo.TOTAL_COLUMN));
			task.status = cursor.getInt(cursor.getColumnIndex(TaskInfo.STATUS_COLUMN));
			task.etag = cursor.getString(cursor.getColumnIndex(TaskInfo.ETAG_COLUMN));
			task.fileName = cursor.getString(cursor.getColumnIndex(TaskInfo.FILE_NAME_COLUMN));
			task.type = cursor.getInt(cursor.getColumnIndex(TaskInfo.TYPE_COLUMN));
			task.extra = cursor.getString(cursor.getColumnIndex(TaskInfo.EXTRA_COLUMN));
			list.add(task);
		}
		// Both are closed before returning, and the list holds plain values rather than cursor
		// references.
		cursor.close();
		db.close();
		return list;
	}
	
	public synchronized void insert(TaskInfo task)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskInfo.URL_COLUMN, task.url);
		values.put(TaskInfo.PATH_COLUMN, task.path);
		values.put(TaskInfo.DOWNLOADED_COLUMN, task.downloaded);
		values.put(TaskInfo.TOTAL_COLUMN, task.totalSize);
		values.put(TaskInfo.STATUS_COLUMN, task.status);
		values.put(TaskInfo.ETAG_COLUMN, task.etag);
		values.put(TaskInfo.FILE_NAME_COLUMN, task.fileName);
		values.put(TaskInfo.TYPE_COLUMN, task.type);
		values.put(TaskInfo.EXTRA_COLUMN, task.extra);
		// Rows with the same URL and path are not merged here, so each insert adds a new row.
		db.insert(TABLE_NAME, null, values);
		db.close();
	}
	
	public synchronized void delete(TaskInfo task)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Targets rows by the URL and path pair rather than by the id column.
		db.delete(TABLE_NAME, StringTable.URL_PATH_SELECTION,
				new String[]{task.url, task.path});
		db.close();
	}
	
	public synchronized void update(TaskInfo task)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TaskInfo.URL_COLUMN, task.url);
		values.put(TaskInfo.PATH_COLUMN, task.path);
		values.put(TaskInfo.DOWNLOADED_COLUMN, task.downloaded);
		values.put(TaskInfo.TOTAL_COLUMN, task.totalSize);
		values.put(TaskInfo.STATUS_COLUMN, task.status);
		values.put(TaskInfo.ETAG_COLUMN, task.etag);
		values.put(TaskInfo.FILE_NAME_COLUMN, task.fileName);
		values.put(TaskInfo.TYPE_COLUMN, task.type);
		values.put(TaskInfo.EXTRA_COLUMN, task.extra);
		// Rewrites every column of the rows matching the URL and path; a task that has no row yet
		// is not inserted.
		db.update(TABLE_NAME, values, StringTable.URL_PATH_SELECTION,
				new String[]{task.url, task.path});
		db.close();
	}
}
