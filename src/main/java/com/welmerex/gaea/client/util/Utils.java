package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.setting.OaSetInfo;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The client's shared helpers, grouped: resources and sizes, files and paths, values, and the
 * screens that the client opens.
 */
public class Utils {

	// ---- resources and sizes ----

	/**
	 * @param name a resource name in the form "R.type.name", such as "R.layout.exmobi_appdesktop"
	 * @return its id, or 0 when there is no such resource
	 */
	public static int getResourcesIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	/**
	 * Converts dp to px with the screen's density; works before any screen exists.
	 */
	public static int changeDipToPx(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	// ---- files and paths ----

	/**
	 * @return the path of a client file: root + "data/" + dir + "/" + name
	 */
	public static String getSysFilePath(String dir, String name) {
		return Global.getFileRootPath() + "data/" + dir + "/" + name;
	}

	// ---- values ----

	/**
	 * @return the number in the text, or def when it holds none
	 */
	public static int parseToInt(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- screens ----

	/**
	 * Opens an installed app's start page.
	 */
	public static void openApp(String appid, Context context, boolean isNewTask) {
		Global.getGlobal().currentApp_ = appid;
		Intent intent = new Intent();
		intent.setClassName(context, "com.welmerex.gaea.client.base.GaeaAndroid");
		intent.putExtra("appid", appid);
		if (isNewTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---- pages ----

	/**
	 * Runs what is posted to it on the UI thread.
	 */
	public static Handler openPageHander = new Handler(Looper.getMainLooper());

	public static Handler getOpenPageHander() {
		return openPageHander;
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/**
	 * @return the path of a file of the app: root + "apps/" + appid + "/" + name
	 */
	public static String getAppIdFilePath(String appid, String name, Context context) {
		return Global.getFileRootPath() + "apps/" + appid + "/" + name;
	}

	/**
	 * Resolves a path of a page: "res:x" is x in the app's folder, "file://x" and "/x" are
	 * device paths, any other path is relative to the page file's folder (pageLocation, the
	 * page file's path), else to the app's folder.
	 */
	public static String getFileFullPath(String appid, String path, String pageLocation, String pushId) {
		if (path == null || path.length() == 0) {
			return "";
		} else if (path.startsWith("res:")) {
			return getAppIdFilePath(appid, path.substring(4), null);
		} else if (path.startsWith("file://")) {
			return path.substring(7);
		} else if (path.startsWith("/")) {
			return path;
		} else if (pageLocation != null && pageLocation.length() > 0) {
			return new File(new File(pageLocation).getParentFile(), path).getPath();
		}
		return getAppIdFilePath(appid, path, null);
	}

	/**
	 * @return the path resolved against the app's folder (getFileFullPath)
	 */
	public static String getFilePath(String appid, String path, String pageLocation) {
		return getFileFullPath(appid, path, pageLocation, "");
	}

	/**
	 * @return a url of a page: a network, "cache@", "script:", "javascript:", "tel:" or "mailto:"
	 *         url as it is, else the file's path (getFileFullPath)
	 */
	public static String getUrlPath(String appid, String url, String pageLocation, String pushId, Window window) {
		if (url != null && url.matches("(?i)(https?://|cache@|script:|javascript:|tel:|mailto:).*")) {
			return url;
		}
		return getFileFullPath(appid, url, pageLocation, pushId);
	}

	/**
	 * @return true while the page activity is open
	 */
	public static boolean isGaeaProcessorActivity(GaeaAndroid activity) {
		return activity != null && !activity.isFinishing();
	}

	/**
	 * Opens the page activity at the event's page in place of the app's start page.
	 */
	public static void enterApp(OpenPageEvent event, Context context) {
		GaeaAndroid.openEvent_ = event;
		openApp(event.appId_, context, !(context instanceof Activity));
	}

	/**
	 * @return the page on top of the active window that is not a popup (AlertPage), or null
	 */
	public static HtmlPage getPageButAlertPage() {
		Window window = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow();
		if (window == null) {
			return null;
		}
		for (int i = window.getHtmlPages().size() - 1; i >= 0; i--) {
			if (!(window.getHtmlPages().get(i) instanceof AlertPage)) {
				return window.getHtmlPages().get(i);
			}
		}
		return null;
	}

	/**
	 * Shows the client's dialog over the active page, delay ms later; OK sends nextAction (such as
	 * "script:exit_") to module 2.
	 */
	public static void showAlert(UIbase.AlertType type, String title, String message, String nextAction,
			HtmlPage page, int delay, final Context context) {
		final AlertShowEvent alert = new AlertShowEvent(type, title, message, nextAction, "", page);
		openPageHander.postDelayed(new Runnable() {
			@Override
			public void run() {
				EventManager.getInstance().sendEvent(0, alert, context);
			}
		}, delay);
	}

	// ---- storage ----

	/**
	 * @return whether the external storage is mounted for reading and writing
	 */
	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ---- the desktop, settings and register screens ----

	/**
	 * @return the number in the text, or def when it holds none
	 */
	public static long parseToLong(String text, long def) {
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * @return the number as two digits at least, such as "07"
	 */
	public static String pad(int number) {
		return number >= 10 ? String.valueOf(number) : "0" + number;
	}

	/**
	 * @return the text's UTF-8 bytes in Base64 on one line, or null for null
	 */
	public static String base64Encode(String text) {
		return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
	}

	/**
	 * @return whether the text holds any of the characters in chars
	 */
	public static boolean isContainSpecialCharacter(String text, String chars) {
		for (int i = 0; text != null && i < text.length(); i++) {
			if (chars.indexOf(text.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares two versions such as "1.10.2" part by part as numbers; a missing part counts as 0.
	 *
	 * @return more than 0 when version is newer than other, 0 when they are the same, else less
	 *         than 0
	 */
	public static int compareVersion(String version, String other) {
		String[] a = (version == null ? "" : version).split("\\.");
		String[] b = (other == null ? "" : other).split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parseToInt(a[i], 0) : 0;
			int y = i < b.length ? parseToInt(b[i], 0) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	/**
	 * Sends the user's registration in the settings, if there is one, to the platform server again,
	 * later on the UI thread, so that it goes to the server address that the caller is saving.
	 */
	public static void processSaveUserInfo(OaSetInfo info, boolean isShowProcessBar) {
		if ((info.ec_ + info.userName_ + info.userPhoneNum_).length() == 0) {
			return;
		}
		UserRegisterEvent event = new UserRegisterEvent();
		event.userEc = info.ec_;
		event.userName = info.userName_;
		event.userPhone = info.userPhoneNum_;
		event.isShowProcessBar = isShowProcessBar;
		EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
	}

	/**
	 * Tells the platform server that the client left the demo center.
	 */
	public static void SendShowCenterExitClient() {
		((ConnManagerModule) EventManager.getInstance().getModule(1)).exitShowCenter();
	}

	// ---- download, upload and push ----

	/**
	 * @return the md5 of the text's UTF-8 bytes, in lower-case hex
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return the MIME type of the file's extension, or "application/octet-stream"
	 */
	public static String getContentTypeByFileName(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type != null ? type : "application/octet-stream";
	}

	/**
	 * Shows the client's dialog with the message under the title.
	 */
	public static void showSysAlertInfo(UIbase.AlertType type, String message, String title, String appid,
			Context context) {
		new AlertCustomDialog(context, type, message, title, appid).show();
	}

	/**
	 * Takes a skin's image path as the image's url; an empty path leaves the client's own image.
	 */
	public static void checkImage(String path, ImageManager.ImageInfo info, View rootView, ImageManager.ImageMan type) {
		info.imageURL = path != null && path.length() > 0 ? path : null;
	}
}
