/*
 * Turns script requests into custom alarms and manages their removal. addAlarm parses a JSON
 * request, splits the start time into calendar fields, builds a CustomAlerm and hands it to
 * CustomAlarmReceiver, then returns a JSON result. Lookups and removals are also passed to the
 * receiver. A static map from alarm id to notification id lets removeAlarm and removeAlarms cancel
 * notifications already on screen before the receiver deletes the alarms. Callers reach the class
 * through a lazily created singleton, which keeps the NotificationManager from the first context
 * it is given.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;

public class CustomAlermNotify {

	/*
	 * 键的类型是notifId
	 * int
	 */
	private static Map<String, Integer> map = new HashMap<String, Integer>();
	private NotificationManager notificationManager;
	public static CustomAlermNotify mInstance = null;

	/**
	 * Putting the same notifyId again replaces the earlier notification id, so only the latest one
	 * can be cancelled through the map.
	 */
	public static void addToMap(String notifyId, int id) {
		map.put(notifyId, id);
	}

	public CustomAlermNotify(Context mContext) {
		this.notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Creates the instance on the first call only, and later contexts are ignored.
	 */
	public static CustomAlermNotify getInstance(Context mContext) {
		if (mInstance == null)
			mInstance = new CustomAlermNotify(mContext);
		return mInstance;
	}

	/**
	 * Each field is read on its own, so a missing field keeps its default: time 0, circle "once",
	 * an empty message, the app name as title, and vibrate 0. An empty or unparsable parm skips
	 * all of this and returns {"code":-1,"id":""}.
	 */
	public String addAlarm(String parm,Context context) {
		int code = -1;
		String nId = "";
		if(parm.length()>0){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(parm);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if(jsonObj!=null){
		long startTime = 0;
		try {
			startTime = jsonObj.getLong("time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String circle = "once";
		try {
			circle = jsonObj.getString("circle");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String message = "";
		try {
			message = jsonObj.getString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String title = getAppName(context);
		try {
			title = jsonObj.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		int vibrate = 0;
		try {
			vibrate = jsonObj.getInt("vibrate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

		try {
			Calendar c = Calendar.getInstance();
			// The alarm id is the current time in milliseconds, taken before the calendar is moved
			// to the start time.
			nId = String.valueOf(c.getTimeInMillis());
			c.setTimeInMillis(startTime);
			
			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);
			int month = c.get(Calendar.MONTH);
			int day_of_month = c.get(Calendar.DAY_OF_MONTH);
			int day_of_week = c.get(Calendar.DAY_OF_WEEK);
			c.get(Calendar.DAY_OF_YEAR);
			int second = c.get(Calendar.SECOND);
			int millisecond = c.get(Calendar.MILLISECOND);
			int year = c.get(Calendar.YEAR);
			
			CustomAlerm alerm = new CustomAlerm();
			alerm.title = title;
			alerm.message = message;
			alerm.alermId = nId;
			alerm.minute = m;
			alerm.second = second;
			alerm.millisecond = millisecond;
			alerm.hour  = h;
			alerm.month = month;
			alerm.time = startTime;
			alerm.day_of_month = day_of_month;
			alerm.day_of_week = day_of_week;	
			alerm.year = year;
			alerm.circle = circle;
			alerm.vibrate = vibrate;
			
		

			boolean res = CustomAlarmReceiver.addAlerm(context, alerm);
			// code becomes 0 only when the receiver accepts the alarm. Any exception while
			// building the alarm leaves it at -1.
			if(res){
				code = 0;
			}
		} catch (Exception e) {
			code = -1;
			e.printStackTrace();
		}
		}
		}
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("id", nId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getAlarm(String id,Context context){
		return CustomAlarmReceiver.getAlerm(id,context);	
	}
	public NativeArray getAlerms(Context context,HtmlPage page_){
		return CustomAlarmReceiver.getAlerms(context,page_);
	}
	/**
	 * Cancels the notification only if its id was recorded in the map. The receiver is asked to
	 * remove the alarm either way, and its result is returned.
	 */
	public boolean removeAlarm(String nId,Context context) {
		if (this.notificationManager != null && map != null) {
			if (map.containsKey(nId)) {
				int id = map.get(nId);
				this.notificationManager.cancel(id);
				map.remove(nId);
			}
		}
		return CustomAlarmReceiver.removeAlarm(nId, context);
	}
	
	/**
	 * Cancels every recorded notification and empties the map, then has the receiver drop all
	 * alarms.
	 */
	public boolean removeAlarms(Context context) {
		if (this.notificationManager != null && map != null) {
			if(map.size()>0){
			Collection col = map.entrySet();
			Iterator it = col.iterator();
			while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int action = (Integer) entry.getValue();
			this.notificationManager.cancel(action);
			}
			map.clear();
			}
		}
		return CustomAlarmReceiver.removeAlarms(context);
	}

	/**
	 * Reads the label from the package manager and falls back to a string resource if that fails.
	 */
	public String getAppName(Context context) {
		String s = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context
					.getPackageName(), 0);
			s = info.loadLabel(pm).toString();

		} catch (Exception e) {
			e.printStackTrace();
			s = context.getString(Utils.getResourcesIdentifier(context,"R.string.exmobi_app_name"));
		}
		return s;

	}



	/**
	 * Forgets the recorded notification ids without cancelling them, and always returns false.
	 */
	protected boolean clean() {
		if (map != null) {
			map.clear();
		}

		return false;
	}
	
	
}
