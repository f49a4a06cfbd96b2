/*
 * Static helpers for the client's activities: window flags set on a screen, and memory figures
 * read into ActivityManager.MemoryInfo.
 */
package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.welmerex.gaea.client.util.Log;

/**
 * Window settings and memory figures shared by the client's screens.
 */
public class ActivityUtil {

	/**
	 * Keeps the screen's content out of screenshots and the recent-apps view.
	 */
	public static void prohibitScreenShot(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * Drops the title bar; called before setContentView.
	 */
	public static void setNoTitle(Activity activity) {
		// requestWindowFeature throws once content has been added, so this must run before
		// setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	// ---- memory ----

	/**
	 * @return the memory that the system has free, in MB
	 */
	public static int getAvailMemory(Context context) {
		// availMem is in bytes; dividing by 1024 × 1024 gives whole MB rounded down: 3,221,225,472
		// bytes gives 3072.
		return (int) (memoryInfo(context).availMem / (1024 * 1024));
	}

	/**
	 * @return the system's memory figures as text (free, total, threshold in MB, and whether
	 *         memory is low); written to the log when log is set
	 */
	public static String getMemoryInfo(Context context, boolean log) {
		ActivityManager.MemoryInfo info = memoryInfo(context);
		// Shifting right by 20 divides by 1,048,576, the same whole-MB figure as getAvailMemory.
		String text = "free " + (info.availMem >> 20) + " MB of " + (info.totalMem >> 20)
				+ " MB, threshold " + (info.threshold >> 20) + " MB, low " + info.lowMemory;
		if (log) {
			Log.i("ActivityUtil", text);
		}
		return text;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		// A fresh MemoryInfo is filled on each call, so the figures are current.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
