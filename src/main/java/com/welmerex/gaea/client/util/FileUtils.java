package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;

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

	/**
	 * Deletes the file, or the folder with all that it holds.
	 */
	public static void deleteFolder(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFolder(files[i]);
		}
		file.delete();
	}

	/**
	 * Deletes all that the folder holds and keeps the folder.
	 */
	public static void clearFolder(String path) {
		File[] files = new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFolder(files[i]);
		}
	}
}
