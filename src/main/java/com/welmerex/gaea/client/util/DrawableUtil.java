package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images and files.
 */
public class DrawableUtil {

	/**
	 * Writes the image to the file as a JPEG, making its folder.
	 *
	 * @return false when there is no image or the file can't be written
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("DrawableUtil", e.getMessage());
			return false;
		}
	}
}
