/*
 * Static methods keep each custom alarm as JSON text in shared preferences, keyed by its id, and
 * arm one AlarmManager broadcast per id. Each broadcast comes back to this receiver with the id
 * carried in a data URI. setAlarm both stores the alarm and arms it, so the stored next is the
 * time that was armed. onReceive reads a firing back from the store, so an alarm removed in the
 * meantime posts nothing. addNextAlerm re-arms an alarm from its stored next.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;

/**
 * Keeps the custom alarms (shared preferences "exmobi_custom_alarms": the JSON text
 * {id, title, message, circle, time, vibrate, next} of each, by its id, next being the time it is
 * set for) and sets that time in the AlarmManager. When one fires, it posts the alarm's
 * notification, which removes a "once" alarm and sets the next time of the others.
 */
public class CustomAlarmReceiver extends BroadcastReceiver {
	/**
	 * Each key of this preferences file is an alarm id, and each value is the JSON text that
	 * setAlarm writes.
	 */
	private static final String STORE = "exmobi_custom_alarms";
	/**
	 * The calendar field and count that each mode (CustomAlerm.getMode) steps by.
	 */
	private static final int[] FIELDS = { 0, Calendar.DAY_OF_MONTH, Calendar.DAY_OF_MONTH,
			Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR };
	/**
	 * Index 0 is never used, since getMode returns 1 to 6. Mode 6 (once) lies past the end of both
	 * arrays, which stops setAlarm's loop before it steps. Week steps 7 days, and workday steps
	 * one day at a time so that each day can be checked.
	 */
	private static final int[] STEPS = { 0, 1, 1, 7, 1, 1 };

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id comes back as the URI's scheme-specific part, because pending builds the URI
		// alarm:id.
		Uri data = intent.getData();
		// load returns null for a removed or unreadable alarm, so a firing that outlives
		// removeAlarm posts nothing.
		CustomAlerm alerm = load(context, data == null ? null : data.getSchemeSpecificPart());
		if (alerm != null) {
			// Comparing mId before and after the call tells whether notification posted a new
			// notification; the id is mapped only in that case.
			int last = CustomAlermNotification.mId;
			CustomAlermNotification.notification(context, alerm);
			if (CustomAlermNotification.mId != last) {
				// lets removeAlarm cancel the notification
				CustomAlermNotify.addToMap(alerm.alermId, CustomAlermNotification.mId);
			}
		}
	}

	/**
	 * Keeps the alarm and sets its first time: its time, or for a circle the first time from now
	 * on.
	 */
	public static boolean addAlerm(Context context, CustomAlerm alerm) {
		alerm.dateMode = alerm.getMode();
		// Subtracting 1 ms keeps a time exactly equal to now, since setAlarm steps only past times
		// at or before after. A once alarm keeps its time as given, even if that time has passed.
		return setAlarm(context, alerm, System.currentTimeMillis() - 1);
	}

	/**
	 * Sets the alarm's next time after now and after the time it was set for.
	 */
	public static void addNextAlerm(Context context, CustomAlerm alerm) {
		long last = 0;
		try {
			// A missing alarm makes getAlerm return null and the JSONObject throw, and a missing
			// next field throws too; in both cases last stays 0.
			last = new JSONObject(getAlerm(alerm.alermId, context)).getLong("next");
		} catch (Exception e) {
			// not kept: after now
		}
		// Taking the later of now and the stored next means the time that just fired is never
		// armed again. For example, with next at 9:00 on a weekly circle, a call at 8:59:59 still
		// passes 9:00, so the alarm lands on the following week.
		setAlarm(context, alerm, Math.max(System.currentTimeMillis(), last));
	}

	/**
	 * @return the alarm's JSON text, or null when there is no such alarm
	 */
	public static String getAlerm(String id, Context context) {
		// A null id returns null without touching the store.
		return id == null ? null : store(context).getString(id, null);
	}

	/**
	 * @return the alarms, each as an object like getAlerm's text, for the page's script
	 */
	public static NativeArray getAlerms(Context context, HtmlPage page) {
		ArrayList<NativeJson> alarms = new ArrayList<NativeJson>();
		// String.valueOf turns each stored value into text without a cast, so a non-string entry
		// cannot fail the loop.
		for (Object json : store(context).getAll().values()) {
			alarms.add(new NativeJson(String.valueOf(json)));
		}
		return new NativeArray(alarms);
	}

	/**
	 * Cancels the alarm and forgets it.
	 *
	 * @return false when there was no such alarm
	 */
	public static boolean removeAlarm(String id, Context context) {
		// An unknown id is neither cancelled nor removed.
		if (getAlerm(id, context) == null) {
			return false;
		}
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending(context, id));
		store(context).edit().remove(id).commit();
		return true;
	}

	/**
	 * Same as removeAlarm with the arguments swapped and the result dropped.
	 */
	public static void removeAlerm(Context context, String id) {
		removeAlarm(id, context);
	}

	public static boolean removeAlarms(Context context) {
		// Iterates a copy of the ids so the edits made by each removal do not touch the collection
		// being walked. Each id goes through removeAlarm, so its broadcast is cancelled too; the
		// method returns true in every case.
		for (String id : new ArrayList<String>(store(context).getAll().keySet())) {
			removeAlarm(id, context);
		}
		return true;
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}

	private static CustomAlerm load(Context context, String id) {
		try {
			// A null text, or any missing or mistyped field, throws and yields null.
			JSONObject json = new JSONObject(getAlerm(id, context));
			CustomAlerm alerm = new CustomAlerm();
			alerm.alermId = id;
			alerm.title = json.getString("title");
			alerm.message = json.getString("message");
			alerm.circle = json.getString("circle");
			alerm.time = json.getLong("time");
			alerm.vibrate = json.getInt("vibrate");
			alerm.dateMode = alerm.getMode();
			return alerm;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Keeps the alarm with the time it is set for ("next") and sets it in the AlarmManager: at
	 * its time for "once"; else at the first time after the given one of its time stepped by its
	 * circle, on a weekday for "workday".
	 */
	private static boolean setAlarm(Context context, CustomAlerm alerm, long after) {
		int mode = alerm.getMode();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alerm.time);
		// Each try recomputes from the original time plus k steps instead of adding to the last
		// try. A month circle from Jan 31 therefore goes Feb 28 (or 29), Mar 31, Apr 30, and does
		// not settle on the 28th. The loop stops at the first candidate later than after, which
		// for workday must also pass workdayNotification.
		for (int k = 1; mode < FIELDS.length && (c.getTimeInMillis() <= after
				|| mode == 2 && !CustomAlermNotification.workdayNotification(c.getTime())); k++) {
			c.setTimeInMillis(alerm.time);
			c.add(FIELDS[mode], k * STEPS[mode]);
		}
		try {
			JSONObject json = new JSONObject();
			// time stays the original, the base of every step, while next records the candidate
			// armed below so that addNextAlerm can step past it.
			json.put("id", alerm.alermId).put("title", alerm.title).put("message", alerm.message)
					.put("circle", alerm.circle).put("time", alerm.time).put("vibrate", alerm.vibrate)
					.put("next", c.getTimeInMillis());
			// Writing under an existing id replaces that alarm. The set below then replaces its
			// armed broadcast, because the PendingIntent is equal.
			store(context).edit().putString(alerm.alermId, json.toString()).commit();
		} catch (Exception e) {
			Log.e("CustomAlarmReceiver", "setAlarm " + e);
			// On a failed store the AlarmManager is left untouched.
			return false;
		}
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				c.getTimeInMillis(), pending(context, alerm.alermId));
		return true;
	}

	private static PendingIntent pending(Context context, String id) {
		// Every alarm uses request code 0 and is told apart by the data URI, which takes part in
		// intent equality. Each id therefore has its own PendingIntent, and FLAG_UPDATE_CURRENT
		// refreshes only that id's.
		Intent intent = new Intent(context, CustomAlarmReceiver.class).setData(Uri.fromParts("alarm", id, null));
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
