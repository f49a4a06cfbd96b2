/*
 * Small static helpers for crash reports: debug logging, device facts taken from the uaa Utils
 * class, and the current time as text.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The crash report's helpers: the log, the device and the time.
 */
public class CommonUtil {

	public static void printLog(String tag, String msg) {
		// String.valueOf turns a null message into "null".
		android.util.Log.d(tag, String.valueOf(msg));
	}

	/**
	 * @return the class name of the task's top activity, or ""
	 */
	public static String getActivityName(Context context) {
		return com.welmerex.mobiark.uaa.util.Utils.getActivityName(context);
	}

	public static String getOsVersion(Context context) {
		return com.welmerex.mobiark.uaa.util.Utils.getOsVersion(context);
	}

	/**
	 * @return the active network's type name, such as "WIFI" or "MOBILE", or ""
	 */
	public static String getNetworkType(Context context) {
		return com.welmerex.mobiark.uaa.util.Utils.getNetworkType(context);
	}

	/**
	 * @return the client's version name
	 */
	public static String getVersion(Context context) {
		return com.welmerex.mobiark.uaa.util.Utils.getCurVersion(context);
	}

	/**
	 * @return the time now, as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getTime() {
		// Locale.US keeps the digits ASCII whatever the device language; the time is in the
		// device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
