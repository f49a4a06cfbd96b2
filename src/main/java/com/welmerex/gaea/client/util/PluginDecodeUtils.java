/*
 * Decides which files need plug-in decoding, which here is never, and which urls name local page
 * resources, which is decided by a regex on the url.
 */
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

	/**
	 * @return true when the url names a local page resource (.html, .htm, .js, .css), the kinds
	 *         that a web view checks for the plug-in encoding
	 */
	public static boolean isHtmlRes(String url) {
		return url != null && url.matches("(?i)(file://)?/[^?#]*\\.(html?|js|css)([?#].*)?");
	}
}
