/*
 * The only engine state is the static isInit_ flag. init sets it, exit clears it, and install,
 * removeApp and openApp refuse to work while it is false. Settings are copied into the shared
 * OaSetInfo and saved, and getSettingInfo and getRegisterInfo build fresh objects from it again.
 * Installing runs on a worker thread; its answer is posted through Utils.openPageHander after the
 * installed apps are scanned again by AppManager.
 */
package com.welmerex.gaea.export;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The client for a host app that embeds it: the host's activity initialises it with the settings
 * and the user's registration (kept in setting.xml like the settings screen's), installs apps from
 * zips, opens them in the page activity, and hands it pushes. Calls run on the UI thread; the
 * answers of installing and removing come through ExMobiEngineListener.
 */
public class ExMobiEngine {
	private static final String TAG = "ExMobiEngine";
	/**
	 * Set only as the last step of init, so if an earlier step throws, the flag stays false.
	 */
	private static boolean isInit_ = false;

	/**
	 * Sets the client up in the host's context and stores the settings and registration; nothing
	 * contacts the server here.
	 */
	public static void init(Context context, ExMobiSettingInfo setting, ExMobiRegisterInfo register) {
		GaeaMain.setContext(context);
		Global.getGlobal().init(context);
		Global.getGlobal().loadSetting(context);
		FileUtils.copyAssets(context, "data");
		// Stored settings are loaded before the host's values overwrite them, so fields the host
		// does not give keep their saved values.
		OaSetInfo set = Global.getOaSetInfo();
		set.mngIp_ = setting.ip;
		// The stored port is passed as parseToInt's second argument, the fallback when
		// setting.port is not a number. For example, "8001" sets 8001, while "abc" keeps the
		// loaded value.
		set.mngPort_ = Utils.parseToInt(setting.port, set.mngPort_);
		set.mngSslPort_ = Utils.parseToInt(setting.sslPort, set.mngSslPort_);
		set.isUseHttps_ = setting.isSsl;
		// A cacheTime of 0 or below stores the localised "never" string. A positive value stores
		// the number followed by the unit text, e.g. 7 becomes "7" plus the unit. getSettingInfo
		// strips that unit to read the number back.
		set.saveCacheDays_ = setting.cacheTime <= 0 ? string(context, "exmobi_cache_threshold_day_never")
				: setting.cacheTime + string(context, "exmobi_cache_threshold_unit");
		set.rootActivityName = setting.rootActivityName;
		set.ec_ = register.ec;
		set.userName_ = register.name;
		set.userPhoneNum_ = register.phone;
		Global.getGlobal().saveSetting();
		// Scans the apps already on disk, so isAppExist and openApp can see them right after init.
		AppManager.getInstance().searchInstalledWidget();
		isInit_ = true;
	}

	/**
	 * @return true after init until exit
	 */
	public static boolean isInit() {
		return isInit_;
	}

	/**
	 * Installs the app from the zip (the app's folder, its files at the top) as root +
	 * "apps/<appId>/", in place of what was there.
	 */
	public static void setupApp(Context context, String appId, String zipPath, ExMobiEngineListener listener) {
		install(appId, zipPath, ExMobiEngineListener.SETUP_APP, listener);
	}

	/**
	 * Replaces the installed app with the one in the zip. The int is not read: the one caller
	 * passes 0, and none tells what another value would ask for.
	 */
	public static void upadateApp(Context context, String appId, int type, String zipPath,
			ExMobiEngineListener listener) {
		// Before init the existence check is skipped, so the caller gets NOT_INIT from install
		// rather than NOT_INSTALLED.
		if (isInit_ && !isAppExist(context, appId)) {
			listener.onError(ExMobiEngineListener.UPDATE_APP, ExMobiEngineListener.NOT_INSTALLED);
			return;
		}
		install(appId, zipPath, ExMobiEngineListener.UPDATE_APP, listener);
	}

