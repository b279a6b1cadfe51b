package cn.melvono.config.strings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtil {

	/**
	 * Saves what url answers into the file at path; throws IOException when that fails.
	 */
	public static void downloadFile(String url, String path) throws IOException {
		writeFile(new URL(url).openStream(), path);
	}

	/**
	 * Writes the copy that ships with the library under name (a class-path resource beside this
	 * class) to the file at path.
	 */
	public static void restoreFile(String name, String path) throws IOException {
		writeFile(FileUtil.class.getResourceAsStream(name), path);
	}

	private static void writeFile(InputStream input, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] bytes = new byte[4096];
			int len;
			while ((len = input.read(bytes)) != -1) {
				output.write(bytes, 0, len);
			}
		} finally {
			input.close();
			output.close();
		}
	}
}
