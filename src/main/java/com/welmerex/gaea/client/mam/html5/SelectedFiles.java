/*
 * Static shared state with no checks, so callers must change files and totalFileSize together.
 */
package com.welmerex.gaea.client.mam.html5;

import java.io.File;
import java.util.HashMap;

/**
 * The files ticked in the file picker, by their path, and their size in bytes together; the
 * picker (HomeActivity) empties them on opening and drops them (null) on closing.
 */
public class SelectedFiles {
	public static HashMap<String, File> files;
	public static long totalFileSize;
}
