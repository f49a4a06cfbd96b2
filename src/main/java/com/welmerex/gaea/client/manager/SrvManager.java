package com.welmerex.gaea.client.manager;

import android.content.Context;

/**
 * The server's app list for the app-manager drawer.
 */
public class SrvManager {

	/**
	 * Takes in the server's app list; null means no list has come in, and the drawer keeps what
	 * AppManager holds.
	 */
	public static void processSrvMngList(String srvList, Context context) {
	}
}
