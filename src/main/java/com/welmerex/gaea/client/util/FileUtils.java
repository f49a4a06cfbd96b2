/*
 * File helpers for the client's root folder (Global.getFileRootPath) and for plain device paths.
 * They read and write UTF-8 text, copy the shipped assets without overwriting, delete folder
 * trees, find cached files by the MD5 of their url, and write streams through a ".part" file. Most
 * failures are swallowed: readers return null and writers log and return, so callers must check
 * results instead of catching exceptions. saveStream is the one method that throws.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.os.Global;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The client's file helpers.
 */
public class FileUtils {

	/**
	 * @return the image file as a drawable, or null when it is missing or not an image
	 */
	public static Drawable getDrawable(String path, Context context) {
		// The isFile check returns null for a missing path or a folder before anything is decoded.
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
			// substring(8) drops "assets:/", so "assets:/data/a.txt" opens the asset "data/a.txt".
			// A relative "data/a.txt" is prefixed with the root path, while "/sdcard/a.txt" is
			// used as it is.
			InputStream in = path.startsWith("assets:/") ? context.getAssets().open(path.substring(8))
					: new FileInputStream(path.startsWith("/") ? path : Global.getFileRootPath() + path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// All the bytes are decoded at once, so a multi-byte UTF-8 character split across two
			// reads still comes out whole.
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Deletes the file, or the folder with all that it holds.
	 */
	public static void deleteFolder(File file) {
		// Children are deleted before their folder, because File.delete fails on a folder that is
		// not empty. listFiles returns null for a plain file or an unreadable folder, which ends
		// the recursion. The delete results are ignored, so a file that cannot be removed stays
		// without notice.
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
		// A missing path makes listFiles return null, and nothing happens.
		File[] files = new File(path).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteFolder(files[i]);
		}
	}

	/**
	 * Writes the text (UTF-8) to the file, making its folders; an earlier file is replaced.
	 */
	public static void writeFile(String path, String text) {
		File file = new File(path);
		// getParentFile is null for a bare file name. This check lets such a name be written
		// relative to the process's working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			// FileOutputStream truncates an existing file, which is how an earlier file gets
			// replaced. Failures are only logged, so the caller cannot tell that the write failed.
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e("FileUtils", "writeFile " + path + ": " + e);
		}
	}

	// ---- the shipped files ----

	/**
	 * Copies the assets under dir (such as "data/sys") to the same paths under the client's root
	 * folder; a file that is there already is kept.
	 */
	public static void copyAssets(Context context, String dir) {
		try {
			for (String name : context.getAssets().list(dir)) {
				String path = dir + "/" + name;
				File file = new File(Global.getFileRootPath() + path);
				// AssetManager.list returns entries only for an asset folder, so a non-empty list
				// marks a folder to recurse into. Anything else is copied as a file.
				if (context.getAssets().list(path).length > 0) {
					copyAssets(context, path);
				} else if (!file.exists()) {
					file.getParentFile().mkdirs();
					saveStream(context.getAssets().open(path), file);
				}
			}
		} catch (Exception e) {
			// The catch wraps the whole loop, so the first failure stops copying the rest of this
			// folder's entries.
			Log.e("FileUtils", "copyAssets " + dir + ": " + e);
		}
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
			// createNewFile returns false, without an exception, when the file already exists, so
			// an existing file is left untouched.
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

	// ---- page controls, caches ----

	/**
	 * @return the image file decoded, or null when it is missing or not an image
	 */
	public static Bitmap getBitmap(String path, Context context) {
		// BitmapFactory.decodeFile returns null, rather than throwing, for a missing or
		// undecodable file.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	/**
	 * @return the url without its type prefix ("directurl:")
	 */
	public static String removeUrlType(String url) {
		// 10 is the length of "directurl:".
		return url != null && url.startsWith("directurl:") ? url.substring(10) : url;
	}

	/**
	 * @return true when the folder of cached files (ending with "/") holds the url's file, named
	 *         by the MD5 of the url without its type
	 */
	public static boolean isFileCached(String url, String dir) {
		return new File(dir + Utils.md5(removeUrlType(url))).isFile();
	}

	// ---- media screens ----

	/**
	 * Copies the file, making the target's folder.
	 *
	 * @return false when it cannot be copied
	 */
	public static boolean copyFile(String from, String to) {
		try {
			File target = new File(to);
			target.getParentFile().mkdirs();
			// REPLACE_EXISTING makes the copy overwrite an existing target instead of failing with
			// FileAlreadyExistsException.
			java.nio.file.Files.copy(new File(from).toPath(), target.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the stream into the file, through file + ".part" so that the file appears whole, and
	 * closes the stream.
	 */
	public static void saveStream(InputStream in, File file) throws java.io.IOException {
		// The data goes to a sibling ".part" file first and is renamed only when complete, so
		// anything reading the file never sees half of it. If the copy throws, the exception
		// propagates after the input stream is closed.
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try {
			java.nio.file.Files.copy(in, part.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		// When the rename fails, the ".part" file is removed and the failure is reported as an
		// IOException.
		if (!part.renameTo(file)) {
			part.delete();
			throw new java.io.IOException("cannot write " + file);
		}
	}

	// ---- the SMS receiver ----

	/**
	 * Deletes the file, or the folder with all that it holds.
	 */
	public static void deleteFile(String path) {
		// A missing path leaves listFiles null and the final delete a no-op, so nothing happens.
		deleteFolder(new File(path));
	}
}
