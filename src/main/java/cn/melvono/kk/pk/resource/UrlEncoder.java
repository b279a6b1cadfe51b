/*
 * Adds each data byte to the key byte at the same position, cycling through the key, and writes
 * every sum in decimal after "%".
 */
package cn.melvono.kk.pk.resource;

import cn.melvono.config.strings.StringTable;

import java.util.regex.Pattern;

public class UrlEncoder {

	private static final String key = StringTable.encodedString15;
	private static final Pattern pattern = Pattern.compile(StringTable.encodedString106);

	public static String encode(String data) {
		byte[] dataBytes = data.getBytes();
		byte[] keyBytes = key.getBytes();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dataBytes.length; i++) {
			// Bytes are signed, so sums can be negative, e.g. -20 plus 8 writes "%-12".
			sb.append("%" + (dataBytes[i] + keyBytes[i % keyBytes.length]));
		}
		return sb.toString();
	}

}
