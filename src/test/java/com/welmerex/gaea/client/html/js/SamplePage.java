package com.welmerex.gaea.client.html.js;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.robolectric.Robolectric;

/**
 * Opens a page of the sample app the way the client does: installs the app, starts the client,
 * taps the app on the desktop, then follows a link from its start page to the page.
 */
final class SamplePage {

	static GaeaAndroid open(String page) throws Exception {
		Path from = Paths.get(SamplePage.class.getResource("/apps/sample/config.xml").toURI()).getParent();
		Path to = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample").toPath();
		Files.createDirectories(to.getParent());
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()));
			}
		}
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(welcome).getNextStartedActivity();
		new DeskTopGridAdapter(welcome, 1).getView(0, null, new FrameLayout(welcome)).performClick();
		Intent open = shadowOf(welcome).getNextStartedActivity();
		GaeaAndroid activity = Robolectric.buildActivity(GaeaAndroid.class, open).setup().get();
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the desktop's starts
		}
		windows().getActiveWindow().getActivePage().handleLinkOpen(new AttributeLink(page, "", ""), null,
				false, activity);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * @return the value of the script expression on the open page
	 */
	static Object eval(String script) {
		return windows().getActiveWindow().getActivePage().js_.callJSFunction(script);
	}

	/**
	 * Waits for module 3's work and runs what it posted to the UI thread.
	 */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void close() {
		while (!windows().windows_.isEmpty()) {
			windows().closeWindow(0);
		}
		GaeaMain.finishAllActivities();
	}

	private static WinManagerModule windows() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}
}
