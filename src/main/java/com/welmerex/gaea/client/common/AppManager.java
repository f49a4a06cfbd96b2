/*
 * Keeps the client's app lists and hands them to adapters by type number. searchInstalledWidget
 * rebuilds the installed list from the apps folder and setServerWidgets stores the server's list;
 * both end in listServerWidgets, which matches server apps to installed ones by appid, fills the
 * not-installed and update lists and notifies the registered DataSetObservers. Install asks
 * connection module 1 for the package; uninstall deletes the app's folder and reads the list
 * again.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The client's apps by type: 1 the installed apps, found under root + "apps/<appid>/config.xml";
 * 2 and 4 the server's apps that are not installed; 3 the installed apps of which the server
 * offers another version. The lists change on the UI thread only, and observers hear of each
 * change.
 */
public class AppManager {
	/**
	 * Created lazily by getInstance, without locking.
	 */
	private static AppManager instance_;

	/**
	 * The installed apps in folder-name order; their server fields are filled by
	 * listServerWidgets.
	 */
	private final ArrayList<AppDataInfo> installed_ = new ArrayList<AppDataInfo>();
	/**
	 * Every app that the server offers, as its list was last read.
	 */
	private final ArrayList<AppDataInfo> server_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> notInstalled_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> updates_ = new ArrayList<AppDataInfo>();
	/**
	 * Adapters register here; notifyChanged reaches them after each rebuild.
	 */
	private final DataSetObservable observers_ = new DataSetObservable();

	public static AppManager getInstance() {
		if (instance_ == null) {
			instance_ = new AppManager();
		}
		return instance_;
	}

	private ArrayList<AppDataInfo> list(int type) {
		switch (type) {
		case 1:
			return installed_;
		case 2:
		case 4:
			return notInstalled_;
		case 3:
			return updates_;
		default:
			// An unknown type gets a fresh empty list, so size is 0, get throws, and nothing added
			// to it is kept.
			return new ArrayList<AppDataInfo>();
		}
	}

	public int size(int type) {
		return list(type).size();
	}

	public AppDataInfo get(int position, int type) {
		// A position outside the list throws IndexOutOfBoundsException.
		return list(type).get(position);
	}

	/**
	 * Reads the installed apps again: each folder under root + "apps/" that holds a config.xml,
	 * in the order of the folder names. The config's elements appid (else the folder's name), name,
	 * version and icon (a file in the app's folder) describe the app.
	 */
	public void searchInstalledWidget() {
		installed_.clear();
		// listFiles gives null when the folder is missing; then the installed list stays empty and
		// the method returns before the server lists are rebuilt or announced.
		File[] dirs = new File(Global.getFileRootPath() + "apps/").listFiles();
		if (dirs == null) {
			return;
		}
		// File sorts by path, so apps come in folder-name order.
		Arrays.sort(dirs);
		for (File dir : dirs) {
			DomElement config = DomParser.parseXmlFile(new File(dir, "config.xml").getPath(), null);
			if (config == null) {
				// A folder without a readable config.xml is not taken as an app.
				continue;
			}
			AppDataInfo app = new AppDataInfo();
			app.appid_ = text(config, "appid", dir.getName());
			app.name_ = text(config, "name", app.appid_);
			app.version_ = text(config, "version", "");
			app.description_ = text(config, "description", "");
			String icon = text(config, "icon", "");
			// The icon is found in the app's folder: icon "img/icon.png" under apps/news becomes
			// that folder's img/icon.png; no icon gives an empty path.
			app.icon_ = icon.length() == 0 ? "" : new File(dir, icon).getPath();
			installed_.add(app);
		}
		// The server lists are rebuilt so they match the new installed list.
		listServerWidgets();
	}

	/**
	 * Lists again the server's apps that are not installed, and asks the server for its app list,
	 * which comes back through SrvManager.processSrvMngList.
	 */
	public void initServerWidget() {
		listServerWidgets();
		((ConnManagerModule) EventManager.getInstance().getModule(1))
				.requestAppList(GaeaMain.getContext());
	}

	private static String text(DomElement root, String name, String def) {
		DomElement e = root.selectChildNode(name);
		// An element that is missing or has empty text yields the default.
		return e == null || e.getText().length() == 0 ? def : e.getText();
	}

	// ---- server apps, install and uninstall ----

	/**
	 * Takes in the server's app list (SrvManager) and sorts the apps again.
	 */
	public void setServerWidgets(ArrayList<AppDataInfo> apps) {
		server_.clear();
		// The apps are copied into server_, so later changes to the passed list do not alter it.
		server_.addAll(apps);
		listServerWidgets();
	}

	/**
	 * Sorts the server's apps into not installed (2 and 4) and installed with another version
	 * (3), gives the installed apps what the server tells of them, and tells the observers.
	 */
	private void listServerWidgets() {
		notInstalled_.clear();
		updates_.clear();
		for (AppDataInfo app : installed_) {
			// Every installed app is first reset to local-only, so one the server no longer offers
			// loses its old server data.
			app.serversion_ = "";
			app.appSizeDescription_ = "";
			app.setupStatus_ = AppDataInfo.SETUP_STATUS.LOCALSETUPED;
		}
		for (AppDataInfo server : server_) {
			// Apps are matched by appid only.
			AppDataInfo app = getAppinfoByAppId(server.appid_);
			if (app == null) {
				notInstalled_.add(server);
				continue;
			}
			app.serversion_ = server.serversion_;
			app.appSizeDescription_ = server.appSizeDescription_;
			app.setupStatus_ = AppDataInfo.SETUP_STATUS.SETUPED;
			// Only a compareVersion result of 0 keeps the app out of updates; the sign of the
			// result is not looked at.
			if (Utils.compareVersion(server.serversion_, app.version_) != 0) {
				updates_.add(app);
			}
		}
		// Observers are told after every rebuild, even when nothing changed.
		observers_.notifyChanged();
	}

	/**
	 * @return the installed app with this appid, or null
	 */
	public AppDataInfo getAppinfoByAppId(String appid) {
		for (AppDataInfo app : installed_) {
			// The first app with an equal appid is returned.
			if (app.appid_.equals(appid)) {
				return app;
			}
		}
		return null;
	}

	/**
	 * @return the app's position in the list of this type, or -1
	 */
	public int indexOf(AppDataInfo app, int type) {
		return list(type).indexOf(app);
	}

	public void addObserver(DataSetObserver observer) {
		observers_.registerObserver(observer);
	}

	public void removeObserver(DataSetObserver observer) {
		observers_.unregisterObserver(observer);
	}

	/**
	 * Installs the server's app, or its other version, as root + "apps/<appid>/": the package
	 * comes in the background, then the installed apps are read again.
	 */
	public void addWidget(String appid, String serversion, Context context) {
		((ConnManagerModule) EventManager.getInstance().getModule(1)).requestAppPackage(appid);
	}

	/**
	 * Uninstalls the app: its folder root + "apps/<appid>/" goes, then the installed apps are read
	 * again.
	 */
	public void removeWidget(String appid, String serversion, Context context) {
		// The whole folder goes; searchInstalledWidget then rebuilds every list and tells the
		// observers.
		FileUtils.deleteFolder(new File(Global.getFileRootPath() + "apps/" + appid));
		searchInstalledWidget();
	}
}
