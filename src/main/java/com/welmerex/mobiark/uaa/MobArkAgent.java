/*
 * Static analytics agent that records app usage as JSON and hands each record to WriteFile.
 * Lifecycle and event calls post runnables onto one background looper thread, so records are built
 * in the order the calls were made. Those runnables share static state: start and end times, the
 * current screen name and the session id. A resume runnable must run before the matching pause
 * runnable for a run record to be complete. onStart writes client info and starts ReadFile;
 * uaaStart should run first so that client info carries the previous launch time. Two helpers also
 * style the activity window.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.welmerex.mobiark.uaa.util.CrashProcess;
import com.welmerex.mobiark.uaa.util.ReadAllFile;
import com.welmerex.mobiark.uaa.util.ReadFile;
import com.welmerex.mobiark.uaa.util.SystemBarTintManager;
import com.welmerex.mobiark.uaa.util.UaaConstants;
import com.welmerex.mobiark.uaa.util.Utils;
import com.welmerex.mobiark.uaa.util.WriteFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobArkAgent {

	/**
	 * Written only by the resume and pause runnables on the handler thread, and read by
	 * getRunInfoJObj on that same thread.
	 */
	private static long start_millis;
	private static long end_millis;

	/**
	 * Set to true after the first onStart and never cleared, so client info is written again only
	 * when a different app key arrives.
	 */
	private static boolean done = false;
	private static String ecid = "welmerex";

	/**
	 * Created on the first resume and kept for the life of the process, because nothing sets it
	 * back to null.
	 */
	private static String session_id = null;
	/**
	 * The current screen name, overwritten by every resume and event call; a pause record reports
	 * whatever the most recent of these stored.
	 */
	private static String activities = null;
	public static String appkey = "";
	public static String appVersion = "";
	
	private static String deviceID = null;
	private static String curVersion = null;
	private static String reportPolicy = null;
	private static String sdkVersion = null;
	
	private static String duration = null;
	
	/**
	 * Stays null until uaaStart runs. Putting null into the JSON removes the appstartmillis key
	 * from the client info.
	 */
	private static Long lastTimeAppstartmillis;
	

	private static Handler handler;
	/**
	 * Created during class initialization, so the constructor has started the handler thread
	 * before any static method posts to handler.
	 */
	private static MobArkAgent instance = new MobArkAgent();

	/**
	 * Starts a dedicated looper thread. Everything posted to handler runs there one at a time, in
	 * the order it was posted.
	 */
	private MobArkAgent() {
		HandlerThread handlerThread = new HandlerThread("MobArkAgent");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());
	}

	//保存 上次的appstartmillis  先存 再走走 appstartmillis  在getclient的时候 调用
	
	public static void uaaStart(final Context context) {
		// 第一次 appstartmillis 初始为0
		lastTimeAppstartmillis = (Long) Utils.getPreference(context, "uaa_appstartmillis", 0L);

		// 此为本次的时间
		Long appstartmillis = System.currentTimeMillis();
		// The previous value is read before it is overwritten. For example, launches at 1000 and
		// then 5000 give lastTimeAppstartmillis 0 on the first launch and 1000 on the second.
		Utils.savePreference(context, "uaa_appstartmillis", appstartmillis);
		
		Utils.saveNetworkRTBytes(context);
	}

	/**
	 * Runs on the caller's thread, not on the handler. Called with a, then a, then b: the first
	 * and third calls write client info and the second does nothing.
	 */
	private static void onStart(Context context, final String appid,
			final String appversion) {

		if (!done || (!appkey.equals(appid))) {
			appkey = appid;
			appVersion = appversion;

			JSONObject objToSend = new JSONObject();
			JSONObject obj = MobArkAgent
					.getClientInfoJO(context, appVersion);
			try {
				objToSend.put("clientinfo", obj);
			} catch (Exception e) {
				Utils.printLog("e", "MobArkAgent", "client information exception");
			}
			// Started directly rather than posted, so client info does not wait behind queued
			// records.
			new WriteFile(context, objToSend).start();

			// Started right after the writer; nothing orders the read after the write.
			new ReadFile(context).start();
			done = true;
		}

	}

	/**
	 * Reading and uploading for every listed app id happen on ReadAllFile's own thread.
	 */
	public static void uploadAllData(Context context,
			ArrayList<String> allAppid) {

		new ReadAllFile(context, allAppid).start();
	}

	//called in onPause()
	public static void onPause(final Context context) {
		
		// The end time is taken when the runnable runs, not when onPause was called. Because the
		// resume runnable was queued earlier on the same looper, start_millis is already set when
		// this runs.
		Runnable postOnPauseRunnable = new Runnable() {
			@Override
			public void run() {
				 end_millis = Utils.getTime_Long();
				JSONObject obj = getRunInfoJObj(context);
				JSONArray array = new JSONArray();
				array.put(obj);
				JSONObject objToSend = new JSONObject();
				try {
					objToSend.put("normallog", array);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted rather than run inline, so the write runs after any runnables already
				// queued.
				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postOnPauseRunnable);

	}

	/**
	 * Builds the same run record as onPause(Context); the screen name in it is the one last stored
	 * by a resume or event call.
	 */
	public static void onPause(final Context context, final String htmlpageId) {

		Runnable postOnPauseRunnable = new Runnable() {
			@Override
			public void run() {
				end_millis = Utils.getTime_Long();
				JSONObject obj = getRunInfoJObj(context);
				JSONArray array = new JSONArray();
				array.put(obj);
				JSONObject objToSend = new JSONObject();
				try {
					objToSend.put("normallog", array);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postOnPauseRunnable);

	}

	//called in onResume()
	public static void onResume(final Context context) {

		// Passes the stored key back, so this writes client info only when nothing has done so
		// yet, even if appkey is still empty.
		onStart(context, appkey, appVersion);
		
		Runnable postOnResumeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				activities = Utils.getActivityName(context);

				try {
					// The session id is created on the first resume that sees it null.
					if (session_id == null) {
						session_id = Utils.generateSeesion(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				 // The start time is taken last, after the screen name and session are in place.
				 start_millis = Utils.getTime_Long();
			}
		};

		handler.post(postOnResumeInfoRunnable);

	}

	/**
	 * Same as onResume(Context), except that the caller-supplied page id replaces the screen name.
	 */
	public static void onResume(final Context context, final String htmlpageId) {
		
		onStart(context, appkey, appVersion);

		Runnable postOnResumeInfoRunnable = new Runnable() {
			@Override
			public void run() {
				activities = htmlpageId;

				try {
					if (session_id == null) {
						session_id = Utils.generateSeesion(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				start_millis = Utils.getTime_Long();
			}
		};

		handler.post(postOnResumeInfoRunnable);

	}

	public static void onEvent(final Context context, final String eventid) {

		Runnable postEventRunnable = new Runnable() {
			@Override
			public void run() {
				long eventTime = Utils.getTime_Long();
				activities = Utils.getActivityName(context);
				// Events without a label get an empty eventlable value.
				JSONObject obj = getSelfDefineJObj(eventid, "", eventTime);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try {
					objToSend.put("customlog", array);
				} catch (Exception e) {
					Utils.printLog("e", "MobArkAgent", "onEvent exception");
				}

				// Queued after the current runnable, like the pause records.
				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postEventRunnable);

	}

	/**
	 * Same as onEvent(Context, String), but the screen name is the given page id.
	 */
	public static void onEventEx(final Context context,
			final String htmlpageId, final String eventid) {

		Runnable postEventRunnable = new Runnable() {
			@Override
			public void run() {
				long eventTime = Utils.getTime_Long();
				activities = htmlpageId;
				JSONObject obj = getSelfDefineJObj(eventid, "", eventTime);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try {
					objToSend.put("customlog", array);
				} catch (Exception e) {
					Utils.printLog("e", "MobArkAgent", "onEvent exception");
				}

				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postEventRunnable);

	}

	public static void onEvent(final Context context, final String eventid,
			final String label) {
		Runnable postEventRunnable = new Runnable() {
			@Override
			public void run() {
				long eventTime = Utils.getTime_Long();
				activities = Utils.getActivityName(context);
				JSONObject obj = getSelfDefineJObj(eventid, label, eventTime);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try {
					objToSend.put("customlog", array);
				} catch (Exception e) {
					Utils.printLog("e", "MobArkAgent", "onEvent exception");
				}

				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postEventRunnable);

	}

	/**
	 * Labelled event recorded under an explicit page id, not the current activity name.
	 */
	public static void onEvent(final Context context,
			final String htmlpageId, final String eventid, final String lable) {

		Runnable postEventRunnable = new Runnable() {
			@Override
			public void run() {
				long eventTime = Utils.getTime_Long();
				activities = htmlpageId;
				JSONObject obj = getSelfDefineJObj(eventid, lable, eventTime);
				JSONArray array = new JSONArray();
				JSONObject objToSend = new JSONObject();
				array.put(obj);
				try {
					objToSend.put("customlog", array);
				} catch (Exception e) {
					Utils.printLog("e", "MobArkAgent", "onEvent exception");
				}

				handler.post(new WriteFile(context, objToSend));
			}
		};

		handler.post(postEventRunnable);

	}

	/**
	 * Installs the crash handler before onStart, so a crash raised from onStart is already caught
	 * by it. The local name handler hides the static Handler only inside this method.
	 */
	public static void onError(Context context, String appid, String appversion) {
		CrashProcess handler = CrashProcess.getInstance();
		handler.init(context);
		Thread.setDefaultUncaughtExceptionHandler(handler);
		
		onStart(context, appid, appversion);
	}

	
	public static void setDebugMode(Boolean debugMode) {
		UaaConstants.debugMode = debugMode;
	}

	/**
	 * A base S becomes S plus "/uaaup". Null or empty input leaves the earlier URL unchanged.
	 */
	public static void setReportUrl(String serverurl) {
		if ((serverurl != null && !serverurl.equals("")))
		{
			 UaaConstants.Url = serverurl + "/uaaup";
		}

	}
	
	/**
	 * An empty URL is reported as null, so callers only need to check for null.
	 */
	public static String getReportUrl() {
		if (UaaConstants.Url != null && !UaaConstants.Url.equals(""))
		{
			return UaaConstants.Url;
		} else
		{
			return null;
		}
	}
	
	public static void setReportPolicy(String value) {
	}

	/**
	 * A null session id or screen name drops that key from the record.
	 */
	private static JSONObject getRunInfoJObj(Context context) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("startmillis", start_millis);
			obj.put("endmillis", end_millis);
			obj.put("activity", activities);
			obj.put("sessionid", session_id);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}



	/**
	 * Besides building the object, caches deviceID, sdkVersion and curVersion in statics that
	 * getLogInfoJObj reads later. getGPRSconut is called twice, with "" for the gprs field and
	 * "WIFI" for the wifi field.
	 */
	private static JSONObject getClientInfoJO(Context context,
			String appversion) {

		deviceID = Utils.getDeviceID(context);
		sdkVersion = Utils.getOsVersion(context);
		String mcc = Utils.getMCC(context);
		String mnc = Utils.getMNC(context);
		String NetworkType = Utils.getNetworkType(context);
		String clientgprsflow = Utils.getGPRSconut(context,"");
		String clientwififlow = Utils.getGPRSconut(context,"WIFI");
		Long lastAppstartmillis = MobArkAgent.lastTimeAppstartmillis;
		curVersion = Utils.getCurVersion(context);

		JSONObject obj = new JSONObject();

		try {

			obj.put("requestsource", "exmobi");
			obj.put("ecid", ecid);
			obj.put("sdkversion", sdkVersion);
			obj.put("mcc", mcc);
			obj.put("mnc", mnc);
			obj.put("appkey", appkey);
			obj.put("network", NetworkType);
			obj.put("appversion", appversion);
			obj.put("clientversion", curVersion);
			obj.put("deviceid", deviceID);
			obj.put("clientgprsflow", clientgprsflow);
			obj.put("clientwififlow", clientwififlow);
			obj.put("appstartmillis",lastAppstartmillis);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * The activity value comes from the shared field, which each event runnable sets just before
	 * calling this.
	 */
	private static JSONObject getSelfDefineJObj(String eventid,
			String eventlable, long eventTime) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("eventtime", eventTime);
			obj.put("eventid", eventid);
			obj.put("activity", activities);
			obj.put("eventlable", eventlable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Device id and version come from the values getClientInfoJO cached, so they are null until
	 * onStart has built client info.
	 */
	private static JSONObject getLogInfoJObj(String logTime, String logMsg) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("appkey", appkey);
			obj.put("logTime", logTime);
			obj.put("activity", activities);
			obj.put("logmsg", logMsg);
			obj.put("appversion", curVersion);
			obj.put("deviceid", deviceID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	/**
	 * Only client info built after this call carries the new value.
	 */
	public static void setEcid(String ecid) {
		MobArkAgent.ecid = ecid;
	}

	public static void setHardwareAccelerated(Activity activity) {
		// The flag is set only when the SDK level is above 10; on older systems the method does
		// nothing.
		if (Build.VERSION.SDK_INT > 10) {
			// FLAG_HARDWARE_ACCELERATED
			activity.getWindow().setFlags(16777216, 16777216);
		}
	}

	public static void setSystemBarColor(int color, Activity activity,
			boolean isPad) {
		// Below API 19 the window is left untouched.
		if (Build.VERSION.SDK_INT >= 19) {
			// translucent status bar and translucent navigation bar
			activity.getWindow().addFlags(67108864);
			activity.getWindow().addFlags(134217728);
			
			// The tint manager is created after the translucency flags are added, then colours the
			// status bar and the navigation bar with the same colour.
			SystemBarTintManager tintManager = new SystemBarTintManager(activity,isPad);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setStatusBarTintColor(color);
			tintManager.setNavigationBarTintColor(color);
			
		}
	}

}
