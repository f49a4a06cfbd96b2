/*
 * Keeps the client's process-wide state: statics plus one lazily made instance holding device
 * facts, the root folder and the settings from data/sys/setting.xml. init must run before the
 * screen getters, the image cache paths and the device ids are used. loadSetting reads the XML
 * into a fresh OaSetInfo, and saveSetting writes the same elements back, so the load and save
 * helpers must list the same names. getBcsServerUrl builds the server address from the settings,
 * and clientdownloadurl is derived from it.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.view.imgpreview.PhotoPreviewLayout;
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
	/**
	 * Made by the first getGlobal call and kept for the life of the process.
	 */
	private static Global global_;
	/**
	 * Replaced whole by each loadSetting and never edited in place here; saveSetting writes
	 * whatever object this holds.
	 */
	private static OaSetInfo oaSetInfo_;

	/**
	 * The client's root folder, ending with "/": the project's folder on the external storage.
	 */
	public static String fileRootPath_ = "";
	/**
	 * True on a large screen, where the pad desktop is used.
	 */
	public static boolean isPAD = false;
	/**
	 * The package's versionName, set by init; "" when the lookup fails.
	 */
	public static String softVersion_ = "";

	public boolean isDemo = false;
	/**
	 * The appid of the app that is open.
	 */
	public String currentApp_ = "";
	/**
	 * Device and subscriber ids from the telephony service; "" when the service reports none or
	 * refuses them.
	 */
	public String imei_ = "";
	public String imsi_ = "";
	/**
	 * Width and height in pixels from the display metrics at init time; setScreenHeight can
	 * replace the height later.
	 */
	public int screenAllWidth_;
	private int screenHeight_;
	/**
	 * Pixels per dp, such as 3.0 on a 480 dpi screen; 1 until init runs.
	 */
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
		// Built from the label, so an app labelled Gaea gets <external storage>/Gaea/ and a
		// different label means a different folder.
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
		// screenLayout packs several fields; the mask keeps only the size class, and LARGE or
		// XLARGE counts as a pad.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		isPAD = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		// initScreen reads isPAD, so it must come after the line above.
		initScreen(context);
		// Unlike AppConstant.init, this always overwrites the root folder.
		fileRootPath_ = getRootPath(context);
		// The image loader is set up once per process; a later init leaves it as it is.
		if (!ImageLoader.getInstance().isInited()) {
			PhotoPreviewLayout.initImageLoader(context); // the image loader that the screens share
		}
		// The cache folders hang off the root folder, so they follow it whenever init runs again.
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
			// An empty or null id is stored as "", so these fields are never null.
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
		// loadSetting may run without init, as from a receiver, so the root folder is set here if
		// it is still empty.
		if (fileRootPath_.length() == 0) {
			fileRootPath_ = getRootPath(context);
		}
		// Starting from a fresh OaSetInfo, every element missing from the file falls back to
		// OaSetInfo's own default, not to the previously loaded value.
		OaSetInfo info = new OaSetInfo();
		DomElement root = DomParser.parseXmlFile(Utils.getSysFilePath("sys", "setting.xml"), context);
		if (root != null) {
			info.mngIp_ = text(root, "mngip", info.mngIp_);
			info.mngPort_ = Utils.parseToInt(text(root, "mngport", ""), info.mngPort_);
			info.mngSslPort_ = Utils.parseToInt(text(root, "mngsslport", ""), info.mngSslPort_);
			// Boolean.parseBoolean gives true only for "true" in any letter case, so other text
			// such as "yes" reads as false.
			info.isUseHttps_ = Boolean.parseBoolean(text(root, "isusehttps",
					String.valueOf(info.isUseHttps_)));
			loadScreenSettings(root, info);
			loadScriptObjectSetting(info, root);
		}
		oaSetInfo_ = info;
		clientdownloadurl = getBcsServerUrl() + "market/client.apk";
	}

	/**
	 * Writes the settings to data/sys/setting.xml.
	 */
	public void saveSetting() {
		// Nothing is written until settings have been loaded.
		OaSetInfo info = oaSetInfo_;
		if (info == null) {
			return;
		}
		// Rebuilt here too, since the server settings may have changed since loading.
		clientdownloadurl = getBcsServerUrl() + "market/client.apk";
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<setting>\n");
		element(sb, "mngip", info.mngIp_);
		element(sb, "mngport", String.valueOf(info.mngPort_));
		element(sb, "mngsslport", String.valueOf(info.mngSslPort_));
		element(sb, "isusehttps", String.valueOf(info.isUseHttps_));
		saveScreenSettings(sb, info);
		saveScriptObjectSetting(info, sb);
		sb.append("</setting>\n");
		File file = new File(Utils.getSysFilePath("sys", "setting.xml"));
		// Creates data/sys first, so a new root folder can take the file.
		file.getParentFile().mkdirs();
		try {
			// Any write failure is printed and dropped; the caller gets no sign of it.
			FileOutputStream out = new FileOutputStream(file);
			out.write(sb.toString().getBytes("utf-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only direct children of root are read, and getText trims and includes nested text, so
	 * "<mngip> host </mngip>" gives "host".
	 */
	private static String text(DomElement root, String name, String def) {
		DomElement e = root.selectChildNode(name);
		return e == null ? def : e.getText();
	}

	private static void element(StringBuilder sb, String name, String value) {
		// Values are HTML-escaped so that &, < and > in a setting don't break the XML; the parser
		// turns them back when loading.
		sb.append('\t').append('<').append(name).append('>')
				.append(TextUtils.htmlEncode(value == null ? "" : value))
				.append("</").append(name).append(">\n");
	}

	// ---- the settings, register and about screens ----

	/**
	 * Whether screens may turn to landscape; they keep portrait otherwise. True on a pad.
	 */
	public boolean supportLandscape = false;
	/**
	 * The session cookie that pages send to the server.
	 */
	public String cookie_ = "";
	private int realScreenHeight_;
	private int deviceDpi_;

	/**
	 * Takes the display's whole height (with the system bars) and its dots per inch.
	 */
	private void initScreen(Context context) {
		// getRealMetrics includes the system bars, which the metrics read in init leave out.
		DisplayMetrics real = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRealMetrics(real);
		realScreenHeight_ = real.heightPixels;
		deviceDpi_ = real.densityDpi;
		// Landscape is allowed exactly on pads; init sets isPAD before calling this.
		supportLandscape = isPAD;
	}

	/**
	 * @return the display's height in pixels, with the system bars
	 */
	public int getRealScreenHeight() {
		return realScreenHeight_;
	}

	/**
	 * @return the display's dots per inch, such as 160 or 480
	 */
	public int getDeviceDPI() {
		return deviceDpi_;
	}

	private static void loadScreenSettings(DomElement root, OaSetInfo info) {
		info.proxyenable = Boolean.parseBoolean(text(root, "proxyenable", String.valueOf(info.proxyenable)));
		info.proxyip = text(root, "proxyip", info.proxyip);
		info.proxyport = Utils.parseToInt(text(root, "proxyport", ""), info.proxyport);
		info.bcsUrl_ = text(root, "bcsurl", info.bcsUrl_);
		info.bcsSslUrl_ = text(root, "bcssslurl", info.bcsSslUrl_);
		info.pnsUrl_ = text(root, "pnsurl", info.pnsUrl_);
		info.pnsSslUrl_ = text(root, "pnssslurl", info.pnsSslUrl_);
		info.saveCacheDays_ = text(root, "savecachedays", info.saveCacheDays_);
		info.isUsePush = Boolean.parseBoolean(text(root, "isusepush", String.valueOf(info.isUsePush)));
		info.isUsePushNightMode = Boolean.parseBoolean(text(root, "isusepushnightmode",
				String.valueOf(info.isUsePushNightMode)));
		info.isUseOpenSwitch = Boolean.parseBoolean(text(root, "isuseopenswitch",
				String.valueOf(info.isUseOpenSwitch)));
		info.isUseCloseSwitch = Boolean.parseBoolean(text(root, "isusecloseswitch",
				String.valueOf(info.isUseCloseSwitch)));
		info.userName_ = text(root, "username", info.userName_);
		info.userPhoneNum_ = text(root, "userphonenum", info.userPhoneNum_);
		info.ec_ = text(root, "ec", info.ec_);
		info.rootActivityName = text(root, "rootactivity", info.rootActivityName);
		info.pushManner = enumText(root, "pushmanner", info.pushManner);
		info.openSwitchManner = enumText(root, "openswitchmanner", info.openSwitchManner);
		info.closeSwitchManner = enumText(root, "closeswitchmanner", info.closeSwitchManner);
		info.homeUrl_ = text(root, "homeurl", info.homeUrl_);
		info.title = text(root, "title", info.title);
	}

	private static void saveScreenSettings(StringBuilder sb, OaSetInfo info) {
		element(sb, "proxyenable", String.valueOf(info.proxyenable));
		element(sb, "proxyip", info.proxyip);
		element(sb, "proxyport", String.valueOf(info.proxyport));
		element(sb, "bcsurl", info.bcsUrl_);
		element(sb, "bcssslurl", info.bcsSslUrl_);
		element(sb, "pnsurl", info.pnsUrl_);
		element(sb, "pnssslurl", info.pnsSslUrl_);
		element(sb, "savecachedays", info.saveCacheDays_);
		element(sb, "isusepush", String.valueOf(info.isUsePush));
		element(sb, "isusepushnightmode", String.valueOf(info.isUsePushNightMode));
		element(sb, "isuseopenswitch", String.valueOf(info.isUseOpenSwitch));
		element(sb, "isusecloseswitch", String.valueOf(info.isUseCloseSwitch));
		element(sb, "username", info.userName_);
		element(sb, "userphonenum", info.userPhoneNum_);
		element(sb, "ec", info.ec_);
		element(sb, "rootactivity", info.rootActivityName);
		element(sb, "pushmanner", info.pushManner.name());
		element(sb, "openswitchmanner", info.openSwitchManner.name());
		element(sb, "closeswitchmanner", info.closeSwitchManner.name());
		element(sb, "homeurl", info.homeUrl_);
		element(sb, "title", info.title);
	}

	// ---- members of the exported engines ----

	/**
	 * The appid of the one app that the client was started for, "" when it was started from its
	 * desktop.
	 */
	public String specifiedAppid_ = "";

	// ---- script objects ----

	/**
	 * The phone's model; some models take photos with the client's own camera screen.
	 */
	public String phoneModel_ = android.os.Build.MODEL;
	/**
	 * The file that the camera writes the photo to, and the folder that a video goes to.
	 */
	public static android.net.Uri photoUri;
	public static String cameraSavepath;

	/**
	 * Reads the settings of the script objects from setting.xml's root element.
	 */
	private static void loadScriptObjectSetting(OaSetInfo info, DomElement root) {
		// These fall back to fixed literals rather than the object's current values; the literals
		// match OaSetInfo's defaults.
		info.usecustomcamera = Boolean.parseBoolean(text(root, "usecustomcamera", "false"));
		info.savealbum = Boolean.parseBoolean(text(root, "savealbum", "false"));
		info.qq_appid = text(root, "qqappid", "");
		info.weixinkey = text(root, "weixinkey", "");
		info.weixinappsecret = text(root, "weixinappsecret", "");
		info.weixinpartnerid = text(root, "weixinpartnerid", "");
		info.weixinApiUrl_ = text(root, "weixinapiurl", "");
	}

	private static void saveScriptObjectSetting(OaSetInfo info, StringBuilder sb) {
		element(sb, "usecustomcamera", String.valueOf(info.usecustomcamera));
		element(sb, "savealbum", String.valueOf(info.savealbum));
		element(sb, "qqappid", info.qq_appid);
		element(sb, "weixinkey", info.weixinkey);
		element(sb, "weixinappsecret", info.weixinappsecret);
		element(sb, "weixinpartnerid", info.weixinpartnerid);
		element(sb, "weixinapiurl", info.weixinApiUrl_);
	}

	// ---- web views ----

	/**
	 * The appid of the app whose page shows in front.
	 */
	public String currentOpenApp_ = "";

	/**
	 * @return the platform server's url from the settings, such as "http://host:8001/"
	 */
	public String getBcsServerUrl() {
		OaSetInfo info = oaSetInfo_ == null ? new OaSetInfo() : oaSetInfo_;
		return info.isUseHttps_ ? "https://" + info.mngIp_ + ":" + info.mngSslPort_ + "/"
				: "http://" + info.mngIp_ + ":" + info.mngPort_ + "/";
	}

	// ---- download, upload and push ----

	public void setCookie(String cookie) {
		cookie_ = cookie;
	}

	/**
	 * @return the device's model name
	 */
	public String getPhoneModel() {
		// Reads Build.MODEL on each call, the same value phoneModel_ took when the instance was
		// made.
		return android.os.Build.MODEL;
	}

	// ---- media screens ----

	/**
	 * True while the screen is wider than high.
	 */
	public boolean isLandscape;

	public void setScreenHeight(int height) {
		screenHeight_ = height;
	}

	// ---- the push client and receiver ----

	/**
	 * Sets the client up for code that runs without its screens, such as the push client or a
	 * receiver: init, and the settings when loadSetting is set (type: 0, the client itself).
	 */
	public void init(Context context, int type, boolean loadSetting) {
		init(context);
		if (loadSetting) {
			loadSetting(context);
		}
	}

	// ---- the handwriting pad ----

	/**
	 * The height of the system's status bar above the client's screens, which the pad's colour
	 * popup allows for (0: the screens cover it).
	 */
	public int taskBarHeight_;

	// ---- the desktop chain ----

	/**
	 * @return the constant of def's enum named by the element's text, or def
	 */
	private static <E extends Enum<E>> E enumText(DomElement root, String name, E def) {
		try {
			// The text must match a constant's name exactly, letter case included, such as
			// "slideleft"; with no element, def.name() maps back to def.
			return Enum.valueOf(def.getDeclaringClass(), text(root, name, def.name()));
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	// ---- the app market ----

	/**
	 * Where the client itself is downloaded, the platform server's "market/client.apk" (shared as a QR code and by
	 * SMS); loadSetting and saveSetting set it.
	 */
	public String clientdownloadurl = "";

	// ---- the crash report ----

	/**
	 * The features that the client announces to the platform server; "" for none.
	 */
	public String acceptFeature = "";
}
