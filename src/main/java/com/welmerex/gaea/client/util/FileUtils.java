package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.os.Global;

import java.io.ByteArrayOutputStream;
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

	/**
	 * @param path a file's path; "assets:/x" is the asset x, a path without a leading "/" is
	 *        under the client's root folder
	 * @return the file's text (UTF-8), or null when it cannot be read
	 */
	public static String readFile(String path, Context context) {
		try {
			InputStream in = path.startsWith("assets:/") ? context.getAssets().open(path.substring(8))
					: new FileInputStream(path.startsWith("/") ? path : Global.getFileRootPath() + path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	// ---- page controls, caches ----

	/**
	 * @return the image file decoded, or null when it is missing or not an image
	 */
	public static Bitmap getBitmap(String path, Context context) {
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * @return the url without its type prefix ("directurl:")
	 */
	public static String removeUrlType(String url) {
		return url.startsWith("directurl:") ? url.substring(10) : url;
	}

	/**
	 * @return true when the folder of cached files (ending with "/") holds the url's file, named
	 *         by the MD5 of the url without its type
	 */
	public static boolean isFileCached(String url, String dir) {
		return new File(dir + Utils.md5(removeUrlType(url))).isFile();
	}

	/**
	 * Deletes the folder and everything in it.
	 */
	public static void deleteFolder(File folder) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFolder(files[i]);
		}
		folder.delete();
	}
}
