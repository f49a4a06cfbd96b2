/*
 * Every js test opens its page through open(), reads script values through eval(), and uses
 * settle() when the page's work runs off the UI thread. The functions share Screens' notion of the
 * current page, so eval always targets the page that was opened or navigated to last.
 */
package com.welmerex.gaea.client.html.js;

import static org.robolectric.Shadows.shadowOf;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;

/**
 * Opens a page of the sample app the way the client does: installs the app, starts the client,
 * taps the app on the desktop, then follows a link from its start page to the page.
 */
final class SamplePage {

	static GaeaAndroid open(String page) throws Exception {
		GaeaAndroid activity = Screens.openSample().get();
		// Drains the activity-for-result starts that the desktop queued while opening, so a test's
		// later getNextStartedActivityForResult sees only the page's own starts.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the desktop's starts
		}
		Screens.openPage(activity, page);
		Screens.idle();
		return activity;
	}

	/**
	 * @return the value of the script expression on the open page
	 */
	static Object eval(String script) {
		// callJSFunction evaluates the string as an expression, so a test can read variables as
		// well as call functions.
		return Screens.page().js_.callJSFunction(script);
	}

	/**
	 * Waits for module 3's work and runs what it posted to the UI thread.
	 */
	static void settle() throws InterruptedException {
		// Fifty rounds of 20 ms come to about one second of real time, and the UI queue is idled
		// after each one.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			Screens.idle();
		}
	}
}
