/*
 * Robolectric tests of the controls on controls.xhtml. The page is rewritten with the port of a
 * loopback icon server, opened over the sample app's start page and drawn. Each test then works
 * the Android views the controls make and reads back the page script's globals through script. The
 * icon server starts before each test and stops after it, along with every activity. Tests that
 * need their own page write a small xhtml file into the installed app and open it the same way,
 * and the gps test swaps in a geocoder shadow whose answer lives in a static field.
 */
package com.welmerex.gaea.client.html.view;

import static com.welmerex.gaea.client.html.activity.Screens.idle;
import static com.welmerex.gaea.client.html.activity.Screens.installSample;
import static com.welmerex.gaea.client.html.activity.Screens.openPage;
import static com.welmerex.gaea.client.html.activity.Screens.openSample;
import static com.welmerex.gaea.client.html.activity.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.indexbar.SideBar;
import com.welmerex.gaea.client.html.view.indexbar.SortModel;
import com.welmerex.gaea.client.html.view.indexbar.SortlistviewRelayout;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuLayout;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuView;
import com.welmerex.gaea.client.html.view.uipickerview.WheelView;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * The page controls of the sample app's page controls.xhtml, opened over its start page: the
 * tab bar, the index bar, the wheel picker that page script shows, and the gps element.
 */
@RunWith(RobolectricTestRunner.class)
public class PageControlsTest {
	/**
	 * The page activity from the last openControls or openSample call; find and draw use it, so
	 * they work only after one of those calls.
	 */
	private GaeaAndroid activity_;
	private HttpServer server_;
	/** How the page names its icon at the icon server: "directurl:" straight, "" through the app's server. */
	private String direct_ = "directurl:";

	@Before
	public void startIconServer() throws Exception {
		// The app's own icon is served at /li.png, so the index bar's icon fetch gets a real PNG
		// back.
		final byte[] png = Files.readAllBytes(Paths.get(getClass().getResource("/apps/sample/icon.png").toURI()));
		// Port 0 picks a free port, and openControls writes it into the page in place of "PORT".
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
		// stop(0) stops at once without waiting for open exchanges, and every activity is finished
		// so the next test starts from the desktop.
		server_.stop(0);
		GaeaMain.finishAllActivities();
	}

	/** Installs the sample app, opens it from the desktop and opens controls.xhtml over it. */
	private HtmlPage openControls() throws Exception {
		Path page = installSample().resolve("page/controls.xhtml");
		// The page is rewritten before it is opened. With direct_ left as "directurl:", the second
		// replace changes nothing. With direct_ set to "", every "directurl:" prefix is removed,
		// so the icon URL goes through the app's server.
		Files.write(page, new String(Files.readAllBytes(page), StandardCharsets.UTF_8)
				.replace("PORT", String.valueOf(server_.getAddress().getPort())).replace("directurl:", direct_)
				.getBytes(StandardCharsets.UTF_8));
		activity_ = openSample().get();
		openPage(activity_, "controls.xhtml");
		draw();
		return page();
	}

	/** The platform draws the page activity's screen (twice: the controls' first paint asks for another). */
	private void draw() {
		idle();
		for (int i = 0; i < 2; i++) {
			// Each pass draws the decor view into a 320 by 470 bitmap; the second pass runs only
			// after the first pass's posted work has been idled.
			activity_.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
			idle();
		}
	}

	private <T extends android.view.View> T find(android.view.View root, String name) {
		// Resolves the id by name in the activity's package, so activity_ must already be set.
		return root.findViewById(activity_.getResources().getIdentifier(name, "id", activity_.getPackageName()));
	}

	private Object script(String expression) {
		// Runs the expression in the current top page's script and returns its value, which is how
		// the tests read globals such as opened and picked.
		return page().js_.callJSFunction(expression);
	}

