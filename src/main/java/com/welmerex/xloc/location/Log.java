package com.welmerex.xloc.location;

/**
 * The log of the location and push parts, written to the platform log.
 */
public class Log {

	public static void debugMessageLoc(String msg) {
		android.util.Log.d("XLoc", String.valueOf(msg));
	}

	// ---- the push receiver and client ----

	public static void e(String msg) {
		android.util.Log.e("xloc", String.valueOf(msg));
	}

	public static void debugMessagePush(String msg) {
		android.util.Log.d("xpush", String.valueOf(msg));
	}
}
