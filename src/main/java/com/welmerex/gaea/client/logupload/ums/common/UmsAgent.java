/*
 * Entry point of crash logging: onError installs MyCrashHandler for the whole process, and
 * saveInfoToFile wraps a report under its key and hands it to SaveInfo to write.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;

import com.google.gson.JsonObject;

/**
 * The crash log: installs the crash handler and saves reports into the error log file.
 */
public class UmsAgent {

	/**
	 * Makes MyCrashHandler the handler of every uncaught exception; the client calls it when it
	 * starts.
	 */
	public static void onError(Context context) {
		MyCrashHandler handler = MyCrashHandler.getInstance();
		// Uses the application context, so the handler does not hold on to an activity.
		handler.init(context.getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Merges {key: info} into the error log file on a thread of its own (SaveInfo); a crash's
	 * save ends the process after it.
	 */
	public static void saveInfoToFile(String key, JsonObject info, Context context, boolean isCrash) {
		JsonObject object = new JsonObject();
		object.add(key, info);
		new SaveInfo(context, object, isCrash).start();
	}
}
