/*
 * Holds one download task's persisted fields as plain public values. TaskDao copies them to and
 * from database rows, and DownloadManager and the DownloadTask constructor copy them to and from
 * DownloadTask. The column constants are shared by DatabaseHelper's table definition and TaskDao's
 * queries.
 */
package cn.melvono.kk.pk.download;

import cn.melvono.config.strings.StringTable;

class TaskInfo {
    public static final String ID_COLUMN = StringTable.COLUMN_ID;
    public static final String URL_COLUMN = StringTable.COLUMN_URL;
    public static final String PATH_COLUMN = StringTable.COLUMN_PATH;
    public static final String DOWNLOADED_COLUMN = StringTable.COLUMN_DOWNLOADED;
    public static final String TOTAL_COLUMN = StringTable.COLUMN_TOTAL;
    public static final String STATUS_COLUMN = StringTable.COLUMN_STATUS;
    public static final String FILE_NAME_COLUMN = StringTable.COLUMN_FILE_NAME;
    public static final String ETAG_COLUMN = StringTable.COLUMN_ETAG;
    public static final String TYPE_COLUMN = StringTable.COLUMN_TYPE;
    public static final String EXTRA_COLUMN = StringTable.COLUMN_EXTRA;

    public String url;
    public String path;
    public int downloaded;
    /**
     * -1 marks a total size that is not known yet, matching DownloadTask's default.
     */
    public int totalSize = -1;
    public String etag;
    /**
     * Uses DownloadTask's codes, such as 4 for complete and 5 for failed.
     */
    public int status;
    public String fileName;
    public int type;
    public String extra;

    public String toString() {
        return new StringBuilder().append("[").append(this.url).append(" ").append(this.path).append(" ").append(this.status)
                .append(" ").append(this.downloaded).append(" ").append(this.totalSize).append("  ").append(this.etag).append("  ")
                .append(this.fileName).append(" ").append(this.extra).append("]").toString();
    }
}
