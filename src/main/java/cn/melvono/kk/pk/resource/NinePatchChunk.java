/*
 * Parses a bitmap's nine-patch chunk in native byte order. The layout is a flag byte, three count
 * bytes, eight skipped bytes, and padding as left, right, top and bottom ints. Four more bytes are
 * skipped before the x divisions, y divisions and colors. A zero flag byte gives null.
 */
package cn.melvono.kk.pk.resource;

import android.graphics.Rect;

import cn.melvono.config.strings.StringTable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {

	public Rect padding;
	public int[] xDivs;
	public int[] yDivs;
	public int[] colors;

	public NinePatchChunk() {
		padding = new Rect();
	}

	public static NinePatchChunk parse(byte[] buffer) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.nativeOrder());
		boolean wasDeserialized = byteBuffer.get() != 0;
		if (!wasDeserialized)
			return null;

		NinePatchChunk chunk = new NinePatchChunk();
		chunk.xDivs = new int[byteBuffer.get()];
		chunk.yDivs = new int[byteBuffer.get()];
		chunk.colors = new int[byteBuffer.get()];
		validateDivCount(chunk.xDivs.length);
		validateDivCount(chunk.yDivs.length);
		// skip 8 bytes
		byteBuffer.getInt();
		byteBuffer.getInt();

		chunk.padding.left = byteBuffer.getInt();
		chunk.padding.right = byteBuffer.getInt();
		chunk.padding.top = byteBuffer.getInt();
		chunk.padding.bottom = byteBuffer.getInt();

		// skip 4 bytes
		byteBuffer.getInt();

		readInts(chunk.xDivs, byteBuffer);
		readInts(chunk.yDivs, byteBuffer);
		readInts(chunk.colors, byteBuffer);

		return chunk;
	}

	private static void validateDivCount(int count) {
		// Division counts must be even and above zero, e.g. 2 passes while 0 or 3 throws.
		if (count == 0 || (count & 1) != 0)
			throw new RuntimeException(StringTable.encodedString200 + ":" + count);
	}

	private static void readInts(int[] ints, ByteBuffer buffer) {
		int count = ints.length;
		for (int i = 0; i < count; i++)
			ints[i] = buffer.getInt();
	}

}
