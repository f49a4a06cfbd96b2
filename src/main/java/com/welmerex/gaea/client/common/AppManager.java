package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The client's apps by type: 1 the installed apps, found under root + "apps/<appid>/config.xml";
 * 4 the server's apps that are not installed.
 */
public class AppManager {
	private static AppManager instance_;

	private final ArrayList<AppDataInfo> installed_ = new ArrayList<AppDataInfo>();
	/**
	 * Every app that the server offers, as its list was last read.
	 */
	private final ArrayList<AppDataInfo> server_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> notInstalled_ = new ArrayList<AppDataInfo>();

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
		case 4:
			return notInstalled_;
		default:
			return new ArrayList<AppDataInfo>();
		}
	}

	public int size(int type) {
		return list(type).size();
	}

	public AppDataInfo get(int position, int type) {
		return list(type).get(position);
	}

	/**
	 * Reads the installed apps again: each folder under root + "apps/" that holds a config.xml,
	 * in the order of the folder names. The config's elements appid (else the folder's name), name,
	 * version and icon (a file in the app's folder) describe the app.
	 */
	public void searchInstalledWidget() {
		installed_.clear();
		File[] dirs = new File(Global.getFileRootPath() + "apps/").listFiles();
		if (dirs == null) {
			return;
		}
		Arrays.sort(dirs);
		for (File dir : dirs) {
			DomElement config = DomParser.parseXmlFile(new File(dir, "config.xml").getPath(), null);
			if (config == null) {
				continue;
			}
			AppDataInfo app = new AppDataInfo();
			app.appid_ = text(config, "appid", dir.getName());
			app.name_ = text(config, "name", app.appid_);
			app.version_ = text(config, "version", "");
			String icon = text(config, "icon", "");
			app.icon_ = icon.length() == 0 ? "" : new File(dir, icon).getPath();
			installed_.add(app);
		}
	}

	/**
	 * Lists again the server's apps that are not installed.
	 */
	public void initServerWidget() {
		notInstalled_.clear();
		for (AppDataInfo app : server_) {
			if (!isInstalled(app.appid_)) {
				notInstalled_.add(app);
			}
		}
	}

	private boolean isInstalled(String appid) {
		for (AppDataInfo app : installed_) {
			if (app.appid_.equals(appid)) {
				return true;
			}
		}
		return false;
	}

	private static String text(DomElement root, String name, String def) {
		DomElement e = root.selectChildNode(name);
		return e == null || e.getText().length() == 0 ? def : e.getText();
	}
}
