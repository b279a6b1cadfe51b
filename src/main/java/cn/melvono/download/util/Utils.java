package cn.melvono.download.util;

import android.content.Context;
import android.os.Environment;

import cn.melvono.kk.pk.resource.ResourceConfig;

import java.io.File;

public class Utils {

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dipToPx(context, dp);
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The file in the library's folder on external storage, named from name and size: for example
     * "front_" and 480 give front_480.
     */
    public static File getFile(Context context, String name, int size) {
        return new File(Environment.getExternalStorageDirectory(), ResourceConfig.basePath + name + size);
    }
}
