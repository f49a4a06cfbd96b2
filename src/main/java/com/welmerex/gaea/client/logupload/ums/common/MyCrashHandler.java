/*
 * Serves as a thread's uncaught-exception handler for crash reports. When a throwable arrives, it
 * records the stack text and the current activity name, builds a JSON report of device, network,
 * application, settings and storage details, logs it, and passes it to UmsAgent.saveInfoToFile
 * under the key "errorInfo". The one shared instance comes from getInstance. init must supply a
 * Context before any exception arrives, because the handler and the report builder use that
 * context for every system service lookup. The stacktrace and activities fields are set in
 * uncaughtException before getErrorInfoJSONString reads them.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.RunningAppInfo;
import com.welmerex.gaea.client.util.Utils;
import com.google.gson.JsonObject;

import java.util.List;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily by getInstance, which is synchronized so that concurrent first calls still
	 * yield a single instance.
	 */
	private static MyCrashHandler myCrashHandler;
	private Context context;
	private String stacktrace;
	private String activities;

	/**
	 * Kept private so that instances can only come from getInstance.
	 */
	private MyCrashHandler() {

	}

	public static synchronized MyCrashHandler getInstance() {
		if (null != myCrashHandler) {
			return myCrashHandler;
		} else {
			return myCrashHandler = new MyCrashHandler();
		}
	}

	/**
	 * Stores the context for later use, so it must be called before the handler can run.
	 */
	public void init(Context content) {
		this.context = content;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		// A null throwable records the placeholder text "error" in place of a trace, so the report
		// still carries an errorlog value.
		if (throwable == null) {
			stacktrace = "error";
		} else {
			CommonUtil.printLog(
					"uncaughtException",
					(throwable.getMessage() == null) ? "message = null"
							: throwable.getMessage());
			stacktrace = getErrorInfo(throwable);
		}
		// Both fields are assigned before the report is built, because getErrorInfoJSONString
		// reads them into errorlog and activity.
		activities = CommonUtil.getActivityName(context);
		JsonObject object = getErrorInfoJSONString(context);
		
		CommonUtil.printLog("UmsAgent", object.toString());
		// "errorInfo" is the key that SaveInfo collects into an array when it merges reports into
		// its log file.
		UmsAgent.saveInfoToFile("errorInfo", object, context, true);
	}

	private JsonObject getErrorInfoJSONString(Context context) {
		TelephonyManager tm = (TelephonyManager) (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(displaysMetrics);
		JsonObject message = new JsonObject();
		
		// Any exception here is printed, the error log and activity are added if still missing,
		// and the object is returned with the fields added so far, so a partial report is still
		// saved.
		try {
			Build build = new Build();
			message.addProperty("esn", Global.getGlobal().imei_);
			message.addProperty("imsi", tm.getSubscriberId());
			message.addProperty("hsetname", Build.MANUFACTURER);
			message.addProperty("hsetmodel", Build.PRODUCT);
			message.addProperty("wifimac", wifiManager.getConnectionInfo()
					.getMacAddress());
			message.addProperty("ostype", "android");

			// ispad is 1 when the global device type equals "pad", and 0 otherwise.
			if (Global.getGlobal().getDeviceType().equals("pad"))
				message.addProperty("ispad", 1);
			else
				message.addProperty("ispad", 0);

			message
					.addProperty("osversion", CommonUtil.getOsVersion(context));
			message.addProperty("networktype",
					CommonUtil.getNetworkType(context));

			String appid = Global.getGlobal().currentApp_;

			// A null app id, or the one reserved id (compared ignoring case), leaves all three
			// application fields empty; an id with no AppManager entry keeps the id but empties
			// name and version.
			if (appid == null
					|| appid.equalsIgnoreCase("home_exmobi@welmerex")) {
				message.addProperty("applicationid", "");
				message.addProperty("applicationname", "");
				message.addProperty("applicationversion", "");
			} else {

				AppDataInfo appInfo = AppManager.getInstance()
						.getAppinfoByAppId(appid);
				message.addProperty("applicationid", appid);
				if (appInfo != null) {
					message.addProperty("applicationname", appInfo.name_);
					message.addProperty("applicationversion", appInfo.version_);
				} else {
					message.addProperty("applicationname", "");
					message.addProperty("applicationversion", "");
				}
			}
			message.addProperty("clientpackage", AppConstant
					.getProjectPackage(context));
			message.addProperty("clientid", Utils.getClientID());
			message.addProperty("clientversion", CommonUtil
					.getVersion(context));

			// The file text is base64-encoded and added only when readFile returns non-null;
			// loadSetting runs first if no settings are loaded, so the later getOaSetInfo reads
			// have data.
			String path = Utils.getSysFilePath("sys", "setting.xml");// 获取setting的地址
			String xhtml = FileUtils.readFile(
					path, context);
			if (Global.getOaSetInfo() == null)
				Global.getGlobal().loadSetting(context);
			if (xhtml != null) {
				String base64Str = Utils.base64Encode(xhtml);
				message.addProperty("clientsetting", base64Str);
			}
			// An empty app id passes the check at 209 as a normal app but skips the config file
			// here.
			if (appid != null && appid.length() > 0) {
				path = Utils.getAppIdFilePath(appid, "config.xml", context);
				xhtml = FileUtils.readFile(path,
						context);
				if (Global.getOaSetInfo() == null)
					Global.getGlobal().loadSetting(context);
				if (xhtml != null) {
					message.addProperty("applicationconfig", Utils
							.base64Encode(xhtml));
				}
			}

			message.addProperty("clientip", Global.getOaSetInfo().mngIp_);

			message.addProperty("feature",
					Global.getGlobal().acceptFeature);
			message.addProperty("bcsurl", Global
					.getOaSetInfo().bcsUrl_);
			message.addProperty("bcssslurl", Global
					.getOaSetInfo().bcsSslUrl_);
			message.addProperty("pnsurl", Global
					.getOaSetInfo().pnsUrl_);
			message.addProperty("pnssslurl", Global
					.getOaSetInfo().pnsSslUrl_);
			message.addProperty("createtime", CommonUtil.getTime());
			// The stack text is stored base64-encoded; the catch block below adds the same field
			// if the failure happened before this line.
			message.addProperty("errorlog", Utils.base64Encode(stacktrace));
			message.addProperty("activity", activities);
			message.addProperty("clientid", Utils.getClientID());

			String avialsize = Utils.readSystemAvailableinternalSize();
			String totalsize = Utils.readSystemTotalinternalSize();
			String sdavailsize = Utils.readSDCardAvailableExternalSize();
			String sdtotalsize = Utils.readSDCardTotalavailableSize();
			List< RunningAppInfo> runningAppInfos = Utils
					.queryAllRunningAppInfo(context);
			// Package names are joined with ";" and no trailing separator, e.g. a, b, c gives
			// "a;b;c"; an empty list gives "".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < runningAppInfos.size(); i++) {
				RunningAppInfo info = runningAppInfos.get(i);
				sb.append(info.getPkgName());
				if (i != runningAppInfos.size() - 1) {
					sb.append(";");
				}
			}
			message.addProperty("otherapplication", sb.toString());
			message.addProperty("availableinternalsize", avialsize);
			message.addProperty("totalinternalsize", totalsize);
			message.addProperty("availableexternalsize", sdavailsize);
			message.addProperty("totalavailablesize", sdtotalsize);
			message.addProperty("isroot",(Utils.isRootSystem() == true) ? 1
					: 0 );
		} catch (Exception e) {
			e.printStackTrace();
			// The has check keeps errorlog and activity from being added twice when the exception
			// came after they were set.
			if (!message.has("errorlog")) {
				message.addProperty("errorlog", Utils.base64Encode(stacktrace));
				message.addProperty("activity", activities);
			}
		}
		return message;
	}

	/**
	 * Prints the trace, then builds the message (the text "null" when absent), a newline and tab,
	 * then each frame's text with no separator between frames. For example, message "boom" with
	 * two frames gives "boom\n\tA.f(A.java:1)B.g(B.java:2)". Only this throwable's own frames are
	 * included.
	 */
	private String getErrorInfo(Throwable throwable) {
		throwable.printStackTrace();
		StackTraceElement[] elem = throwable.getStackTrace();
		String msg = throwable.getMessage();
		StringBuffer sb = new StringBuffer();
		sb.append(msg).append("\n\t");
		for (int i = 0; i < elem.length; i++) {
			sb.append(elem[i].toString());
		}
		return sb.toString();

	}

}
