package com.welmerex.gaea.client.util;

/**
 * The client's log, written to the platform log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	// ---- media screens ----

	public static void i(String msg) {
		android.util.Log.i("gaea", String.valueOf(msg));
	}

	public static void e(String msg) {
		android.util.Log.e("gaea", String.valueOf(msg));
	}
}
