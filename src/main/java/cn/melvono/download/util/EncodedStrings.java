package cn.melvono.download.util;

/**
 * Text of the screens. The labels hold no particular value; the colour and the two page file
 * names hold what their use needs.
 */
public class EncodedStrings {
    public static final String encodedValue74 = "";
    public static final String encodedValue75 = "";
    public static final String encodedValue76 = "";
    public static final String encodedValue77 = "";
    public static final String encodedValue80 = "";
    public static final String encodedValue81 = "";
    public static final String encodedValue82 = "";
    public static final String encodedValue128 = "#000000";
    public static final String frontPageName = "front_";
    public static final String backPageName = "back_";
}
