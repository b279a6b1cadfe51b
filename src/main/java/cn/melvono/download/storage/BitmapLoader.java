/*
 * Static loaders that decode image files from external storage only when it is mounted. Results
 * are kept in soft-reference caches keyed by path, so memory pressure can reclaim them. Bitmaps
 * and drawables are cached separately, and a cleared entry is decoded again on the next request.
 * toDrawable wraps a bitmap with a target density derived from a display density read once.
 */
package cn.melvono.download.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapLoader {
    private static Map bitmapCache = new HashMap();
    private static Map drawableCache = new HashMap();

    /**
     * Screen densityDpi, read on the first toDrawable call and kept for the rest of the process.
     */
    private static int density;

    public static Bitmap loadBitmap(Context context, String path) {
        // The key may map to a cleared reference; in that case the file is decoded again and the
        // entry is replaced.
        if (bitmapCache.containsKey(path)) {
            Bitmap bmp = (Bitmap) ((SoftReference) bitmapCache.get(path)).get();
            if (bmp != null) {
                return bmp;
            }
        }

        Bitmap bitmap = decodeFromSdcard(context, path);
        // Failed decodes are not cached, so they are retried on every call.
        if (bitmap != null) {
            SoftReference ref = new SoftReference<Bitmap>(bitmap);
            bitmapCache.put(path, ref);
        }
        return bitmap;
    }

    public static Bitmap decodeFromSdcard(Context context, String path) {
        Bitmap bitmap = null;
        // Returns null when storage is not mounted, the file is missing, the decode fails, or
        // memory runs out.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            FileInputStream stream = null;
            try {
                File cacheFile = new File(path);
                if (!cacheFile.exists()) {
                    return null;
                }
                stream = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (OutOfMemoryError err) {
                // An out-of-memory error is absorbed after a garbage collection is requested, so
                // the result is null.
                System.gc();
            } catch (IOException e) {
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bitmap;
    }

    public static Drawable loadDrawable(Context context, String path) {
        if (drawableCache.containsKey(path)) {
            Drawable d = (Drawable) ((SoftReference) drawableCache.get(path)).get();
            if (d != null) {
                return d;
            }
        }
        Bitmap bitmap = decodeFromSdcard(context, path);
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = toDrawable(context, bitmap);
        SoftReference ref = new SoftReference<Drawable>(drawable);
        drawableCache.put(path, ref);

        return drawable;
    }

    public static Drawable toDrawable(Context ctx, Bitmap bitmap) {
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            density = metrics.densityDpi;
        }
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        drawable.setTargetDensity((int) (density * (density * 1.0F / DisplayMetrics.DENSITY_HIGH)));
        return drawable;
    }
}
