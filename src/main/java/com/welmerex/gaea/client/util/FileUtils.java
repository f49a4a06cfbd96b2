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
}
