/*
 * Holds the client's package name and reads its names from the context. init also fills Global's
 * root folder when that is still empty.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

/**
 * The client's own names: its package, and its project name, which names its root folder.
 */
public class AppConstant {
	public static String packageName = "";

	/**
	 * Takes the package name, and the root folder while nothing has set it (a receiver in a
	 * process that the client's screens haven't started).
	 */
	public static void init(Context context) {
		packageName = context.getPackageName();
		// A root folder that is already set is kept, so calling init after Global.init doesn't
		// change it.
		if (Global.getFileRootPath().length() == 0) {
			Global.fileRootPath_ = Global.getRootPath(context);
		}
	}

	/**
	 * @return the application's label
	 */
	public static String getProjectName(Context context) {
		// The same label names the root folder that Global.getRootPath builds.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getProjectPackage(Context context) {
		return context.getPackageName();
	}
}
