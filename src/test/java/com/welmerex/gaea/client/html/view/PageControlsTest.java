package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.indexbar.IndexbarView;
import com.welmerex.gaea.client.html.view.indexbar.SideBar;
import com.welmerex.gaea.client.html.view.indexbar.SortModel;
import com.welmerex.gaea.client.html.view.indexbar.SortlistviewRelayout;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuLayout;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuView;
import com.welmerex.gaea.client.html.view.uipickerview.WheelView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page controls of the sample app's page controls.xhtml, opened over its start page: the
 * tab bar, the index bar, the wheel picker that page script shows, and the gps element.
 */
@RunWith(RobolectricTestRunner.class)
public class PageControlsTest {
	private GaeaAndroid activity_;
	private HttpServer server_;

	@Before
	public void startIconServer() throws Exception {
		final byte[] png = Files.readAllBytes(Paths.get(getClass().getResource("/apps/sample/icon.png").toURI()));
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server_.createContext("/li.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server_.start();
	}

	@After
	public void closeAll() {
		server_.stop(0);
		GaeaMain.finishAllActivities();
	}

	/** Installs the sample app, opens it from the desktop and opens controls.xhtml over it. */
	private HtmlPage openControls() throws Exception {
		Path from = Paths.get(getClass().getResource("/apps/sample/config.xml").toURI()).getParent();
		Path to = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample").toPath();
		Files.createDirectories(to.getParent());
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Files.copy(p, to.resolve(from.relativize(p).toString()));
			}
		}
		Path page = to.resolve("page/controls.xhtml");
		Files.write(page, new String(Files.readAllBytes(page), StandardCharsets.UTF_8)
				.replace("PORT", String.valueOf(server_.getAddress().getPort())).getBytes(StandardCharsets.UTF_8));
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(welcome).getNextStartedActivity();
		new DeskTopGridAdapter(welcome, 1).getView(0, null, new FrameLayout(welcome)).performClick();
		Intent open = shadowOf(welcome).getNextStartedActivity();
		activity_ = Robolectric.buildActivity(GaeaAndroid.class, open).setup().get();
		idle();
		page().handleLinkOpen(new AttributeLink("controls.xhtml", "", ""), null, false, activity_);
		draw();
		return page();
	}

	private static HtmlPage page() {
		return ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The platform draws the page activity's screen (twice: the controls' first paint asks for another). */
	private void draw() {
		idle();
		for (int i = 0; i < 2; i++) {
			activity_.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
			idle();
		}
	}

	private <T extends android.view.View> T find(android.view.View root, String name) {
		return root.findViewById(activity_.getResources().getIdentifier(name, "id", activity_.getPackageName()));
	}

	private Object script(String expression) {
		return page().js_.callJSFunction(expression);
	}

	@Test
	public void theTabBarShowsItsCellsPagesAndLinksAndItsPopupOpensTheChosenEntry() throws Exception {
		HtmlPage page = openControls();
		TabbarmenuView tabs = (TabbarmenuView) page.getElementById("tabs");
		TabbarmenuLayout bar = (TabbarmenuLayout) tabs.getPage().getScreenView().getChildAt(1);
		View home = page.getElementById("home");
		View mine = page.getElementById("mine");
		assertEquals(2, ((LinearLayout) find(bar, "layout_left")).getChildCount());
		assertEquals(1, ((LinearLayout) find(bar, "layout_right")).getChildCount());
		assertTrue(home.isCSSDisplay() && !mine.isCSSDisplay());
		TextView homeText = find(tabs.subMenus_.get(0).viewp, "exmobi_tabarmenu_item_text");
		TextView mineText = find(tabs.subMenus_.get(2).viewp, "exmobi_tabarmenu_item_text");
		assertEquals(0xff1565c0, homeText.getCurrentTextColor());

		tabs.subMenus_.get(2).viewp.performClick();
		idle();
		assertTrue(mine.isCSSDisplay() && !home.isCSSDisplay());
		assertEquals(0xff1565c0, mineText.getCurrentTextColor());
		assertEquals(tabs.fontColor_, homeText.getCurrentTextColor());

		tabs.subMenus_.get(1).viewp.performClick();
		assertTrue(page().pageLocation_.endsWith("page/index.xhtml"));
		activity_.onBackPressed();
		assertEquals(page, page());

		bar.<android.view.View>findViewById(activity_.getResources().getIdentifier("toggle_btn", "id", activity_.getPackageName())).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewPager pager = find(popup.getContentView(), "myviewpager");
		idle();
		assertEquals(2, pager.getAdapter().getCount());
		GridView second = (GridView) pager.getChildAt(1);
		second.performItemClick(second.getAdapter().getView(0, null, second), 0, second.getAdapter().getItemId(0));
		assertEquals("P5", script("opened.join()"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		draw();
		assertFalse(popup.isShowing());

		bar.<android.view.View>findViewById(activity_.getResources().getIdentifier("toggle_btn", "id", activity_.getPackageName())).performClick();
		assertTrue(popup.isShowing());
		activity_.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		draw();
		assertFalse(popup.isShowing());
		assertEquals(page, page());
	}
}
