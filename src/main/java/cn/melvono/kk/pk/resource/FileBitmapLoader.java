/*
 * Loads bitmaps and drawables from file paths and caches each kind per path through soft
 * references, so entries the collector clears are decoded again on the next request. The screen
 * density is read once into a static field and used to scale drawables.
 */
package cn.melvono.kk.pk.resource;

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
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class FileBitmapLoader {

	/**
	 * The two caches are separate, so getDrawable decodes the file again even when the bitmap for
	 * that path is cached.
	 */
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	private static int density;

	public static Bitmap getBitmap(Context context, String path) {
		if (bitmapCache.containsKey(path)) {
			SoftReference sr = (SoftReference) bitmapCache.get(path);
			Bitmap bitmap = (Bitmap) sr.get();
			if (bitmap != null)
				return bitmap;
		}
		Bitmap bitmap = loadBitmap(context, path);
		if (bitmap != null)
			bitmapCache.put(path, new SoftReference(bitmap));
		return bitmap;
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		if (density == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			density = metrics.densityDpi;
		}
		BitmapDrawable result = new BitmapDrawable(bitmap);
		// The target is density squared over 240 (DENSITY_HIGH): 480 dpi gives 960, 240 stays 240,
		// and 160 gives 106 after truncation.
		result.setTargetDensity((int) (density * (density * 1f / DisplayMetrics.DENSITY_HIGH)));
		return result;
	}

	public static Bitmap loadBitmap(Context context, String path) {
		Bitmap bitmap = null;
		InputStream is = null;
		// When external storage is not mounted or the file is absent, the result is null, and
		// getBitmap and getDrawable then cache nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			try {
				File pictureFile = new File(path);
				if (!pictureFile.exists()) {
					return null;
				}
				is = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
			} catch (OutOfMemoryError o) {
				// After running out of memory the stream is closed and set to null, so the finally
				// block skips a second close.
				try {
					System.gc();
					if (is != null) {
						is.close();
						is = null;
					}
				} catch (IOException e) {
				}
				return null;
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static Drawable getDrawable(Context context, String path) {
		if (drawableCache.containsKey(path)) {
			SoftReference sr = (SoftReference) drawableCache.get(path);
			Drawable drawable = (Drawable) sr.get();
			if (drawable != null)
				return drawable;
		}
		Bitmap bitmap = loadBitmap(context, path);
		Drawable result;
		if (bitmap == null)
			result = null;
		else {
			result = toDrawable(context, bitmap);
			drawableCache.put(path, new SoftReference(result));
		}
		return result;
	}

}
