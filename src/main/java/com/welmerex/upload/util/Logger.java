/*
 * Writes upload debug lines under the tag "upload"; String.valueOf turns a null message into
 * "null".
 */
package com.welmerex.upload.util;

/**
 * The upload service's debug log.
 */
public class Logger {

	public static void debugMessageUpload(String msg) {
		android.util.Log.d("upload", String.valueOf(msg));
	}
}
