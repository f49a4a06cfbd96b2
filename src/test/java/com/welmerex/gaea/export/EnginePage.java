package com.welmerex.gaea.export;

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
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.mozilla.javascript.Function;
import org.robolectric.Robolectric;

/**
 * The sample app's page engines.xhtml, opened from the desktop grid over the start page: its
 * script's answer(name) gives the callbacks that the engines answer, and answers lists what they
 * were called with.
 */
class EnginePage {
	/**
	 * The answer of a sign-in service's stand-in.
	 */
	static final String REFUSED = "{\"code\":-1,\"msg\":\"not signed in\"}";

	static GaeaAndroid open() throws Exception {
		Path from = Paths.get(EnginePage.class.getResource("/apps/sample/config.xml").toURI()).getParent();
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
		idle();
		page().handleLinkOpen(new AttributeLink("engines.xhtml", null, null), null, false, activity);
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WinManagerModule windows() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	static HtmlPage page() {
		return windows().getActiveWindow().getActivePage();
	}

	static Function callback(String name) {
		return (Function) page().js_.callJSFunction("answer", new Object[] { name });
	}

	/**
	 * @return the answers so far, joined by " | "
	 */
	static String answers() {
		idle();
		return (String) page().js_.callJSFunction("answers.join(' | ')");
	}

	static void closeAll() {
		while (!windows().windows_.isEmpty()) {
			windows().closeWindow(0);
		}
		GaeaMain.finishAllActivities();
	}
}