	@Test
	public void theTabBarShowsItsCellsPagesAndLinksAndItsPopupOpensTheChosenEntry() throws Exception {
		HtmlPage page = openControls();
		TabbarmenuView tabs = (TabbarmenuView) page.getElementById("tabs");
		// The bar is taken as the second child of the screen view. home and mine are separate page
		// elements whose CSS display the tab bar switches.
		TabbarmenuLayout bar = (TabbarmenuLayout) tabs.getPage().getScreenView().getChildAt(1);
		View home = page.getElementById("home");
		View mine = page.getElementById("mine");
		// Two cells sit on the left of the bar and one on the right.
		assertEquals(2, ((LinearLayout) find(bar, "layout_left")).getChildCount());
		assertEquals(1, ((LinearLayout) find(bar, "layout_right")).getChildCount());
		assertTrue(home.isCSSDisplay() && !mine.isCSSDisplay());
		TextView homeText = find(tabs.subMenus_.get(0).viewp, "exmobi_tabarmenu_item_text");
		TextView mineText = find(tabs.subMenus_.get(2).viewp, "exmobi_tabarmenu_item_text");
		// The selected cell's text takes this colour; after the switch below, the old cell falls
		// back to fontColor_.
		assertEquals(0xff1565c0, homeText.getCurrentTextColor());

		tabs.subMenus_.get(2).viewp.performClick();
		idle();
		assertTrue(mine.isCSSDisplay() && !home.isCSSDisplay());
		assertEquals(0xff1565c0, mineText.getCurrentTextColor());
		assertEquals(tabs.fontColor_, homeText.getCurrentTextColor());

		// The middle cell is a link rather than a bound page: it opens index.xhtml, and back
		// returns to the same HtmlPage object.
		tabs.subMenus_.get(1).viewp.performClick();
		assertTrue(page().pageLocation_.endsWith("page/index.xhtml"));
		activity_.onBackPressed();
		assertEquals(page, page());

		// The toggle button opens the popup of extra entries, which is a ViewPager of grids.
		bar.<android.view.View>findViewById(activity_.getResources().getIdentifier("toggle_btn", "id", activity_.getPackageName())).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewPager pager = find(popup.getContentView(), "myviewpager");
		idle();
		assertEquals(2, pager.getAdapter().getCount());
		GridView second = (GridView) pager.getChildAt(1);
		// The first entry of the second grid is chosen, and the page script records it in opened
		// as "P5".
		second.performItemClick(second.getAdapter().getView(0, null, second), 0, second.getAdapter().getItemId(0));
		assertEquals("P5", script("opened.join()"));
		// Runs posted work due within 400 ms of the main clock, so the popup's delayed close has
		// run before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		draw();
		assertFalse(popup.isShowing());

		bar.<android.view.View>findViewById(activity_.getResources().getIdentifier("toggle_btn", "id", activity_.getPackageName())).performClick();
		assertTrue(popup.isShowing());
		// Back with the popup open closes only the popup; the page stays.
		activity_.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		draw();
		assertFalse(popup.isShowing());
		assertEquals(page, page());
	}

