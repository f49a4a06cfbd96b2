/*
 * Converts a bitmap's pixels once, in the constructor, into one grey byte per pixel, row after
 * row, and serves single rows or the whole array to the decoder from that copy.
 */
package decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * The brightness of a picture's pixels, for decoding a code in a picture.
 */
final class RGBLuminanceSource extends LuminanceSource {
	private final byte[] luminances;

	RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] pixels = new int[getWidth() * getHeight()];
		bitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
		luminances = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Red is weighted 2, green 5 and blue 1, out of 8, and alpha is ignored; a white pixel
			// gives (510+1275+255)/8 = 255, stored as the byte -1.
			luminances[i] = (byte) ((((p >> 16) & 0xff) * 2 + ((p >> 8) & 0xff) * 5 + (p & 0xff)) / 8);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// The array itself is returned, so writing into it changes every later row too.
		return luminances;
	}
}
