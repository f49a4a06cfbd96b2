package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The client's global state: the device, the root folder and the settings.
 */
public class Global {
	private static Global global_;
	private static OaSetInfo oaSetInfo_;

	/**
	 * The client's root folder, ending with "/": the project's folder on the external storage.
	 */
	public static String fileRootPath_ = "";
	/**
	 * True on a large screen, where the pad desktop is used.
	 */
	public static boolean isPAD = false;
	public static String softVersion_ = "";

	public boolean isDemo = false;
	/**
	 * The appid of the app that is open.
	 */
	public String currentApp_ = "";
	public String imei_ = "";
	public String imsi_ = "";
	public int screenAllWidth_;
	private int screenHeight_;
	public float density = 1;

	public static Global getGlobal() {
		if (global_ == null) {
			global_ = new Global();
		}
		return global_;
	}

	/**
	 * @return the settings, or null until loadSetting has run
	 */
	public static OaSetInfo getOaSetInfo() {
		return oaSetInfo_;
	}

	public static String getFileRootPath() {
		return fileRootPath_;
	}

	/**
	 * @return the external storage folder named after the application, ending with "/"
	 */
	public static String getRootPath(Context context) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/";
	}

	/**
	 * Takes the screen size, density, device type, version and device ids from the platform, and
	 * sets the root folder.
	 */
	public void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenAllWidth_ = dm.widthPixels;
		screenHeight_ = dm.heightPixels;
		density = dm.density;
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		isPAD = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		fileRootPath_ = getRootPath(context);
		EventObj.IMG_CACHEDIR = fileRootPath_ + "data/imgcache/";
		EventObj.ALUBIMG_CACHEDIR = fileRootPath_ + "data/albumcache/";
		try {
			softVersion_ = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			softVersion_ = "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei_ = TextUtils.isEmpty(tm.getDeviceId()) ? "" : tm.getDeviceId();
			imsi_ = TextUtils.isEmpty(tm.getSubscriberId()) ? "" : tm.getSubscriberId();
		} catch (SecurityException e) {
			// The platform gives the ids only to privileged apps.
		}
	}

	public int getScreenWidth() {
		return screenAllWidth_;
	}

	public int getScreenHeight() {
		return screenHeight_;
	}

	/**
	 * @return "pad" or "phone"
	 */
	public String getDeviceType() {
		return isPAD ? "pad" : "phone";
	}

	/**
	 * @return language and country in lower case, such as "en-us"
	 */
	public String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(Locale.US);
	}

	/**
	 * Reads data/sys/setting.xml; a missing file or element leaves the default value.
	 */
	public void loadSetting(Context context) {
		if (fileRootPath_.length() == 0) {
			fileRootPath_ = getRootPath(context);
		}
		OaSetInfo info = new OaSetInfo();
		DomElement root = DomParser.parseXmlFile(Utils.getSysFilePath("sys", "setting.xml"), context);
		if (root != null) {
			info.mngIp_ = text(root, "mngip", info.mngIp_);
			info.mngPort_ = Utils.parseToInt(text(root, "mngport", ""), info.mngPort_);
			info.mngSslPort_ = Utils.parseToInt(text(root, "mngsslport", ""), info.mngSslPort_);
			info.isUseHttps_ = Boolean.parseBoolean(text(root, "isusehttps",
					String.valueOf(info.isUseHttps_)));
		}
		oaSetInfo_ = info;
	}

	/**
	 * Writes the settings to data/sys/setting.xml.
	 */
	public void saveSetting() {
		OaSetInfo info = oaSetInfo_;
		if (info == null) {
			return;
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<setting>\n");
		element(sb, "mngip", info.mngIp_);
		element(sb, "mngport", String.valueOf(info.mngPort_));
		element(sb, "mngsslport", String.valueOf(info.mngSslPort_));
		element(sb, "isusehttps", String.valueOf(info.isUseHttps_));
		sb.append("</setting>\n");
		File file = new File(Utils.getSysFilePath("sys", "setting.xml"));
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(sb.toString().getBytes("utf-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String text(DomElement root, String name, String def) {
		DomElement e = root.selectChildNode(name);
		return e == null ? def : e.getText();
	}

	private static void element(StringBuilder sb, String name, String value) {
		sb.append('\t').append('<').append(name).append('>')
				.append(TextUtils.htmlEncode(value == null ? "" : value))
				.append("</").append(name).append(">\n");
	}

	// ---- media screens ----

	/**
	 * True while the screen is wider than high.
	 */
	public boolean isLandscape;

	public void setScreenHeight(int height) {
		screenHeight_ = height;
	}
}
