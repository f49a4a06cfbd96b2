/*
 * Keeps one instance, loaded from the saved <appid>.json records whose APK is still present, and
 * three server lists that setCategories and setApps refill in place. download posts a Download to
 * event module 3; its perform streams the APK to a .part file, renames it and posts downloaded
 * back through Utils.openPageHander, which replaces or adds the record, saves it and tells the
 * screen in front. An install goes through the package installer, and the record turns installed
 * when AppInstallBroadCastReceiver sees the new version. Screens are reached only through
 * GaeaMain.getTopActivity, so a screen that is not in front is not told.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The app market's data: what the market server offers, and the market's apps on this device. The screens'
 * adapters hold these lists, so they change in place.
 * <p>
 * The market's requests go to the platform server at the settings' address through module 3
 * (NativeGetAppCategoryListEvent, NativeGetAppListEvent), JSON over HTTP:
 *
 * <pre>
 * POST /market/categories {"version":"1.0.0","applications":[app]}   {"categories":[{"name","description","icon"}],"apps":[app]}
 * POST /market/apps {"version":"1.0","appcategory":name}           {"apps":[app]}
 * </pre>
 *
 * An app is AppDataInfo.toJsonObject: {"appid","name","version","serversion","description","size","icon","url",
 * "package","category":[name]}; "icon" and "url" are the urls of its icon and APK, "version" the version on this
 * device ("" for the server). The apps that "categories" answers are all of the server's; "applications" are this
 * device's market apps. A downloaded app is kept as root + "data/nativeapp/&lt;appid&gt;.apk", its record beside
 * it as &lt;appid&gt;.json.
 */
public class NativeAppManger {
	private static final String TAG = "NativeAppManger";
	private static NativeAppManger instance_;

	/**
	 * The server's categories, {name, description, icon url} each.
	 */
	public ArrayList<String[]> appCategoryList = new ArrayList<String[]>();
	/**
	 * The server's apps, of every category.
	 */
	public ArrayList<AppDataInfo> empMarkCategoryServices_ = new ArrayList<AppDataInfo>();
	/**
	 * The server's apps of the category that was asked for last.
	 */
	public ArrayList<AppDataInfo> empMarkServices_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> installed_ = new ArrayList<AppDataInfo>();

	public static synchronized NativeAppManger getInstance() {
		if (instance_ == null) {
			instance_ = new NativeAppManger(GaeaMain.getContext());
		}
		return instance_;
	}

