/*
 * Reads images out of one pack file on external storage, where image n spans the bytes from
 * offsets[n-1] to offsets[n]. Bitmaps and drawables are cached per image number through soft
 * references. A missing pack or a failed decode triggers FileUtil.restoreFile and a retry, while
 * any exception deletes the pack and returns null. Drawables and nine-patch drawables are scaled
 * by the screen density, which is read once, and nine-patch padding comes from NinePatchChunk.
 */
package cn.melvono.kk.pk.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.melvono.config.strings.FileUtil;
import cn.melvono.config.strings.StringTable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

	/**
	 * Static, so it counts consecutive restore-and-retry rounds across all calls; it returns to 0
	 * once a load stops retrying.
	 */
	private static int retryCount = 0;
	private static Map bitmapCache = new HashMap();
	private static Map drawableCache = new HashMap();
	private static Map ninePatchCache = new HashMap();
	private static int density;
	/**
	 * With 17 boundaries the valid locations are 1 to 16, e.g. location 1 reads bytes 0 to 2911
	 * (2911 bytes) and location 16 reads 870 bytes; any other value makes the index fail inside
	 * the try.
	 */
	private static final int[] offsets = new int[] { 0, 2911, 3935, 4980, 5800, 6955, 12202, 17545, 21034, 28807, 41610, 42040, 45264, 48179, 54261, 60483, 61353 };

	public static Bitmap getBitmap(Context context, int location) {
		if (bitmapCache.containsKey(location)) {
			SoftReference sr = (SoftReference) bitmapCache.get(location);
			Bitmap bitmap = (Bitmap) sr.get();
			if (bitmap != null)
				return bitmap;
		}
		Bitmap bitmap = loadBitmap(context, location);
		if (bitmap != null)
			bitmapCache.put(location, new SoftReference(bitmap));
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
		result.setTargetDensity((int) (density * (density * 1f / DisplayMetrics.DENSITY_HIGH)));
		return result;
	}

	public static Bitmap loadBitmap(Context context, int location) {
		RandomAccessFile file = null;
		Bitmap bitmap = null;
		File packFile = null;
		try {
			// The pack lives under the external storage root and is restored before reading if it
			// is absent.
			String packPath = Environment.getExternalStorageDirectory() + "/" + StringTable.encodedString10 + StringTable.encodedString160 + StringTable.encodedString28;
			packFile = new File(packPath);
			if (!packFile.exists())
				FileUtil.restoreFile(StringTable.encodedString161, packPath);
			if (packFile.exists()) {
				file = new RandomAccessFile(packFile, "r");
				file.seek(offsets[location - 1]);
			}
			byte[] buffer = new byte[offsets[location] - offsets[location - 1]];
			file.read(buffer, 0, buffer.length);
			bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			// A failed decode restores the pack and calls this method again, up to three times in
			// a row; after that null is returned.
			if (bitmap == null && retryCount<3) {
				FileUtil.restoreFile(StringTable.encodedString161, packPath);
				retryCount+=1;
				return loadBitmap(context, location);
			}
			retryCount=0;
		} catch (Exception e) {
			e.printStackTrace();
			System.gc();
			// Deleting the pack makes the next load restore it first.
			if(packFile.exists())
				packFile.delete();
			return null;
		}finally {
			if (file != null)
				try {
					file.close();
				} catch (IOException e) {
				}
		}
		return bitmap;
	}

	public static Drawable getDrawable(Context context, int location) {
		if (drawableCache.containsKey(location)) {
			SoftReference sr = (SoftReference) drawableCache.get(location);
			Drawable drawable = (Drawable) sr.get();
			if (drawable != null)
				return drawable;
		}
		Bitmap bitmap = loadBitmap(context, location);
		Drawable result;
		if (bitmap == null)
			result = null;
		else {
			result = toDrawable(context, bitmap);
			drawableCache.put(location, new SoftReference(result));
		}
		return result;
	}

	public static NinePatchDrawable getNinePatchDrawable(Context context, int location) {
		Bitmap bitmap;
		NinePatchDrawable result = null;
		try {
			bitmap = getBitmap(context, location);
			// A null bitmap makes this call throw, which the catch turns into null; a bitmap
			// without a nine-patch chunk also yields null.
			byte[] chunks = bitmap.getNinePatchChunk();
			boolean isChunks = NinePatch.isNinePatchChunk(chunks);
			if (isChunks) {
				Rect padding = new Rect();
				NinePatchChunk chunk = NinePatchChunk.parse(chunks);
				result = new NinePatchDrawable(bitmap, chunks, chunk.padding, null);
				result.getPadding(padding);
				if (density == 0) {
					DisplayMetrics metrics = new DisplayMetrics();
					WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
					wm.getDefaultDisplay().getMetrics(metrics);
					density = metrics.densityDpi;
				}
				// Uses the same density-squared-over-240 target as toDrawable.
				result.setTargetDensity((int) (density * (density * 1f / DisplayMetrics.DENSITY_HIGH)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
