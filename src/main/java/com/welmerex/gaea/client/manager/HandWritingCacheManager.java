/*
 * Keeps one instance that saves Bitmaps as PNG files in the handwriting folder from
 * Utils.getSysFilePath and can empty that folder. Nothing is held in memory, so every call works
 * on the folder as it is on disk.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The cache of the handwriting pads: the folder data/handwriting/ under the client's root.
 */
public class HandWritingCacheManager {

	private static HandWritingCacheManager gInstance_ = null;

	/**
	 * @param context not read: the cache lies under the client's root folder
	 */
	public static HandWritingCacheManager getInstance(Context context) {
		if (gInstance_ == null) {
			gInstance_ = new HandWritingCacheManager();
		}
		return gInstance_;
	}

	/**
	 * Deletes every cached file; the empty folder stays.
	 */
	public boolean clearAllData() {
		File folder = new File(Utils.getSysFilePath("handwriting", ""));
		FileUtils.clearFolder(folder.getPath());
		// True when the folder was made anew or still exists after the clearing; false only when
		// it is missing and can't be made.
		return folder.mkdirs() || folder.isDirectory();
	}

	// ---- the handwriting pad ----

	/**
	 * Saves a pad's image as a PNG of the cache, named after the time.
	 *
	 * @return its path, or "" when it can't be written
	 */
	public String saveImage(Bitmap image) {
		// The name comes from Utils.getDateTimeFilename, so two saves that get the same name write
		// to the same file.
		String path = Utils.getSysFilePath("handwriting", Utils.getDateTimeFilename() + ".png");
		FileUtils.createFile(path);
		try (OutputStream out = new FileOutputStream(path)) {
			// The quality of 100 has no effect for PNG, which is lossless.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			return path;
		} catch (Exception e) {
			// Any failure in opening, compressing or closing gives "", which callers must take as
			// no image.
			return "";
		}
	}
}
