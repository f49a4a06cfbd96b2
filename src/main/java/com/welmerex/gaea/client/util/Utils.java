package com.welmerex.gaea.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.view.View;

import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;

import java.net.URLConnection;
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

	// ---- storage ----

	/**
	 * @return whether the external storage is mounted for reading and writing
	 */
	public static boolean isSdCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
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