	/**
	 * Unpacks the zip on a worker thread; the answer comes on the UI thread, after the installed
	 * apps were read again.
	 */
	private static void install(final String appId, final String zipPath, final int operation,
			final ExMobiEngineListener listener) {
		if (!isInit_) {
			listener.onError(operation, ExMobiEngineListener.NOT_INIT);
			return;
		}
		// Each call starts its own thread; calls are not queued.
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					// Any exception here, including a FileNotFoundException for a missing zip,
					// becomes BAD_PACKAGE.
					ConnManagerModule.installPackage(appId, new FileInputStream(zipPath));
					done = true;
				} catch (Exception e) {
					Log.e(TAG, "install " + appId + " from " + zipPath + ": " + e);
				}
				// Copied into a final local so that the Runnable posted below can read it.
				final boolean installed = done;
				Utils.openPageHander.post(new Runnable() {
					@Override
					public void run() {
						// The scan runs before the listener is called, so an isAppExist made
						// inside onSuccess already sees the new app.
						AppManager.getInstance().searchInstalledWidget();
						if (installed) {
							listener.onSuccess(operation);
						} else {
							listener.onError(operation, ExMobiEngineListener.BAD_PACKAGE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Unlike install, this runs on the caller's thread and gives its answer before it returns.
	 */
	public static void removeApp(Context context, String appId, ExMobiEngineListener listener) {
		if (!isInit_) {
			listener.onError(ExMobiEngineListener.REMOVE_APP, ExMobiEngineListener.NOT_INIT);
		} else if (!isAppExist(context, appId)) {
			listener.onError(ExMobiEngineListener.REMOVE_APP, ExMobiEngineListener.NOT_INSTALLED);
		} else {
			AppManager.getInstance().removeWidget(appId, "", context);
			listener.onSuccess(ExMobiEngineListener.REMOVE_APP);
		}
	}

	/**
	 * @return true when root + "apps/<appId>/" holds an app (its config.xml)
	 */
	public static boolean isAppExist(Context context, String appId) {
		// The scan runs on every call, so the answer reflects installs and removals made since the
		// last scan.
		AppManager.getInstance().searchInstalledWidget();
		return AppManager.getInstance().getAppinfoByAppId(appId) != null;
	}

	/**
	 * @return the app's folder, root + "apps/<appId>/", whose files an update replaces
	 */
	public static String getDifferencePath(Context context, String appId) {
		return Utils.getAppIdFilePath(appId, "", context);
	}

	/**
	 * Opens the installed app in the page activity: at its start page when page is empty, else
	 * at that page of the app's folder.
	 */
	public static void openApp(Context context, String appId, String page) {
		if (!isInit_) {
			return;
		}
		// Both null and "" mean the start page.
		if (page == null || page.length() == 0) {
			// The last argument is true when the context is not an Activity, such as an
			// application context.
			Utils.openApp(appId, context, !(context instanceof Activity));
			return;
		}
		String path = Utils.getAppIdFilePath(appId, page, context);
		OpenPageEvent open = new OpenPageEvent();
		open.xhtml_ = FileUtils.readFile(path, context);
		// When the page file can't be read, nothing opens and no error is reported.
		if (open.xhtml_ != null) {
			open.appId_ = appId;
			open.pageLocation_ = path;
			open.isNewWindow_ = true;
			open.target_ = 1;
			Utils.enterApp(open, context);
		}
	}

	/**
	 * @return the finished downloads of the download manager, newest first. The int is not read:
	 *         the one caller passes 0 for its downloaded files, and none tells what another
	 *         value would ask for.
	 */
	public static ArrayList<ExMobiDownloadInfo> getDownloadInfos(Context context, int type) {
		ArrayList<ExMobiDownloadInfo> infos = new ArrayList<ExMobiDownloadInfo>();
		// Reads the same list, index 1, that clearDownload drains.
		for (DownLoadInfo download : DownLoadManager.getInstance(context).getDownLoadInfos(1)) {
			ExMobiDownloadInfo info = new ExMobiDownloadInfo();
			// Only the name is copied; the download's other fields are dropped.
			info.fileName = download.fileName_;
			infos.add(info);
		}
		return infos;
	}

	/**
	 * Stops the running downloads and deletes the finished ones with their files.
	 *
	 * @return true when every finished download's file is gone
	 */
	public static boolean clearDownload(Context context) {
		DownLoadManager manager = DownLoadManager.getInstance(context);
		// Walks a copy, so removing each task while walking doesn't disturb the loop.
		for (DownLoadInfo running : new ArrayList<DownLoadInfo>(manager.getDownLoadInfos(0))) {
			manager.processRemovefileandtask("" + running.transId_, context);
		}
		boolean cleared = true;
		// Deletes entry 0 until the count reaches zero; for example, with 3 finished downloads
		// entry 0 is deleted three times. The path is read before the delete because the entry is
		// gone afterwards.
		while (manager.getCount(1) > 0) {
			File file = new File(manager.getFilePath(0));
			manager.menuDelTaskAndFile(0);
			// A file left behind makes the result false, but the loop goes on with the rest.
			cleared &= !file.exists();
		}
		return cleared;
	}

	/**
	 * @return the stored settings, or null when none were loaded
	 */
	public static ExMobiSettingInfo getSettingInfo(Context context) {
		OaSetInfo set = Global.getOaSetInfo();
		if (set == null) {
			return null;
		}
		ExMobiSettingInfo setting = new ExMobiSettingInfo();
		setting.ip = set.mngIp_;
		// Ports are kept as ints and returned as strings, e.g. 8001 becomes "8001".
		setting.port = String.valueOf(set.mngPort_);
		setting.sslPort = String.valueOf(set.mngSslPort_);
		setting.isSsl = set.isUseHttps_;
		// Strips the unit text and parses what remains, so "7" plus the unit gives 7. The "never"
		// string leaves no number and gives 0, which init in turn stores as "never".
		setting.cacheTime = Utils.parseToInt(
				set.saveCacheDays_.replace(string(context, "exmobi_cache_threshold_unit"), ""), 0);
		setting.rootActivityName = set.rootActivityName;
		return setting;
	}

	/**
	 * @return the stored registration, or null when no settings were loaded
	 */
	public static ExMobiRegisterInfo getRegisterInfo(Context context) {
		OaSetInfo set = Global.getOaSetInfo();
		if (set == null) {
			return null;
		}
		ExMobiRegisterInfo register = new ExMobiRegisterInfo();
		register.ec = set.ec_;
		register.name = set.userName_;
		register.phone = set.userPhoneNum_;
		return register;
	}

	/**
	 * Hands the push to the client as the push client does with one from the server: it goes to
	 * the push store and on to the push receiver, which shows it.
	 */
	public static void pushNotify(Context context, ExMobiPushInfo push) {
		try {
			// A JSONException from put, or any error in store, is only logged; the caller gets no
			// signal.
			Services.docMng.store(context, new JSONObject().put("pushid", push.id)
					.put("pushmsgtype", push.type).put("pushmsgcontent", push.message));
		} catch (Exception e) {
			Log.e(TAG, "push " + push.id + ": " + e);
		}
	}

	/**
	 * Closes the client's screens; the host's activity stays. The engine needs init again.
	 */
	public static void exit(Context context) {
		GaeaMain.finishAllActivities();
		GaeaMain.setContext(null);
		// From here on, install, removeApp and openApp refuse to work until init is called again.
		// The stored settings are not cleared, so getSettingInfo still returns them.
		isInit_ = false;
	}

	private static String string(Context context, String name) {
		// Finds the string by name at runtime, e.g. "exmobi_cache_threshold_unit" is looked up as
		// "R.string.exmobi_cache_threshold_unit".
		return context.getString(Utils.getResourcesIdentifier(context, "R.string." + name));
	}
}
