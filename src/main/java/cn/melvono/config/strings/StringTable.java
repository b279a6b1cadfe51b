package cn.melvono.config.strings;

/**
 * Text constants of the library. The numbered fields hold only what their use needs: the plain
 * value where a use needs one, otherwise an empty string.
 */
public class StringTable {

	public static final String SQL_CREATE_TABLE = "CREATE TABLE";
	public static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS";
	public static final String SQL_TYPE_INTEGER = "INTEGER";
	public static final String SQL_TYPE_TEXT = "TEXT";
	public static final String SQL_ID_CONSTRAINT = "PRIMARY KEY AUTOINCREMENT";

	public static final String DOWNLOAD_TABLE = "downloads";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_DOWNLOADED = "downloaded";
	public static final String COLUMN_TOTAL = "total";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_ETAG = "etag";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_EXTRA = "extra";
	/** Rows whose status differs from the argument: the unfinished tasks. */
	public static final String STATUS_SELECTION = COLUMN_STATUS + "<>?";
	public static final String URL_PATH_SELECTION = COLUMN_URL + "=? AND " + COLUMN_PATH + "=?";

	public static final String HEADER_RANGE = "Range";
	public static final String HEADER_CONTENT_RANGE = "Content-Range";
	public static final String HEADER_ACCEPT_RANGES = "Accept-Ranges";
	public static final String HEADER_ETAG = "ETag";
	public static final String RANGE_UNIT = "bytes";
	public static final String HEADER_ONE_NAME = "Accept";
	public static final String HEADER_ONE_VALUE = "*/*";
	public static final String HEADER_TWO_NAME = "Accept-Language";
	public static final String HEADER_TWO_VALUE = "en";
	public static final String HEADER_THREE_NAME = "Cache-Control";
	public static final String HEADER_THREE_VALUE = "no-cache";
	public static final String HEADER_FOUR_NAME = "Pragma";
	public static final String HEADER_FOUR_VALUE = "no-cache";
	public static final String HEADER_FIVE_NAME = "Accept-Encoding";
	public static final String HEADER_FIVE_VALUE = "identity";

	public static final String TEMP_FILE_SUFFIX = ".tmp";
	public static final String FILE_ACCESS_MODE = "rw";
	public static final String MSG_RANGE_MISMATCH = "Content-Range does not start at the end of the temp file";
	public static final String MSG_RANGE_NOT_SUPPORTED = "The server does not accept ranges";

	/** Image pack: folder, file name and extension on external storage, and its shipped copy. */
	public static final String encodedString10 = "melvono/";
	public static final String encodedString160 = "images";
	public static final String encodedString28 = ".pack";
	public static final String encodedString161 = "images.pack";
	/** Key of UrlEncoder. */
	public static final String encodedString15 = "k";
	/** Base path of the library's files on external storage. */
	public static final String encodedString17 = "melvono/";
	/** Network names that use a proxy, and the proxy hosts. */
	public static final String encodedString90 = "";
	public static final String encodedString91 = "";
	public static final String encodedString92 = "";
	public static final String encodedString93 = "";
	public static final String encodedString95 = "";
	public static final String encodedString96 = "";
	public static final String encodedString104 = "UTF-8";
	public static final String encodedString106 = "%";
	public static final String encodedString200 = "";
}
