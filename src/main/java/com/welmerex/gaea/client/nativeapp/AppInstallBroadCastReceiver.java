/*
 * Compares the package's version now with oldAppversion, so a broadcast for the same version, or
 * for a package none of the market's apps has, changes nothing and the receiver stays registered
 * for the next one.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * Waits for the package broadcast (added, replaced) of a market app that was handed to the package installer: the
 * first one whose package now has another version than before marks the app installed, and the receiver then
 * unregisters itself.
 */
public class AppInstallBroadCastReceiver extends BroadcastReceiver {
	/**
	 * The version of the package before the install, "" when it was not installed.
	 */
	public String oldAppversion = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The broadcast's data is a package uri whose scheme-specific part is the package name;
		// without data the name is "".
		String packageName = intent.getData() == null ? "" : intent.getData().getSchemeSpecificPart();
		String version = Utils.getAppVersionByPackageName(context, packageName);
		for (AppDataInfo app : NativeAppManger.getInstance().getInstalledWidgets()) {
			// Only apps already in NativeAppManger's list are matched.
			if (app.apppackage.equals(packageName) && !version.equals(oldAppversion)) {
				NativeAppManger.getInstance().installed(app, version);
				context.unregisterReceiver(this);
				return;
			}
		}
	}
}
