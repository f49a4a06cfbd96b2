/*
 * Turns the server's app-list JSON into AppDataInfo records and hands the whole list to
 * AppManager, and passes market downloads on to NativeAppManger. An error in any item drops the
 * whole list, so AppManager never gets part of a list.
 */
package com.welmerex.gaea.client.manager;

import android.content.Context;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The server's app list for the app-manager drawer.
 */
public class SrvManager {

	/**
	 * Takes in the server's app list, the text of its answer to GET /apps (ConnManagerModule),
	 * and hands its apps to AppManager; null means no list has come in, and the drawer keeps what
	 * AppManager holds.
	 */
	public static void processSrvMngList(String srvList, Context context) {
		if (srvList == null) {
			return;
		}
		ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>();
		try {
			// An answer without "apps", or an item without "appid", throws into the catch below.
			JSONArray list = new JSONObject(srvList).getJSONArray("apps");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				AppDataInfo app = new AppDataInfo();
				app.appid_ = item.getString("appid");
				app.name_ = item.optString("name", app.appid_);
				app.serversion_ = item.optString("version");
				app.description_ = item.optString("description");
				// A missing size gives -1, which sizeDescription turns into "".
				app.appSizeDescription_ = sizeDescription(item.optLong("size", -1));
				String icon = ConnManagerModule.getIconPath(app.appid_);
				// The icon path is used only when that file already exists; otherwise the drawer
				// gets "".
				app.icon_ = new File(icon).isFile() ? icon : "";
				apps.add(app);
			}
		} catch (Exception e) {
			Log.e("SrvManager", "app list: " + e);
			return;
		}
		AppManager.getInstance().setServerWidgets(apps);
	}

	/**
	 * @return the size in KB or MB, such as "12.5 KB"; "" for a size below 0
	 */
	private static String sizeDescription(long size) {
		if (size < 0) {
			return "";
		}
		// 1048575 bytes still shows as KB ("1024.0 KB"), while 1048576 gives "1.0 MB"; Locale.US
		// keeps the decimal point a dot.
		return size < 1024 * 1024 ? String.format(Locale.US, "%.1f KB", size / 1024.0)
				: String.format(Locale.US, "%.1f MB", size / 1024.0 / 1024.0);
	}

	// ---- the app market ----

	/**
	 * Downloads a market app's APK (NativeAppManger.download).
	 *
	 * @param version the version being downloaded; "" for the server's
	 */
	public static void processNativeSetupScript(String appid, String version, String downloadurl) {
		com.welmerex.gaea.client.nativeapp.NativeAppManger.getInstance().download(appid, version, downloadurl);
	}
}
