/*
 * Drives custom alarms added through CustomAlermNotify on the engines page, with Robolectric's
 * AlarmManager and NotificationManager shadows recording what is scheduled and posted. Each test
 * gets a fresh singleton bound to a freshly opened page, adds alarms as JSON through add, and
 * reads the earliest trigger time through nextAlarm. Idling the main looper past a trigger time
 * fires the alarm into its receiver; the tests then check the notification it posts and the time
 * it schedules next.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.export.customalerm.CustomAlermNotify;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Custom alarms added from a page and set in the AlarmManager; Robolectric's clock fires them into
 * the receiver, which posts the notification and sets the next time.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomAlarmTest {
	/**
	 * One hour in milliseconds. Alarms are set an hour ahead, so idling for two hours fires each
	 * of them once.
	 */
	private static final long HOUR = Duration.ofHours(1).toMillis();
	private GaeaAndroid activity_;
	private CustomAlermNotify alarms_;
	private ShadowAlarmManager alarmManager_;
	private ShadowNotificationManager notifications_;

	@Before
	public void openPage() throws Exception {
		// the AlarmManager's clock starts at the wall clock's time
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Auto-scheduling makes the shadow fire alarms as the main looper's clock passes their
		// times.
		ShadowAlarmManager.setAutoSchedule(true);
		activity_ = EnginePage.open();
		// The singleton is cleared so that an instance made with an earlier test's activity is not
		// reused.
		CustomAlermNotify.mInstance = null;
		alarms_ = CustomAlermNotify.getInstance(activity_);
		alarmManager_ = shadowOf((AlarmManager) activity_.getSystemService(Context.ALARM_SERVICE));
		notifications_ = shadowOf((NotificationManager) activity_.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void closeAll() {
		Screens.closeAll();
	}

	/**
	 * addAlarm answers with a JSON string: code 0 means the alarm was accepted, and id names it
	 * for getAlarm and removeAlarm.
	 */
	private String add(String json) throws Exception {
		JSONObject answer = new JSONObject(alarms_.addAlarm(json, activity_));
		assertEquals(0, answer.getInt("code"));
		return answer.getString("id");
	}

	private long nextAlarm() {
		// Gives the trigger time of the earliest scheduled alarm. peekNextScheduledAlarm gives
		// null when nothing is scheduled, so call this only while an alarm is set.
		return alarmManager_.peekNextScheduledAlarm().getTriggerAtMs();
	}

	@Test
	public void alarmsAreAddedListedAndRemoved() throws Exception {
		long time = System.currentTimeMillis() + HOUR;
		String id = add("{\"time\":" + time + ",\"message\":\"Call\"}");
		assertEquals(time, nextAlarm());
		// With only time and message given, the stored alarm carries the default title, circle
		// once, vibrate 0 and next equal to time. The keys must come out in this order, because
		// the whole string is compared.
		assertEquals(new JSONObject().put("id", id).put("title", "ExMobi").put("message", "Call").put("circle", "once")
				.put("time", time).put("vibrate", 0).put("next", time).toString(), alarms_.getAlarm(id, activity_));
		// page script reads the list and its alarms as script values
		assertEquals("1 Call", Screens.page().js_.callJSFunction("var a = E.customalerm.CustomAlermNotify.getInstance(activity)"
				+ ".getAlerms(activity, page()); a.length + ' ' + a[0].message"));

		// Removing an alarm returns true and also cancels its scheduled alarm.
		assertTrue(alarms_.removeAlarm(id, activity_));
		assertNull(alarms_.getAlarm(id, activity_));
		assertTrue(alarmManager_.getScheduledAlarms().isEmpty());

		add("{\"time\":" + time + ",\"circle\":\"day\"}");
		assertTrue(alarms_.removeAlarms(activity_));
		// getAlerms with a null page still returns the list, which is now empty.
		assertEquals(0, alarms_.getAlerms(activity_, null).getLength());
		assertTrue(alarmManager_.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aDailyAlarmFiresIntoTheReceiverWhichNotifiesAndSetsTheNextDay() throws Exception {
		long time = System.currentTimeMillis() + HOUR;
		String id = add("{\"time\":" + time + ",\"circle\":\"day\",\"title\":\"Team\",\"message\":\"Stand-up\",\"vibrate\":1}");
		// Idling two hours moves the clock past the alarm set an hour ahead, so the alarm fires
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));

		Notification posted = notifications_.getAllNotifications().get(0);
		assertEquals("Team", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Stand-up", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// vibrate 1 adds the vibrate default to the sound default.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, posted.defaults);
		// The next time is one calendar day after the first, built with Calendar so that a day is
		// not assumed to be exactly 24 hours.
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(time);
		next.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(next.getTimeInMillis(), nextAlarm());

		// removing the alarm takes its notification too
		alarms_.removeAlarm(id, activity_);
		assertEquals(0, notifications_.size());
		assertTrue(alarmManager_.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aOnceAlarmIsForgottenWhenItHasFired() throws Exception {
		String id = add("{\"time\":" + (System.currentTimeMillis() + HOUR) + "}");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		// The once alarm posts its notification and is then dropped from both the store and the
		// AlarmManager.
		assertEquals(1, notifications_.size());
		assertNull(alarms_.getAlarm(id, activity_));
		assertTrue(alarmManager_.getScheduledAlarms().isEmpty());
	}

	@Test
	public void aWorkdayAlarmSkipsTheWeekendAndAPastDailyOneStartsFromNow() throws Exception {
		// Starting the search from tomorrow finds the first Saturday after today, so if today is a
		// Saturday the alarm lands a week later. The time of day stays the current one.
		Calendar saturday = Calendar.getInstance();
		saturday.add(Calendar.DAY_OF_MONTH, 1);
		while (saturday.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
			saturday.add(Calendar.DAY_OF_MONTH, 1);
		}
		add("{\"time\":" + saturday.getTimeInMillis() + ",\"circle\":\"workday\"}");
		// The workday alarm is expected two days later, on Monday, at the same time of day.
		saturday.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(saturday.getTimeInMillis(), nextAlarm());
		alarms_.removeAlarms(activity_);

		long now = System.currentTimeMillis();
		// The alarm's time is three days back plus an hour. A daily alarm whose time has passed is
		// expected at its next time of day ahead, here now + 1 hour, within 1000 ms.
		add("{\"time\":" + (now - Duration.ofDays(3).toMillis() + HOUR) + ",\"circle\":\"day\"}");
		assertEquals(now + HOUR, nextAlarm(), 1000);
	}
}
