/*
 * Helpers that take the client's screens the way a user reaches them. Each screen is built from
 * the Intent the previous screen really started, so a wrong target fails the started() check.
 * Views and texts are found by resource id name at run time, which lets tests in other packages
 * share them. The sample helpers chain in order: installSample copies files, tapSample launches
 * and taps the desktop grid, and openSample builds the page activity and drains the UI thread.
 * windows, page and closeAll reach the page windows through module 0 of the event manager.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's way through the client's screens: the launcher started as the device starts it,
 * each screen that a screen starts, taps by view id name, the sample app (test resources
 * apps/sample) installed and opened from the desktop.
 */
public final class Screens {

	/**
	 * Starts the launcher and follows it to the desktop that it opens.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> desktop) {
		// The welcome activity is fully set up so that its own start logic picks the next screen.
		// started() then checks that this screen is the requested desktop class.
		Activity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		return Robolectric.buildActivity(desktop, started(welcome, desktop)).setup();
	}

	/**
	 * @return the screen of this class that the activity started last, started
	 */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/**
	 * Takes the next Intent from the activity's started queue, so each call consumes one. A
	 * different component class fails the assertion, and an empty queue fails on the null Intent.
	 */
	public static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static View view(Activity a, String id) {
		// Resolves the id from its name with the "R.id." prefix, e.g. "exmobi_setting" becomes
		// "R.id.exmobi_setting".
		return a.findViewById(Utils.getResourcesIdentifier(a, "R.id." + id));
	}

	public static String text(Activity a, String id) {
		// Searches from the decor view, so any view in the window is found, not only the content.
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
		// Asks the adapter for a new row view with no view to recycle, so the row exists even if
		// the list has not laid it out.
		return v.getAdapter().getView(position, null, v);
	}

	/**
	 * Taps OK on the dialog on top (AlertCustomDialog).
	 */
	public static void ok() {
		// The latest dialog is read twice: once for its context to resolve the id, once to find
		// the button.
		ShadowDialog.getLatestDialog().findViewById(Utils.getResourcesIdentifier(
				ShadowDialog.getLatestDialog().getContext(), "R.id.exmobi_alert_ok")).performClick();
	}

	/**
	 * Runs the UI thread until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each pass, so one that already holds returns without
		// idling. Otherwise each pass asserts the deadline, drains the main looper and sleeps 20
		// ms.
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	/**
	 * Copies the sample app into the client's apps folder, as an install leaves it; a file that is
	 * there already stays.
	 *
	 * @return the app's folder
	 */
	public static Path installSample() throws Exception {
		// The source folder is the parent of config.xml on the test class path.
		Path from = Paths.get(Screens.class.getResource("/apps/sample/config.xml").toURI()).getParent();
		Path to = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample").toPath();
		Files.createDirectories(to.getParent());
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk gives the root first and each folder before its contents, so directories
			// exist before their files are copied. The root relativizes to an empty path and maps
			// onto the target folder itself.
			for (Path p : (Iterable<Path>) paths::iterator) {
				if (!Files.exists(to.resolve(from.relativize(p).toString()))) {
					Files.copy(p, to.resolve(from.relativize(p).toString()));
				}
			}
		}
		return to;
	}

	/**
	 * Installs the sample app, starts the launcher and taps the app in the desktop grid.
	 *
	 * @return the desktop, which has started the app's page activity
	 */
	public static Activity tapSample() throws Exception {
		installSample();
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		((ListView) view(desk, "exmobi_desktop_grid_scrollview_linear")).performItemClick(null, 0, 0);
		return desk;
	}

	/**
	 * @return the page activity that the launcher started, shown at the app's start page
	 */
	public static ActivityController<GaeaAndroid> openSample(Activity launcher) {
		ActivityController<GaeaAndroid> page = Robolectric.buildActivity(GaeaAndroid.class,
				started(launcher, GaeaAndroid.class)).setup();
		// Draining the looper lets work posted during setup, such as loading the start page,
		// finish before the caller reads the page.
		idle();
		return page;
	}

	/**
	 * @return the sample app's page activity, opened from the desktop at the app's start page
	 */
	public static ActivityController<GaeaAndroid> openSample() throws Exception {
		return openSample(tapSample());
	}

	/**
	 * Opens a page file of the app over the page shown, as a link of that page does.
	 */
	public static void openPage(GaeaAndroid activity, String file) {
		// Hands the front page's link handler a link holding only the file name, with its other
		// two fields empty.
		page().handleLinkOpen(new AttributeLink(file, "", ""), null, false, activity);
	}

	public static WinManagerModule windows() {
		// The cast fails if module 0 is not a WinManagerModule.
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	/**
	 * @return the page shown in the window in front
	 */
	public static HtmlPage page() {
		return windows().getActiveWindow().getActivePage();
	}

	/**
	 * Closes the pages' windows and ends the client's activities.
	 */
	public static void closeAll() {
		// Closes window 0 until windows_ is empty, so the loop ends only because closeWindow
		// removes the window it closes.
		while (!windows().windows_.isEmpty()) {
			windows().closeWindow(0);
		}
		GaeaMain.finishAllActivities();
	}

	/**
	 * Runs what is posted to the UI thread.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
