/*
 * Static helpers shared across the client. Their only state is openPageHander and TARGETS. They
 * parse texts into numbers with defaults, and resolve page and app paths under
 * Global.getFileRootPath: getUrlPath falls to getFileFullPath, which falls to getAppIdFilePath.
 * They read screen metrics from Resources.getSystem and start the client's activities, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. They also hand work to EventManager
 * modules: module 0 is used as the WinManagerModule and module 1 as the ConnManagerModule.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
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
		// Example: "R.layout.exmobi_appdesktop" splits into three parts and becomes
		// getIdentifier("exmobi_appdesktop", "layout", package). Any other number of parts gives
		// 0, and so does a resource that getIdentifier does not find.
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
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. Example: 10 dp
		// at density 2.75 gives 27.5 + 0.5, which is 28.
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
			// A null text throws NullPointerException, which is caught, so it gives def. So do
			// "1.5" and values beyond the int range.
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
		// The activity is named by a string, so renaming GaeaAndroid breaks this only at run time.
		// currentApp_ is set before the start so that it already holds the app id when the
		// activity comes up.
		Global.getGlobal().currentApp_ = appid;
		Intent intent = new Intent();
		intent.setClassName(context, "com.welmerex.gaea.client.base.GaeaAndroid");
		intent.putExtra("appid", appid);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK. Callers choose it through isNewTask, as enterApp does.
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
		// openEvent_ is a static field set before the start, so the page activity can read it when
		// it comes up. A non-Activity context gets a new task.
		GaeaAndroid.openEvent_ = event;
		openApp(event.appId_, context, !(context instanceof Activity));
	}

	/**
	 * @return the page on top of the active window that is not a popup (AlertPage), or null
	 */
	public static HtmlPage getPageButAlertPage() {
		// Module 0 is cast to WinManagerModule. The loop walks the window's page list from its
		// last entry down and skips AlertPage entries. Example: [Home, Detail, Alert] gives
		// Detail, and a list of only popups gives null.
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
		// The event is built now and sent later. Even a delay of 0 posts the send, so it runs
		// after the current UI message finishes.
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
		// A read-only mount reports a different state, so it gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// ---- the desktop, settings and register screens ----

	/**
	 * @return the number in the text, or def when it holds none
	 */
	public static long parseToLong(String text, long def) {
		try {
			// Null, decimals and values beyond the long range all give def.
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- web views and page popups ----

	/**
	 * @return false for a network or "cache@" url, true for a file's path
	 */
	public static boolean isLocalUlr(String url) {
		return url == null || !url.matches("(?i)(https?://|cache@).*");
	}

	/**
	 * @return the kind of the active network: "WIFI", "MOBILE" and so on, or "NONE"
	 */
	@SuppressWarnings("deprecation")
	public static String checkNetWorkState(Context context) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// An active network that is not connected yet still reports "NONE".
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}

	/**
	 * @return the url decoded with the charset, or the url itself when it cannot be decoded
	 */
	public static String urlDecode(String url, String charset) {
		try {
			// URLDecoder turns "+" into a space and "%2F" into "/". An unknown charset name, or a
			// broken "%" escape, throws, and the url comes back unchanged.
			return java.net.URLDecoder.decode(url, charset);
		} catch (Exception e) {
			return url;
		}
	}

	/**
	 * @return the number as two digits at least, such as "07"
	 */
	public static String pad(int number) {
		// Only numbers below 10 get the leading zero, and 100 stays "100".
		return number >= 10 ? String.valueOf(number) : "0" + number;
	}

	/**
	 * @return the text's UTF-8 bytes in Base64 on one line, or null for null
	 */
	public static String base64Encode(String text) {
		// NO_WRAP leaves out the line breaks that Base64.DEFAULT would insert every 76 characters.
		// Example: "hi" gives "aGk=".
		return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				Base64.NO_WRAP);
	}

	/**
	 * @return whether the text holds any of the characters in chars
	 */
	public static boolean isContainSpecialCharacter(String text, String chars) {
		// A null text, or an empty chars, gives false.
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
		// Parts are compared as numbers, not as text. Example: "1.10.2" against "1.9" gives
		// [1,10,2] against [1,9], and the second part gives 10 - 9 = 1, so "1.10.2" is newer.
		// "1.0" equals "1", and a part that is not a number, such as "2b", counts as 0.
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
		// When the three fields together are empty, nothing is sent.
		if ((info.ec_ + info.userName_ + info.userPhoneNum_).length() == 0) {
			return;
		}
		UserRegisterEvent event = new UserRegisterEvent();
		event.userEc = info.ec_;
		event.userName = info.userName_;
		event.userPhone = info.userPhoneNum_;
		event.isShowProcessBar = isShowProcessBar;
		// Module 1 is the one that SendShowCenterExitClient casts to ConnManagerModule.
		EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
	}

	/**
	 * Tells the platform server that the client left the demo center.
	 */
	public static void SendShowCenterExitClient() {
		((ConnManagerModule) EventManager.getInstance().getModule(1)).exitShowCenter();
	}

	// ---- members of the exported engines ----

	/**
	 * @return the text with the XML special characters written as entities; "" for null
	 */
	public static String escapexml(String text) {
		// htmlEncode escapes &, <, >, " and '. Example: "a<b" gives "a&lt;b".
		return text == null ? "" : android.text.TextUtils.htmlEncode(text);
	}

	/**
	 * @return the number that the object holds or prints as, or def when it holds none
	 */
	public static int parseObjToInt(Object obj, int def) {
		// Example: the Integer 5 prints as "5" and gives 5. The Double 5.0 prints as "5.0" and
		// gives def, because parseToInt rejects decimals.
		return obj == null ? def : parseToInt(String.valueOf(obj), def);
	}

	/**
	 * @return the id of the device the client runs on (the IMEI where the platform gives it, else
	 *         the Android id)
	 */
	public static String getClientID() {
		return com.welmerex.mobiark.uaa.util.Utils.getDeviceID(GaeaMain.getContext());
	}

	// ---- script objects ----

	/**
	 * @return the time now as a file name: year to milliseconds, such as 20240131235959123
	 */
	public static String getDateTimeFilename() {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
		// Locale.US keeps ASCII digits, and the default time zone applies. Two calls within the
		// same millisecond return the same name.
		return new java.text.SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.US)
				.format(new java.util.Date());
	}

	/**
	 * @return the video file's first frame, or null when it can't be read
	 */
	public static android.graphics.Bitmap getVideoFrameAtTime(String path) {
		// setDataSource throws an IllegalArgumentException, which is a RuntimeException, for a
		// path it cannot open, so that case returns null.
		android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			return retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			return null;
		} finally {
			// release runs on every path to free the native retriever. Its failure is ignored,
			// because the result is already decided by then.
			try {
				retriever.release();
			} catch (Exception e) {
				// already released
			}
		}
	}

	/**
	 * @return the last part of the url's path, without its query
	 */
	public static String getFileName(String url) {
		String path = url.replaceFirst("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Opens the download manager; showDowning asks it to show the running downloads.
	 */
	public static void gotoDownloadManager(Context context, boolean showDowning) {
		Intent intent = new Intent(context, com.welmerex.gaea.client.html.activity.DownLoadManagerActivity.class);
		// The extra is the text "downing" or "", not a boolean.
		intent.putExtra("showdowning", showDowning ? "downing" : "");
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Turns the page activity: "landscape", "portrait", else as the device lies.
	 */
	public static void setPageOritentation(String orientation) {
		GaeaAndroid activity = GaeaMain.getGaeaAndroidActivity();
		if (activity != null) {
			// Any other value, including null and "", gives UNSPECIFIED, which leaves the
			// orientation to the device. Nothing happens when no page activity exists.
			activity.setRequestedOrientation("landscape".equalsIgnoreCase(orientation)
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : "portrait".equalsIgnoreCase(orientation)
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	/**
	 * Gives the page activity back the orientation that it had before a page turned it: as the
	 * device lies.
	 */
	public static void setPagePreOritentation() {
		setPageOritentation("");
	}

	/**
	 * Sets client to the rectangle of a popup menu of itemCount rows and a title: centred, 4/5 of
	 * the screen wide.
	 */
	public static void getPopPageRect(Rect_ client, int itemCount, int selected, boolean isFull, Object anchor,
			HtmlPage page) {
		// The extra row holds the title. Example at density 2 on a 1080x1920 screen with 5 items:
		// each row is 96 px, the width is 864, the height is min(1920, 6*96) = 576, x is 108 and y
		// is 672. A long list is capped at the screen height, with y then 0.
		int row = changeDipToPx(48);
		client.width_ = getScreenWidth() * 4 / 5;
		client.height_ = Math.min(getScreenHeight(), (itemCount + 1) * row);
		client.x_ = (getScreenWidth() - client.width_) / 2;
		client.y_ = (getScreenHeight() - client.height_) / 2;
	}

	// ---- download, upload and push ----

	/**
	 * @return the md5 of the text's UTF-8 bytes, in lower-case hex
	 */
	public static String md5(String text) {
		try {
			// MD5 always gives 16 bytes, so the result has 32 hex characters. b & 0xff makes each
			// byte 0–255 before formatting. A null text throws, and the catch returns "".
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
		// The type comes from the file's extension only. Example: "a.png" gives "image/png", and
		// an unknown extension or a name without one gives the fallback.
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type != null ? type : "application/octet-stream";
	}

	/**
	 * Shows the client's dialog with the message under the title.
	 */
	public static void showSysAlertInfo(UIbase.AlertType type, String message, String title, String appid,
			Context context) {
		// The dialog is shown at once, so this must run on the UI thread with a context that can
		// host a dialog, such as an Activity.
		new AlertCustomDialog(context, type, message, title, appid).show();
	}

	/**
	 * Takes a skin's image path as the image's url; an empty path leaves the client's own image.
	 */
	public static void checkImage(String path, ImageManager.ImageInfo info, View rootView, ImageManager.ImageMan type) {
		// Example: "" and null both give a null url.
		info.imageURL = path != null && path.length() > 0 ? path : null;
	}

	// ---- page controls, caches ----

	/**
	 * The link targets by their number (getTargetTypebyString).
	 */
	public static final String[] TARGETS = { "_self", "_blank" };

	/**
	 * @return the number of a link target ("_blank" 1), 0 for "_self" or another text
	 */
	public static int getTargetTypebyString(String target) {
		// The position in TARGETS is the result, so reordering the array changes the numbers. The
		// comparison ignores case, and null matches nothing, so it gives 0.
		for (int i = 0; i < TARGETS.length; i++) {
			if (TARGETS[i].equalsIgnoreCase(target)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * @return the path of a client folder or file under the root folder; a "sys:" before the
	 *         path is left out
	 */
	public static String getSysFilePath(String path) {
		// Example: "sys:data/x" and "data/x" both give root + "data/x". The two-argument
		// getSysFilePath builds root + "data/" + dir + "/" + name instead.
		return Global.getFileRootPath() + (path.startsWith("sys:") ? path.substring(4) : path);
	}

	/**
	 * Shared by getDateString and parseStringToDate, so any text the first produces can be read
	 * back by the second.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return now in seconds since 1970
	 */
	public static int getSeconds() {
		// Integer division drops the milliseconds.
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * @return now as the client's date text, "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateString() {
		// The default time zone applies. Locale.US keeps the digits ASCII.
		return new java.text.SimpleDateFormat(DATE_FORMAT, java.util.Locale.US).format(new java.util.Date());
	}

	/**
	 * @return the date of a text of getDateString, or 1970 when it is not one
	 */
	public static java.util.Date parseStringToDate(String text) {
		try {
			// The parse is lenient by default, so an out-of-range month such as 13 rolls over
			// instead of failing. Text after a complete match is ignored. Null or unreadable text
			// gives Date(0).
			return new java.text.SimpleDateFormat(DATE_FORMAT, java.util.Locale.US).parse(text);
		} catch (Exception e) {
			return new java.util.Date(0);
		}
	}

	// ---- media screens ----

	/**
	 * Converts px to dp with the screen's density (for setTextSize).
	 */
	public static float changePxToDip(int px) {
		// Example: 84 px at density 2 gives 42.0.
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Scales a height of the 800 px high design to the screen's height.
	 */
	public static int getScreenHeightNum(int height) {
		// Multiplying before dividing keeps integer precision. Example: 100 on a 1920 px high
		// screen gives 100*1920/800 = 240.
		return height * getScreenHeight() / 800;
	}

	/**
	 * Shows the text in a short toast.
	 */
	public static android.widget.Toast showSysToast(String text, Context context) {
		// The toast is returned so that the caller can cancel it. makeText needs a thread with a
		// Looper, normally the UI thread.
		android.widget.Toast toast = android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	/**
	 * @return the number in the text, or def when it holds none
	 */
	public static float parseToFloat(String text, float def) {
		// Float.parseFloat also accepts "NaN", "Infinity", exponents such as "1e3" and a trailing
		// "f". Null and other text give def.
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- media screens: recorder, HTML5 file picker ----

	/**
	 * @return now in the format, given the year, month, day, hour, minute, second and millisecond
	 *         in this order (e.g. "%d%02d%02d%02d%02d%02d%d")
	 */
	public static String getFmtDateTime(String format) {
		// Calendar.MONTH counts from 0, hence the +1. All seven values are always passed. A format
		// with fewer specifiers ignores the extra values, and one with more throws
		// MissingFormatArgumentException.
		java.util.Calendar now = java.util.Calendar.getInstance();
		return String.format(java.util.Locale.US, format, now.get(java.util.Calendar.YEAR),
				now.get(java.util.Calendar.MONTH) + 1, now.get(java.util.Calendar.DAY_OF_MONTH),
				now.get(java.util.Calendar.HOUR_OF_DAY), now.get(java.util.Calendar.MINUTE),
				now.get(java.util.Calendar.SECOND), now.get(java.util.Calendar.MILLISECOND));
	}

	/**
	 * @return the client's string of the resource id
	 */
	public static String getString(int id) {
		// GaeaMain's context must already be set before this is called.
		return GaeaMain.getContext().getString(id);
	}

	// ---- the desktop chain ----

	/**
	 * Opens the list of push messages.
	 */
	public static void gotoPushManager(Context context) {
		Intent intent = new Intent(context, com.welmerex.gaea.client.html.activity.PushListActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * @return the page-open animation at this position of the settings' grid (its nativeInt)
	 */
	public static SettingActivity.OpenSwitchManner getOpenPageSwitchType(int position) {
		for (SettingActivity.OpenSwitchManner m : SettingActivity.OpenSwitchManner.values()) {
			// A position that matches no nativeInt falls back to slideleft.
			if (m.nativeInt == position) {
				return m;
			}
		}
		return SettingActivity.OpenSwitchManner.slideleft;
	}

	/**
	 * @return the page-close animation at this position of the settings' grid (its nativeInt)
	 */
	public static SettingActivity.CloseSwitchManner getClosePageSwitchType(int position) {
		for (SettingActivity.CloseSwitchManner m : SettingActivity.CloseSwitchManner.values()) {
			// A position that matches no nativeInt falls back to slideright.
			if (m.nativeInt == position) {
				return m;
			}
		}
		return SettingActivity.CloseSwitchManner.slideright;
	}

	// ---- the app market ----

	/**
	 * @return the versionName of the installed package, or "" when it is not installed
	 */
	public static String getAppVersionByPackageName(Context context, String packageName) {
		try {
			// versionName is null when the package declares none, and that case also gives "".
			String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			return version == null ? "" : version;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return the text as a black-on-white barcode of the format, about width x height pixels
	 */
	public static android.graphics.Bitmap encodeAsBitmap(String text, com.google.zxing.BarcodeFormat format,
			int width, int height) throws com.google.zxing.WriterException {
		// The pixel count comes from the matrix, not from width and height, because the writer may
		// size the matrix differently. Indexing is row by row, y * width + x, which matches the
		// stride that createBitmap assumes.
		com.google.zxing.common.BitMatrix matrix = new com.google.zxing.MultiFormatWriter().encode(text, format,
				width, height);
		int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return android.graphics.Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
	}

	// ---- the SMS receiver and the crash report ----

	/**
	 * @return the bytes of the Base64 text
	 */
	public static byte[] base64DecodeBytes(String text) {
		// Base64.DEFAULT accepts line breaks in the input. Invalid text throws
		// IllegalArgumentException, and nothing catches it here.
		return Base64.decode(text, Base64.DEFAULT);
	}

	/**
	 * Adds the parts of the text between the separators to result, empty parts too ("a||b" gives
	 * "a", "", "b").
	 */
	public static void splitStr(String text, char separator, java.util.ArrayList<String> result) {
		int start = 0;
		// Trace of "a||b": a separator at 1 adds "a" and moves start to 2. The one at 2 adds ""
		// and moves start to 3. The search from 3 finds none, and the tail adds "b". An empty text
		// adds one "", and "a|" adds "a" and "".
		for (int i = text.indexOf(separator); i >= 0; i = text.indexOf(separator, start)) {
			result.add(text.substring(start, i));
			start = i + 1;
		}
		result.add(text.substring(start));
	}

	/**
	 * @return whether the device has the su command
	 */
	public static boolean isRootSystem() {
		// Only these two fixed paths are checked.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * @return the processes that run on the device, by their package names
	 */
	public static java.util.List<RunningAppInfo> queryAllRunningAppInfo(Context context) {
		java.util.List<RunningAppInfo> list = new java.util.ArrayList<RunningAppInfo>();
		java.util.List<android.app.ActivityManager.RunningAppProcessInfo> processes = ((android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			list.add(new RunningAppInfo(processes.get(i).processName));
		}
		return list;
	}

	/**
	 * The free and whole sizes, in bytes, of the internal storage and the external storage.
	 */
	public static String readSystemAvailableinternalSize() {
		// The size is returned as decimal text. getAvailableBytes counts only the bytes open to
		// apps, so it can be less than the free space.
		return String.valueOf(new android.os.StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes());
	}

	public static String readSystemTotalinternalSize() {
		return String.valueOf(new android.os.StatFs(Environment.getDataDirectory().getPath()).getTotalBytes());
	}

	public static String readSDCardAvailableExternalSize() {
		// StatFs throws IllegalArgumentException for a path it cannot stat, so isSdCardPresent
		// should be checked first.
		return String.valueOf(new android.os.StatFs(Environment.getExternalStorageDirectory().getPath())
				.getAvailableBytes());
	}

	public static String readSDCardTotalavailableSize() {
		return String.valueOf(new android.os.StatFs(Environment.getExternalStorageDirectory().getPath())
				.getTotalBytes());
	}
}
