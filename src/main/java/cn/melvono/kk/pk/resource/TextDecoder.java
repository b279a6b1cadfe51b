/*
 * Decodes text framed as "x...y" by removing both markers and subtracting a table value from each
 * remaining character; null or unframed text becomes an empty string.
 */
package cn.melvono.kk.pk.resource;

public class TextDecoder {

	// per-position offsets subtracted from each character
	private static int[] keyTable = { 0 };
	public static String decode(String text) {
		if (text == null) {
			return "";
		}
		if (text.startsWith("x") && text.endsWith("y")) {
			StringBuilder sb = new StringBuilder(text);
			sb.deleteCharAt(0);
			sb.deleteCharAt(sb.length() - 1);
			char[] charArr = sb.toString().toCharArray();
			StringBuilder ret = new StringBuilder();
			try {
				for (int i = 0, len = charArr.length; i < len; i++) {
					// The table index starts at the text length and wraps at the table size.
					ret.append((char) (charArr[i] - keyTable[(len + i) % keyTable.length]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret.toString();
		}
		return "";
	}

}
