/*
 * A lazily created singleton that, once init has given it a context, turns an uncaught exception
 * into one JSON errorlog record. The record holds the app key, time, top activity, stack trace,
 * version and device id. It is written out before the exception is passed on.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records an uncaught exception as an "errorlog" entry of the cache file, then hands it on to
 * the handler that was there before.
 */
public class CrashProcess implements Thread.UncaughtExceptionHandler {
	private static CrashProcess instance_;
	private Context context_;
	private Thread.UncaughtExceptionHandler previous_;

	public static CrashProcess getInstance() {
		if (instance_ == null) {
			instance_ = new CrashProcess();
		}
		return instance_;
	}

	public void init(Context context) {
		context_ = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Recording itself as previous would make uncaughtException call itself forever, so a
		// repeated init keeps the earlier handler.
		if (current != this) {
			previous_ = current;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			JSONObject log = new JSONObject();
			log.put("appkey", MobArkAgent.appkey);
			log.put("logTime", Utils.getTime_Long());
			log.put("activity", Utils.getActivityName(context_));
			log.put("logmsg", trace.toString());
			log.put("appversion", Utils.getCurVersion(context_));
			log.put("deviceid", Utils.getDeviceID(context_));
			JSONObject record = new JSONObject();
			record.put("errorlog", new JSONArray().put(log));
			// run is called directly, so the record is written on the crashing thread and finishes
			// before the exception is handed on.
			new WriteFile(context_, record).run();
		} catch (Exception e) {
			// Any failure while building or writing the record is swallowed, so the exception
			// still reaches the previous handler.
			Utils.printLog("e", "CrashProcess", "record: " + e);
		}
		if (previous_ != null) {
			previous_.uncaughtException(thread, ex);
		}
	}
}
