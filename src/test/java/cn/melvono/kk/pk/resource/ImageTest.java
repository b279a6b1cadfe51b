/*
 * Checks the picture loaders. FileBitmapLoader and BitmapLoader decode PNG files from the app's
 * files directory and return the same cached object on repeat calls. They give null for missing or
 * undecodable files and when storage is not mounted. ImageCache serves numbered images 1 to 16
 * from a pack file on external storage and rewrites the pack when it is absent or broken; some of
 * its images carry nine-patch chunks. The last test checks UrlEncoder's per-byte key.
 */
package cn.melvono.kk.pk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.melvono.config.strings.StringTable;
import cn.melvono.download.storage.BitmapLoader;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private File pack;

	@Before
	public void setUp() {
		// Mounts external storage before each test, since the pack lives there and the unmounted
		// case is set explicitly later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pack = new File(Environment.getExternalStorageDirectory() + "/" + StringTable.encodedString10 + StringTable.encodedString160
				+ StringTable.encodedString28);
	}

	/**
	 * Writes a 30x20 solid red PNG and returns its path; checking any pixel, such as (5, 5),
	 * confirms the decoded colour.
	 */
	private String picture(String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(context.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void picturesFromFilesDecodeAndAreCached() throws Exception {
		String path = picture("a.png");
		Bitmap bitmap = FileBitmapLoader.getBitmap(context, path);
		assertEquals(30, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		// assertSame rather than assertEquals: the second call must return the cached instance.
		assertSame(bitmap, FileBitmapLoader.getBitmap(context, path));
		assertNotNull(FileBitmapLoader.getDrawable(context, path));

		bitmap = BitmapLoader.loadBitmap(context, path);
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		assertSame(bitmap, BitmapLoader.loadBitmap(context, path));
		assertSame(BitmapLoader.loadDrawable(context, path), BitmapLoader.loadDrawable(context, path));
	}

	@Test
	public void missingOrBrokenFileOrUnmountedStorageGiveNull() throws Exception {
		String missing = new File(context.getFilesDir(), "missing.png").getPath();
		assertNull(FileBitmapLoader.getBitmap(context, missing));
		assertNull(BitmapLoader.loadDrawable(context, missing));
		File broken = new File(context.getFilesDir(), "broken.png");
		Files.write(broken.toPath(), "not a picture".getBytes());
		assertNull(FileBitmapLoader.getDrawable(context, broken.getPath()));
		assertNull(BitmapLoader.loadBitmap(context, broken.getPath()));

		String path = picture("b.png");
		// The file still exists in the files directory, so these null results come from the
		// storage state alone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(FileBitmapLoader.loadBitmap(context, path));
		assertNull(BitmapLoader.decodeFromSdcard(context, path));
	}

	@Test
	public void missingPackIsRestoredAndGivesAllSixteenImages() {
		// Every loadBitmap call must succeed although the pack is absent at first, so the first
		// call has to write it.
		assertFalse(pack.exists());
		for (int i = 1; i <= 16; i++) {
			assertNotNull("image " + i, ImageCache.loadBitmap(context, i));
		}
		assertTrue(pack.exists());
		assertEquals(160, ImageCache.getBitmap(context, 10).getWidth());
		// Images 11 and 12 must differ at pixel (6, 6), so distinct numbers are not served as the
		// same picture.
		assertNotEquals(ImageCache.getBitmap(context, 11).getPixel(6, 6), ImageCache.getBitmap(context, 12).getPixel(6, 6));
		assertNotNull(ImageCache.getDrawable(context, 16));
	}

	@Test
	public void brokenPackIsPutBack() throws Exception {
		pack.getParentFile().mkdirs();
		// A 100-byte zero-filled pack cannot be read, so loading image 1 must rewrite it to its
		// full 61353 bytes.
		Files.write(pack.toPath(), new byte[100]);
		assertEquals(24, ImageCache.loadBitmap(context, 1).getWidth());
		assertEquals(61353, pack.length());
	}

	@Test
	public void ninePatchesAreParsedAndOtherImagesAreNot() {
		assertNotNull(ImageCache.getNinePatchDrawable(context, 2));
		assertNotNull(ImageCache.getNinePatchDrawable(context, 3));
		assertNull(ImageCache.getNinePatchDrawable(context, 1));
		// Image 2's chunk must parse into two x and two y divisions, with left and bottom paddings
		// of 6 and 4.
		NinePatchChunk chunk = NinePatchChunk.parse(ImageCache.getBitmap(context, 2).getNinePatchChunk());
		assertEquals(2, chunk.xDivs.length);
		assertEquals(2, chunk.yDivs.length);
		assertEquals(6, chunk.padding.left);
		assertEquals(4, chunk.padding.bottom);
	}

	@Test
	public void urlEncoderAddsTheKeyToEachByte() {
		byte key = StringTable.encodedString15.getBytes()[0];
		// The key is the first byte of encodedString15, and each sum is an int, so it prints in
		// decimal. With a key of 3, 'a' (97) and ' ' (32) would give "%100%35".
		assertEquals("%" + ('a' + key) + "%" + (' ' + key), UrlEncoder.encode("a "));
	}
}
