package com.welmerex.gaea.client.util;

import java.io.File;

/**
 * Tells plug-in encoded files of an app apart. This build knows no plug-in encoding and decodes
 * none, so every file counts as plain.
 */
public class PluginDecodeUtils {

	/**
	 * @return true when the file is plug-in encoded: never in this build
	 */
	public static boolean isFileEncode(File file) {
		return false;
	}
}
