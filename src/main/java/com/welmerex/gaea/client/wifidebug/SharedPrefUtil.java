/*
 * Keeps three values of the Wi-Fi debug session in the private preferences file "wifidebug", under
 * the keys "connected", "ip" and "port". Every save commits synchronously, and every load falls
 * back to a default when its key is absent.
 */
package com.welmerex.gaea.client.wifidebug;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi debug connection's state: whether it is connected, and the last IP and port.
 */
public class SharedPrefUtil {
	private static final String NAME = "wifidebug";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveBoolean(Context context, boolean connected) {
		// commit writes before it returns, so a load right after sees the new value. The calling
		// thread waits while it writes.
		prefs(context).edit().putBoolean("connected", connected).commit();
	}

	public static boolean loadBoolean(Context context) {
		return prefs(context).getBoolean("connected", false);
	}

	public static void saveString(Context context, String ip) {
		// Passing a null ip removes the key, so loadString then returns "".
		prefs(context).edit().putString("ip", ip).commit();
	}

	/**
	 * @return the last IP, or "" when none was used
	 */
	public static String loadString(Context context) {
		return prefs(context).getString("ip", "");
	}

	public static void saveInt(Context context, int port) {
		prefs(context).edit().putInt("port", port).commit();
	}

	/**
	 * @return the last port, or 0 when none was used
	 */
	public static int loadInt(Context context) {
		return prefs(context).getInt("port", 0);
	}
}
