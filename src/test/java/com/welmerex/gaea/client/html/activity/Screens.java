package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's way through the client's screens: the launcher started as the device starts it,
 * each screen that a screen starts, taps by view id name.
 */
public final class Screens {

	/**
	 * Starts the launcher and follows it to the desktop that it opens.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> desktop) {
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		return Robolectric.buildActivity(desktop, started(welcome, desktop)).setup();
	}

	/**
	 * @return the screen of this class that the activity started last, started
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	public static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static View view(Activity a, String id) {
		return a.findViewById(Utils.getResourcesIdentifier(a, "R.id." + id));
	}

	public static String text(Activity a, String id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, String id) {
		return ((TextView) v.findViewById(Utils.getResourcesIdentifier(v.getContext(), "R.id." + id))).getText().toString();
	}

	/**
	 * @return the list's row at the position, as the list shows it
	 */
	public static View row(Activity a, String list, int position) {
		AbsListView v = (AbsListView) view(a, list);
		return v.getAdapter().getView(position, null, v);
	}

	/**
	 * Taps OK on the dialog on top (AlertCustomDialog).
	 */
	public static void ok() {
		ShadowDialog.getLatestDialog().findViewById(Utils.getResourcesIdentifier(
				ShadowDialog.getLatestDialog().getContext(), "R.id.exmobi_alert_ok")).performClick();
	}

	/**
	 * Runs the UI thread until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