	/**
	 * Reads the downloaded apps; an app counts as installed while its package has the record's version.
	 */
	private NativeAppManger(Context context) {
		// listFiles gives null when the folder is missing; the loop condition then reads nothing.
		File[] files = new File(Utils.getSysFilePath("nativeapp", "")).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// A record without its APK is skipped, so an app whose APK is gone drops out at the
			// next start; "x.json" minus 5 characters gives "x".
			if (!name.endsWith(".json") || !apk(name.substring(0, name.length() - 5)).isFile()) {
				continue;
			}
			try {
				AppDataInfo app = record(new JSONObject(FileUtils.readFile(files[i].getPath(), context)));
				// Without a context the installed version is "", so every app counts as not
				// installed.
				String installed = context == null ? "" : Utils.getAppVersionByPackageName(context, app.apppackage);
				// An app whose package is missing ("") or at a version compareVersion does not
				// find equal to the record's counts as downloaded only.
				app.hasInstall = installed.length() > 0 && Utils.compareVersion(installed, app.version_) == 0;
				installed_.add(app);
			} catch (Exception e) {
				Log.e(TAG, name + ": " + e);
			}
		}
	}

	/**
	 * Empties the server's lists; the apps on this device stay.
	 */
	public void clean() {
		appCategoryList.clear();
		empMarkCategoryServices_.clear();
		empMarkServices_.clear();
	}

	/**
	 * @return the market's apps on this device, downloaded or installed
	 */
	public ArrayList<AppDataInfo> getInstalledWidgets() {
		// The live list: the receiver and the screens' adapters iterate it.
		return installed_;
	}

	/**
	 * @return the app on this device with this appid, or null
	 */
	public AppDataInfo getAppinfoByAppId(String appid) {
		for (AppDataInfo app : installed_) {
			if (app.appid_.equals(appid)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * Deletes the downloaded app, file and record (the device keeps one version an app), and redraws the market
	 * screen in front.
	 */
	public void removeWidget(String appid, String version, Context context) {
		AppDataInfo app = getAppinfoByAppId(appid);
		if (app == null) {
			return;
		}
		// The list changes before the files are deleted, so the redraw already sees the app gone.
		installed_.remove(app);
		apk(appid).delete();
		new File(Utils.getSysFilePath("nativeapp", appid + ".json")).delete();
		refreshScreen();
	}

	/**
	 * Hands the downloaded APK of the app to the package installer.
	 */
	public static void installNativeApp(String appid) {
		install(apk(appid));
	}

	/**
	 * Hands the APK to the package installer.
	 */
	public static void install(File apk) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the start work from a context that is not an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GaeaMain.getContext().startActivity(install);
	}

	// ---- the answers of the market server ----

	/**
	 * Posts the JSON body to the market server's path.
	 *
	 * @return the answer, or null when there is none
	 */
	public static JSONObject ask(String path, JSONObject body) {
		try {
			// The answer text is parsed as a JSON object; a failed request or parse returns null,
			// which setCategories and setApps turn into empty lists.
			return new JSONObject(NetworkModule.http(Global.getGlobal().getBcsServerUrl() + path, body.toString()));
		} catch (Exception e) {
			Log.e(TAG, path + ": " + e);
			return null;
		}
	}

	/**
	 * Takes in the answer to the categories request: the categories and all the server's apps.
	 */
	public void setCategories(JSONObject answer) {
		// Cleared first, so a null answer leaves empty lists rather than the old ones.
		appCategoryList.clear();
		empMarkCategoryServices_.clear();
		JSONArray categories = answer == null ? null : answer.optJSONArray("categories");
		for (int i = 0; categories != null && i < categories.length(); i++) {
			JSONObject c = categories.optJSONObject(i);
			// A missing field gives "" from optString.
			appCategoryList.add(new String[] { c.optString("name"), c.optString("description"), c.optString("icon") });
		}
		addRecords(empMarkCategoryServices_, answer);
	}

	/**
	 * Takes in the answer to a category's request: its apps.
	 */
	public void setApps(JSONObject answer) {
		empMarkServices_.clear();
		addRecords(empMarkServices_, answer);
	}

	private static void addRecords(ArrayList<AppDataInfo> list, JSONObject answer) {
		JSONArray apps = answer == null ? null : answer.optJSONArray("apps");
		for (int i = 0; apps != null && i < apps.length(); i++) {
			list.add(record(apps.optJSONObject(i)));
		}
	}

	private static AppDataInfo record(JSONObject json) {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = json.optString("appid");
		// The name falls back to the appid.
		app.name_ = json.optString("name", app.appid_);
		app.version_ = json.optString("version");
		app.serversion_ = json.optString("serversion");
		app.description_ = json.optString("description");
		app.appSizeDescription_ = json.optString("size");
		app.artworkurl = json.optString("icon");
		app.downloadurl = json.optString("url");
		app.apppackage = json.optString("package");
		// icon_ is the local path NativeGetImageEvent gives for the icon url.
		app.icon_ = NativeGetImageEvent.getHttpIconPath(app.artworkurl);
		JSONArray category = json.optJSONArray("category");
		for (int i = 0; category != null && i < category.length(); i++) {
			app.category.add(category.optString(i));
		}
		return app;
	}

	// ---- downloads and installs ----

	/**
	 * Downloads the app's APK through module 3. The app on the device is then the server's app at the given
	 * version (the server's when none is given), downloaded and not installed yet; the screen in front shows it.
	 */
	public void download(String appid, String version, String url) {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		// Looks in the category's apps, then all apps, then the detail screen's app; the first
		// match goes through toJsonObject and record, giving a new object.
		for (AppDataInfo server : serverApps()) {
			// currentAppInfo may be null, hence the check.
			if (server != null && server.appid_.equals(appid)) {
				app = record(server.toJsonObject());
				break;
			}
		}
		// A null or empty version takes serversion_, e.g. "" with serversion "2.0" gives "2.0".
		app.version_ = version != null && version.length() > 0 ? version : app.serversion_;
		// downloaded runs only after the Download's perform has kept the APK.
		EventManager.getInstance().postEvent(3, new Download(app, url), GaeaMain.getContext());
	}

	private ArrayList<AppDataInfo> serverApps() {
		ArrayList<AppDataInfo> apps = new ArrayList<AppDataInfo>(empMarkServices_);
		apps.addAll(empMarkCategoryServices_);
		// Added last and may be null; download skips nulls.
		apps.add(NativeAppDetialActivity.currentAppInfo);
		return apps;
	}

	/**
	 * The package of the app is now installed at this version: the detail screen and the lists show it.
	 */
	void installed(AppDataInfo app, String version) {
		app.hasInstall = true;
		// An empty version keeps the record's.
		app.version_ = version.length() > 0 ? version : app.version_;
		// Saved so that the new version is the one the constructor compares at the next start.
		save(app);
		if (detailOf(app.appid_) != null) {
			detailOf(app.appid_).installCompleted();
		}
		refreshScreen();
	}

	private void downloaded(AppDataInfo app) {
		// Replaces the old record at its place, so a repeated download keeps the list order and
		// adds no duplicate.
		AppDataInfo old = getAppinfoByAppId(app.appid_);
		if (old != null) {
			installed_.set(installed_.indexOf(old), app);
		} else {
			installed_.add(app);
		}
		// The record is saved beside the APK; the constructor reads only records whose APK exists.
		save(app);
		if (detailOf(app.appid_) != null) {
			detailOf(app.appid_).downloadCompleted();
		}
		refreshScreen();
	}

	/**
	 * @return the detail screen when it is in front and shows this app, else null
	 */
	private static NativeAppDetialActivity detailOf(String appid) {
		Activity top = GaeaMain.getTopActivity();
		// The screen counts only when it is in front and its currentAppInfo has the same appid.
		return top instanceof NativeAppDetialActivity && NativeAppDetialActivity.currentAppInfo != null
				&& NativeAppDetialActivity.currentAppInfo.appid_.equals(appid) ? (NativeAppDetialActivity) top : null;
	}

	/**
	 * Redraws the market screen or the category screen when it is in front; the others redraw when they come back.
	 */
	private static void refreshScreen() {
		Activity top = GaeaMain.getTopActivity();
		if (top instanceof NativeAppMarkActivity) {
			((NativeAppMarkActivity) top).refresh();
		} else if (top instanceof NativeCategoryDetailActivity) {
			((NativeCategoryDetailActivity) top).refresh();
		}
	}

	private static void save(AppDataInfo app) {
		try {
			FileOutputStream out = new FileOutputStream(Utils.getSysFilePath("nativeapp", app.appid_ + ".json"));
			// Overwrites <appid>.json with toJsonObject as UTF-8; a failure is only logged, and
			// the record in memory stays.
			out.write(app.toJsonObject().toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, app.appid_ + ": " + e);
		}
	}

	private static File apk(String appid) {
		return new File(Utils.getSysFilePath("nativeapp", appid + ".apk"));
	}

	/**
	 * A download of an APK for module 3.
	 */
	private static class Download extends EventObj implements NetworkModule.Request {
		private final AppDataInfo app_;
		private final String url_;

		Download(AppDataInfo app, String url) {
			app_ = app;
			url_ = url;
		}

		@Override
		public void perform(Context context) {
			// The APK is written as <appid>.apk.part, so the constructor and installNativeApp see
			// no APK until it is complete.
			File part = new File(apk(app_.appid_).getPath() + ".part");
			try {
				part.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url_).openConnection();
				// Only 200 is taken; any other status ends in the catch, which deletes the .part
				// file.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new java.io.IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				DownLoadManagerActivity.copy(in, out);
				out.close();
				in.close();
				// A failed rename counts as a failed download, and the .part file is deleted.
				if (!part.renameTo(apk(app_.appid_))) {
					throw new java.io.IOException("can't keep " + part);
				}
			} catch (Exception e) {
				Log.e(TAG, url_ + ": " + e);
				part.delete();
				return;
			}
			// downloaded changes installed_ and the screens, so it is posted to openPageHander and
			// does not run on this thread.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					getInstance().downloaded(app_);
				}
			});
		}
	}
}
