/*
 * Static helpers for the analytics agent. Preferences live in one private file and are read and
 * written by the runtime type of the value, so each key must keep one type. Traffic counting uses
 * a baseline: saveNetworkRTBytes stores the counters, and getGPRSconut later subtracts them.
 * Logging goes through printLog, which stays silent unless UaaConstants.debugMode is true.
 */
package com.welmerex.mobiark.uaa.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

/**
 * The analytics agent's helpers: its preferences, the device and network, the traffic since the
 * start, time, log and files.
 */
public class Utils {
	private static final String PREFS = "mobiark_uaa";

	/**
	 * @return the stored value of the default's type, or the default
	 */
	public static Object getPreference(Context context, String key, Object def) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The default's type picks the getter; for example, a default of 0L reads a long and
		// returns a Long. Any other default is read as a string from its toString, and a null
		// default returns null when the key is absent.
		if (def instanceof Long) {
			return sp.getLong(key, (Long) def);
		} else if (def instanceof Integer) {
			return sp.getInt(key, (Integer) def);
		} else if (def instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) def);
		}
		return sp.getString(key, def == null ? null : def.toString());
	}

	public static void savePreference(Context context, String key, Object value) {
		SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (value instanceof Long) {
			e.putLong(key, (Long) value);
		} else if (value instanceof Integer) {
			e.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			// Any value not handled above is stored as its toString, and null stays null.
			e.putString(key, value == null ? null : value.toString());
		}
		// apply returns at once, and the write to disk happens in the background.
		e.apply();
	}

	/**
	 * Keeps the device's mobile and total traffic now, as the start for getGPRSconut.
	 */
	public static void saveNetworkRTBytes(Context context) {
		savePreference(context, "uaa_mobilebytes", mobileBytes());
		savePreference(context, "uaa_totalbytes", totalBytes());
	}

	/**
	 * @param type "" for the mobile network, "WIFI" for the rest
	 * @return the bytes sent and received since saveNetworkRTBytes
	 */
	public static String getGPRSconut(Context context, String type) {
		// For example, a mobile counter of 5,000 at the baseline and 8,000 now, with the total
		// going from 20,000 to 50,000, gives mobile 3,000 and total 30,000. WIFI then returns
		// 27,000, and any other type returns 3,000. With no baseline saved the start is 0, so the
		// result is the count since boot.
		long mobile = mobileBytes() - (Long) getPreference(context, "uaa_mobilebytes", 0L);
		long total = totalBytes() - (Long) getPreference(context, "uaa_totalbytes", 0L);
		return String.valueOf("WIFI".equals(type) ? total - mobile : mobile);
	}

	private static long mobileBytes() {
		// A counter the device does not support comes back negative and is counted here as 0.
		return Math.max(0, TrafficStats.getMobileRxBytes()) + Math.max(0, TrafficStats.getMobileTxBytes());
	}

	private static long totalBytes() {
		return Math.max(0, TrafficStats.getTotalRxBytes()) + Math.max(0, TrafficStats.getTotalTxBytes());
	}

	/**
	 * Logs at level "e", "w", "i", "d" or "v", only in debug mode.
	 */
	public static void printLog(String level, String tag, String msg) {
		// A null debugMode counts as off.
		if (UaaConstants.debugMode == null || !UaaConstants.debugMode) {
			return;
		}
		if ("e".equals(level)) {
			Log.e(tag, msg);
		} else if ("w".equals(level)) {
			Log.w(tag, msg);
		} else if ("i".equals(level)) {
			Log.i(tag, msg);
		} else if ("d".equals(level)) {
			Log.d(tag, msg);
		} else {
			// Any other level, null included, logs as verbose.
			Log.v(tag, msg);
		}
	}

	public static long getTime_Long() {
		return System.currentTimeMillis();
	}

	/**
	 * @return the class name of the task's top activity, or ""
	 */
	public static String getActivityName(Context context) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			// Any exception, such as an empty task list, yields "".
			return tasks.get(0).topActivity.getClassName();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return a new session id: the MD5 of the device id and the time
	 */
	public static String generateSeesion(Context context) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5").digest(
				(getDeviceID(context) + getTime_Long()).getBytes(StandardCharsets.UTF_8));
		// BigInteger(1, ...) reads the digest as a positive number, and %032x pads it to 32 hex
		// digits, so a digest starting with a zero byte keeps its leading zeros.
		return String.format("%032x", new BigInteger(1, md5));
	}

	/**
	 * @return the IMEI where the platform gives it, else the Android id
	 */
	public static String getDeviceID(Context context) {
		String id = null;
		try {
			// Only a SecurityException is caught here. A null or empty IMEI falls through to the
			// Android id.
			id = telephony(context).getDeviceId();
		} catch (SecurityException e) {
			// only privileged apps get the IMEI
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getOsVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getMCC(Context context) {
		String op = telephony(context).getNetworkOperator();
		// The operator code is the three-digit MCC followed by the MNC; for example, 310260 gives
		// MCC 310 and MNC 260. A code that is too short gives "".
		return op != null && op.length() >= 3 ? op.substring(0, 3) : "";
	}

	public static String getMNC(Context context) {
		String op = telephony(context).getNetworkOperator();
		return op != null && op.length() > 3 ? op.substring(3) : "";
	}

	/**
	 * @return the active network's type name, such as "WIFI" or "MOBILE", or "" when none
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * @return the client's version name
	 */
	public static String getCurVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean checkPermissions(Context context, String permission) {
		// checkCallingOrSelfPermission also grants when the calling process of an IPC holds the
		// permission, not only this app.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Appends the file's text to out; a missing file appends nothing.
	 */
	public static void readTxtFile(String path, StringBuffer out) {
		try {
			File file = new File(path);
			if (file.isFile()) {
				// The whole file is read into memory in one go and decoded as UTF-8.
				out.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			printLog("e", "Utils", "read " + path + ": " + e);
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
