package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The client's file helpers.
 */
public class FileUtils {

	/**
	 * @return the image file as a drawable, or null when it is missing or not an image
	 */
	public static Drawable getDrawable(String path, Context context) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return Drawable.createFromPath(path);
	}

	// ---- download, upload and push ----

	/**
	 * Makes the file and its folders when it is missing.
	 *
	 * @return the file, which does not exist when it could not be made
	 */
	public static File createFile(String path) {
		File file = new File(path);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (Exception e) {
			Log.e("FileUtils", "createFile " + path + ": " + e.getMessage());
		}
		return file;
	}

	/**
	 * @return the file's content, or null when it cannot be read
	 */
	public static InputStream getFileInputStream(String path, Context context) {
		try {
			return new FileInputStream(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Makes the folder and its parents.
	 */
	public static boolean createFileFolder(String path) {
		return new File(path).mkdirs();
	}
}
