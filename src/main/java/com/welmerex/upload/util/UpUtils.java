/*
 * Answers from the active network as the connectivity service reports it; no active network, or no
 * service at all, reads as neither available nor Wi-Fi.
 */
package com.welmerex.upload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network state that the upload service asks before it sends.
 */
public class UpUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWIFINet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Being connected is not enough: the active network must be of type Wi-Fi, so mobile data
		// gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
