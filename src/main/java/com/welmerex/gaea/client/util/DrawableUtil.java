package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.gaea.client.html.view.ImageManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture files: their size, and scaled copies.
 */
public class DrawableUtil {

	/**
	 * Writes a JPEG copy of the picture, scaled to the width (0 keeps it) and compressed at the
	 * quality (0-100).
	 *
	 * @param recycle whether the decoded picture is freed after writing
	 * @return false when the picture cannot be read or written
	 */
	public static boolean scaleAndSaveBitmapByWidth(String from, int width, int quality, String to, boolean recycle) {
		Bitmap bitmap = BitmapFactory.decodeFile(from);
		if (bitmap == null) {
			return false;
		}
		Bitmap scaled = width <= 0 || width == bitmap.getWidth() ? bitmap
				: Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
		try {
			File file = new File(to);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean written = scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return written;
		} catch (Exception e) {
			return false;
		} finally {
			if (recycle) {
				scaled.recycle();
				bitmap.recycle();
			}
		}
	}

	/**
	 * @return the picture's width and height, read without decoding its pixels
	 */
	public static ImageManager.ImageInfo getBitmapWidth(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageManager.ImageInfo info = new ImageManager.ImageInfo();
		info.imageURL = path;
		info.imageWith = options.outWidth;
		info.imageHeight = options.outHeight;
		return info;
	}
}
