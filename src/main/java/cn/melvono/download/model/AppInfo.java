package cn.melvono.download.model;

/**
 * An ad's settings: maxVersion is the seconds that its close control stays locked, size names the
 * page images that are shown for it.
 */
public class AppInfo {
    public int maxVersion;
    public int size;
}
