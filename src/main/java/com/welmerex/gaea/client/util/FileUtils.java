package com.welmerex.gaea.client.util;

import android.content.Context;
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
			java.nio.file.Files.copy(new File(from).toPath(), target.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the url without its type prefix ("directurl:"), the key of its cached file
	 */
	public static String removeUrlType(String url) {
		return url != null && url.startsWith("directurl:") ? url.substring(10) : url;
	}

	/**
	 * Writes the stream into the file, through file + ".part" so that the file appears whole, and
	 * closes the stream.
	 */
	public static void saveStream(InputStream in, File file) throws java.io.IOException {
		File part = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		try {
			java.nio.file.Files.copy(in, part.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new java.io.IOException("cannot write " + file);
		}
	}
}
