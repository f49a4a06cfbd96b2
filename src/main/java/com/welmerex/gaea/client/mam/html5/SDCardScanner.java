/*
 * Lists storage roots for the file picker from two sources: the shared storage directory and the
 * SECONDARY_STORAGE environment variable.
 */
package com.welmerex.gaea.client.mam.html5;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages of the device that the file picker offers.
 */
public class SDCardScanner {

	/**
	 * @return the built-in shared storage's folder first, then the removable cards' (the
	 *         SECONDARY_STORAGE folders); only those that are there
	 */
	public static List<String> getExtSDCardPaths() {
		List<String> paths = new ArrayList<String>();
		File shared = Environment.getExternalStorageDirectory();
		if (shared != null && shared.isDirectory()) {
			paths.add(shared.getAbsolutePath());
		}
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// A colon-separated list: "/storage/sdcard1:/storage/usbotg" gives two paths. Each is
			// kept only if it is a directory and is not already listed.
			for (String path : secondary.split(":")) {
				if (new File(path).isDirectory() && !paths.contains(path)) {
					paths.add(path);
				}
			}
		}
		return paths;
	}
}