	@Test
	public void aPopupWithMoreItemsThanItsColumnsIsTwoRowsHigh() throws Exception {
		// Four popitems in three columns need two rows (4 / 3 rounded up is 2), so the pager is
		// twice the 108 dip row height.
		Files.write(installSample().resolve("page/cols.xhtml"), ("<html><body><tabbarmenu style=\"columns:3\"><tabitem>A</tabitem>"
				+ "<popitem>1</popitem><popitem>2</popitem><popitem>3</popitem><popitem>4</popitem></tabbarmenu></body></html>")
				.getBytes(StandardCharsets.UTF_8));
		activity_ = openSample().get();
		openPage(activity_, "cols.xhtml");
		draw();
		find(activity_.getWindow().getDecorView(), "toggle_btn").performClick();
		ViewPager pager = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "myviewpager");
		assertEquals(2 * com.welmerex.gaea.client.util.Utils.changeDipToPx(108), pager.getLayoutParams().height);
	}

	@Test
	public void tabsBoundToAPageThatIsNotThereOpenNothing() throws Exception {
		// Both cells bind a page id that no element of the page has.
		Files.write(installSample().resolve("page/unbound.xhtml"), ("<html><body><tabbarmenu id=\"tabs\">"
				+ "<tabitem bindpage=\"gone\" selected=\"true\">A</tabitem><tabitem bindpage=\"gone\">B</tabitem>"
				+ "</tabbarmenu></body></html>").getBytes(StandardCharsets.UTF_8));
		activity_ = openSample().get();
		openPage(activity_, "unbound.xhtml");
		HtmlPage page = page();
		draw();
		((TabbarmenuView) page.getElementById("tabs")).subMenus_.get(1).viewp.performClick();
		draw();
		// The click on the second cell leaves the same page on top, so nothing was opened.
		assertEquals(page, page());
	}

	private static String names(SortlistviewRelayout list) {
		// Joins the adapter's row names with single spaces, in list order.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			sb.append(i > 0 ? " " : "").append(((SortModel) list.adapter.getItem(i)).getName());
		}
		return sb.toString();
	}

	@Test
	public void theIndexBarSortsByLetterSearchesJumpsFetchesIconsAndOpensRows() throws Exception {
		HtmlPage page = openControls();
		SortlistviewRelayout people = (SortlistviewRelayout) activity_.getScreenView().getChildAt(0);
		ListView list = find(people, "exmobi_addressbooke_country_lvcountry");
		// Rows come sorted by section with "#" last. Row 1 is the first row of its letter, so its
		// catalog header shows.
		assertEquals("Alice 李四 张三 #5", names(people));
		TextView letter = find(people.adapter.getView(1, null, list), "exmobi_addressbooke_catalog");
		assertEquals("L", letter.getText().toString());
		assertEquals(android.view.View.VISIBLE, letter.getVisibility());

		EditText search = find(people, "exmobi_indexbar_search");
		SideBar side = find(people, "exmobi_addressbooke_sidrbar");
		// Typing filters the rows and hides the side bar; clearing the text brings back all four
		// rows and the bar.
		search.setText("zhang");
		assertEquals("张三", names(people));
		assertFalse(side.isShown());
		search.setText("555");
		assertEquals("#5", names(people));
		search.setText("");
		assertEquals(4, people.adapter.getCount());
		assertTrue(side.isShown());

		// The touch lands at 25.5 / 27 of the bar's height, which is the middle of the 26th of 27
		// equal bands. The list jumps to position 2, the first row of 张三's section.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, side.getHeight() * 25.5f / 27, 0));
		idle();
		assertEquals(2, list.getSelectedItemPosition());

		SortModel zhang = (SortModel) people.adapter.getItem(2);
		SortModel li = (SortModel) people.adapter.getItem(1);
		// Icons load on other threads. The loop asks for row 1's view again every 50 ms and runs
		// 20 ms of the main clock, for at most 5 s of uptime, until the row has a drawable.
		for (long end = SystemClock.uptimeMillis() + 5000; li.localDrawable == null && SystemClock.uptimeMillis() < end;) {
			people.adapter.getView(1, null, list);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertNotNull(li.localDrawable);
		assertFalse(li.isNetImageError);
		assertNotNull(zhang.localDrawable);
		// The fetched icons are also written into the image cache directory.
		assertTrue(new File(com.welmerex.gaea.client.core.event.EventObj.IMG_CACHEDIR).list().length > 0);

		// Tapping a row opens its link, and a new page replaces the controls page on top.
		find(people.adapter.getView(2, null, list), "exmobi_indexbar_listitem").performClick();
		assertTrue(page().pageLocation_.endsWith("page/index.xhtml"));
		assertTrue(page != page());
	}

	@Test
	public void anIndexBarIconOfTheAppsServerComesThroughThePlatformServer() throws Exception {
		// The platform server runs from a temporary folder. The app's manager address and port are
		// pointed at it and saved before the page opens.
		PlatformServer platform = PlatformServer.start(Files.createTempDirectory("platform").toFile());
		Global.getGlobal().init(RuntimeEnvironment.getApplication());
		Global.getGlobal().loadSetting(RuntimeEnvironment.getApplication());
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = platform.getPort();
		Global.getGlobal().saveSetting();
		// With the prefix removed, the page's icon URL is fetched through the platform server
		// rather than directly.
		direct_ = "";
		openControls();
		SortlistviewRelayout people = (SortlistviewRelayout) activity_.getScreenView().getChildAt(0);
		SortModel li = (SortModel) people.adapter.getItem(1);
		for (long end = SystemClock.uptimeMillis() + 5000; li.localDrawable == null && SystemClock.uptimeMillis() < end;) {
			people.adapter.getView(1, null, find(people, "exmobi_addressbooke_country_lvcountry"));
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Stopped before the asserts, so it stops even when one of them fails.
		platform.stop();
		// The row keeps the icon's direct address; only the fetch went through the platform
		// server.
		assertEquals("http://127.0.0.1:" + server_.getAddress().getPort() + "/li.png", li.icon);
		assertNotNull(li.localDrawable);
	}

	@Test
	public void theWheelPickerAnswersThePageScriptOnceWithTheChosenRows() throws Exception {
		openControls();
		// Two columns with b and y preselected, so both wheels start at index 1.
		script("pick({type: 'normal', data: [['a', 'b', 'c'], ['x', 'y']], value: ['b', 'y']})");
		android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		LinearLayout wheels = find(dialog, "wheel_layout");
		WheelView first = (WheelView) wheels.getChildAt(0);
		assertEquals(2, wheels.getChildCount());
		assertEquals(1, first.getCurrentItem());
		assertEquals(1, ((WheelView) wheels.getChildAt(1)).getCurrentItem());
		// A press at y 200 and a release at y 160, a 40-pixel drag upwards, move the first wheel
		// from b (1) to c (2).
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
		first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 160, 0));
		assertEquals(2, first.getCurrentItem());
		// Two confirms still give one answer: picked holds a single JSON result with each wheel's
		// name and index.
		find(dialog, "yes_view").performClick();
		find(dialog, "yes_view").performClick();
		assertEquals("{\"code\":0,\"value\":[{\"name\":\"c\",\"index\":2},{\"name\":\"y\",\"index\":1}]}",
				script("picked.join('|')"));

		// In union mode each wheel lists the children of the row chosen on the wheel before it, so
		// Zhejiang, Ningbo and Haishu preselect indexes 0, 1 and 0.
		script("pick({type: 'union', value: ['Zhejiang', 'Ningbo', 'Haishu'], data: ["
				+ "{name: 'Zhejiang', children: [{name: 'Hangzhou', children: ['Xihu', 'Binjiang']}, {name: 'Ningbo', children: ['Haishu']}]},"
				+ "{name: 'Jiangsu', children: [{name: 'Nanjing', children: ['Xuanwu', 'Gulou']}]}]})");
		dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		wheels = find(dialog, "wheel_layout");
		WheelView[] wv = { (WheelView) wheels.getChildAt(0), (WheelView) wheels.getChildAt(1), (WheelView) wheels.getChildAt(2) };
		assertEquals("0 1 0", wv[0].getCurrentItem() + " " + wv[1].getCurrentItem() + " " + wv[2].getCurrentItem());
		// Choosing Jiangsu moves the second wheel to its only city, Nanjing at index 0, and the
		// third wheel to Nanjing's districts, where index 1 is Gulou.
		wv[0].setCurrentItem(1);
		wv[2].setCurrentItem(1);
		find(dialog, "yes_view").performClick();
		assertEquals("{\"code\":0,\"value\":[{\"name\":\"Jiangsu\",\"index\":1},{\"name\":\"Nanjing\",\"index\":0},"
				+ "{\"name\":\"Gulou\",\"index\":1}]}", script("picked[1]"));

		// No type is given; the cancel button answers code -1 and closes the dialog.
		script("pick({data: [['a']]})");
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "no_view").performClick();
		assertEquals("{\"code\":-1}", script("picked[2]"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static Address address(String... lines) {
		// Each argument becomes one address line, starting at index 0.
		Address address = new Address(java.util.Locale.US);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		return address;
	}

	private static Location fix(double longitude, double latitude) {
		// A fix from the GPS provider at the given point, stamped with the current wall time and
		// elapsed realtime.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** The geocoder's answer for any place. */
	@Implements(Geocoder.class)
	public static class Addresses {
		/**
		 * The list that every getFromLocation call returns, whatever the coordinates or max. Tests
		 * set it before a fix arrives, and it stays set for later tests.
		 */
		static List<Address> of;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return of;
		}
	}

	@Test
	@Config(shadows = Addresses.class)
	public void theGpsElementShowsEachFixFromTheBestProviderAndTellsThePage() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Location permission and an enabled GPS provider are set up before the page opens, so the
		// gps element starts locating at once.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Addresses.of = Arrays.asList(address("China", "Zhejiang Hangzhou ", "Xihu Road"));
		HtmlPage page = openControls();
		View gps = page.getElementById("where");
		assertEquals("Locating…", gps.pElement_.getText());

		shadowOf(manager).simulateLocation(fix(120.15, 30.27));
		idle();
		assertEquals("Longitude: 120.15\nLatitude: 30.27\nAddress: ZHEJIANG HANGZHOU XIHU ROAD", gps.pElement_.getText());
		assertEquals("120.15,30.27 ZHEJIANG HANGZHOU XIHU ROAD", script("fixes.join('|')"));

		// a geocoder that gives only one address line still lets the fix through
		Addresses.of = Arrays.asList(address("Xihu Road, Hangzhou, China"));
		// Six seconds of the main clock pass before the second fix is given.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		shadowOf(manager).simulateLocation(fix(120.16, 30.28));
		idle();
		assertEquals("120.16,30.28 ", script("fixes[1]"));

		// Turning the provider off counts one error in the page's gpsErrors.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		idle();
		assertEquals("1", script("String(gpsErrors)"));
	}
}
