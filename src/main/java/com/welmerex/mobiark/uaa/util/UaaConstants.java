package com.welmerex.mobiark.uaa.util;

/**
 * The analytics agent's shared state.
 */
public class UaaConstants {
	/**
	 * False while one thread reads or writes the cache file.
	 */
	public static boolean fileAvailable = true;
	/**
	 * Whether printLog writes to the log.
	 */
	public static Boolean debugMode = false;
	/**
	 * Where the records are uploaded; "" until MobArkAgent.setReportUrl sets it.
	 */
	public static String Url = "";
}
