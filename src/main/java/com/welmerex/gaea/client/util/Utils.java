package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;

import java.io.File;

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

	// ---- media screens ----

	/**
	 * Converts px to dp with the screen's density (for setTextSize).
	 */
	public static float changePxToDip(int px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Scales a height of the 800 px high design to the screen's height.
	 */
	public static int getScreenHeightNum(int height) {
		return height * getScreenHeight() / 800;
	}

	/**
	 * @return the md5 of the text's UTF-8 bytes, in lower-case hex
	 */
	public static String md5(String text) {
		try {
			byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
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
	 * Shows the text in a short toast.
	 */
	public static android.widget.Toast showSysToast(String text, Context context) {
		android.widget.Toast toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	/**
	 * @return the number in the text, or def when it holds none
	 */
	public static float parseToFloat(String text, float def) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * @return 1 for the target "_blank" (a new window), else 0 (the page's window)
	 */
	public static int getTargetTypebyString(String target) {
		return "_blank".equals(target) ? 1 : 0;
	}
}
