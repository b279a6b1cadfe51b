/*
 * Creates and versions the SQLite table that stores download tasks, with an id column plus one
 * column per TaskInfo field; the SQL keywords, types and names all come from StringTable.
 */
package cn.melvono.kk.pk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melvono.config.strings.StringTable;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on a database created with a lower
     * version.
     */
    private static final int VERSION = 3;

    DatabaseHelper(Context ctx) {
        super(ctx, TaskDao.DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns follow TaskInfo's fields, and only the id column carries the extra constraint
        // fragment.
        db.execSQL(StringTable.SQL_CREATE_TABLE + " " + TaskDao.TABLE_NAME + " (" + TaskInfo.ID_COLUMN + " " + StringTable.SQL_TYPE_INTEGER + " "
                + StringTable.SQL_ID_CONSTRAINT + "," + TaskInfo.URL_COLUMN + " " + StringTable.SQL_TYPE_TEXT + "," + TaskInfo.PATH_COLUMN + " "
                + StringTable.SQL_TYPE_TEXT + "," + TaskInfo.DOWNLOADED_COLUMN + " " + StringTable.SQL_TYPE_INTEGER + "," + TaskInfo.TOTAL_COLUMN
                + " " + StringTable.SQL_TYPE_INTEGER + "," + TaskInfo.STATUS_COLUMN + " " + StringTable.SQL_TYPE_INTEGER + "," + TaskInfo.ETAG_COLUMN
                + " " + StringTable.SQL_TYPE_TEXT + "," + TaskInfo.FILE_NAME_COLUMN + " " + StringTable.SQL_TYPE_TEXT + "," + TaskInfo.TYPE_COLUMN
                + " " + StringTable.SQL_TYPE_INTEGER + "," + TaskInfo.EXTRA_COLUMN + " " + StringTable.SQL_TYPE_TEXT + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and rebuilds it empty, so every stored task is lost on any version
        // change.
        db.execSQL(StringTable.SQL_DROP_TABLE + " " + TaskDao.TABLE_NAME);
        onCreate(db);
    }

}
