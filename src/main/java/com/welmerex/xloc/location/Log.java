package com.welmerex.xloc.location;

/**
 * The location module's log, written to the platform log.
 */
public class Log {

	public static void debugMessageLoc(String msg) {
		android.util.Log.d("XLoc", String.valueOf(msg));
	}
}
