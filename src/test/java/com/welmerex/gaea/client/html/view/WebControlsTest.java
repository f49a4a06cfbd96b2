/*
 * Robolectric tests of web.xhtml, which is opened from the sample app's start page and drawn so
 * its native views sit in the screen view. The tests drive the Android WebView through its shadow:
 * they fire the chrome, client and download callbacks by hand, call the objects the page gave the
 * web content by reflection, and read what the page script logged through script. Posted work runs
 * by idling the main looper, and some tests wait in loops for threads the client starts. After
 * each test, any loopback server is stopped, the window manager's windows are closed one by one,
 * and every activity is finished.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.mam.html5.MamHtml5MainRelayout;
import com.welmerex.gaea.client.mam.html5.MamHtml5NativeView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page controls of web.xhtml in the sample app: the web view, its bridge, downloads and file
 * uploads, the HTML5 title bar, the context menus and a plug-in component.
 */
@RunWith(RobolectricTestRunner.class)
public class WebControlsTest {
	private ActivityController<GaeaAndroid> controller_;
	private GaeaAndroid activity_;
	private HttpServer server_;

	/** Installs the sample app, opens it from the desktop, opens web.xhtml on top and paints it. */
	private HtmlPage openWebPage() throws Exception {
		// The controller is kept so that the plug-in test can pause, stop and restart the
		// activity.
		controller_ = Screens.openSample();
		activity_ = controller_.get();
		// The link opens from the start page, so web.xhtml goes on top of it and closing it
		// returns there.
		page().handleLinkOpen(new AttributeLink("web.xhtml", "", ""), null, false, activity_);
		paint();
		return page();
	}

	private HtmlPage page() {
		return activity_.getScreenView().getPage();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the page's screen, which places the native views, then runs what the draw posted. */
	private void paint() {
		ScreenView screen = activity_.getScreenView();
		// The bitmap matches the screen view's own size, and the idle runs the layout work that
		// drawing posts.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	private Object script(String text) {
		// Runs the text in the top page's script, which keeps log and the other globals the tests
		// read.
		return page().js_.callJSFunction(text);
	}

	private WebView web() {
		// The page element html5browser wraps the WebView that the tests drive.
		return ((ExmobiWebView) page().getElementById("html5browser")).webview;
	}

	/** Calls a method of an object that the web view gave its content (addJavascriptInterface). */
	private Object callInterface(String name, String method, Object... args) throws Exception {
		// The first public method with the given name and number of arguments is called, so
		// overloads with the same count are not told apart. setAccessible lets the call reach a
		// method of a class that is not public.
		Object o = shadowOf(web()).getJavascriptInterface(name);
		for (Method m : o.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static <T> T find(android.view.View root, Class<T> type) {
		// Searches depth-first, root first, and returns the first view of the type in child order,
		// or null when there is none.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void clickRow(android.view.View root, int position) {
		ListView list = find(root, ListView.class);
		// A list that was never laid out has no child rows. Measuring it and laying it out at 300
		// by 400 makes the visible rows, so getChildAt(position) finds one.
		list.measure(0, 0);
		list.layout(0, 0, 300, 400);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private static WinManagerModule windows() {
		// Module 0 of the event manager holds the open windows.
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	@After
	public void closeAll() {
		if (server_ != null) {
			server_.stop(0);
		}
		// Window 0 is closed until none are left, so no page remains for the next test; the final
		// idle runs what closing posted.
		while (!windows().windows_.isEmpty()) {
			windows().closeWindow(0);
		}
		GaeaMain.finishAllActivities();
		idle();
	}

	@Test
	public void theWebViewShowsItsPageAndCallsThePageScriptBack() throws Exception {
		openWebPage();
		WebView web = web();
		// The web view loads web.html from the installed app under the client's file root.
		assertEquals("file://" + Global.getFileRootPath() + "apps/sample/page/web.html", shadowOf(web).getLastLoadedUrl());
		assertSame(activity_.getScreenView(), web.getParent());
		AbsoluteLayout.LayoutParams at = (AbsoluteLayout.LayoutParams) web.getLayoutParams();
		assertEquals(8 + 47, at.y); // under the title bar, inside the body's padding
		assertTrue(web.getSettings().getUserAgentString().contains(" ExMobi/"));

		// Progress below 100 shows the web view's first child, and 100 hides it and tells the
		// content plusready.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
		assertEquals(android.view.View.VISIBLE, web.getChildAt(0).getVisibility());
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(android.view.View.GONE, web.getChildAt(0).getVisibility());
		assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("'plusready'"));
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Local web page");
		// Both the title and the load error reach the page script, which logs them after the ready
		// event.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://nowhere.invalid/");
		assertEquals("ready,title Local web page,failed http://nowhere.invalid/", script("log.join()"));

		// the error page (showerrorpage) covers the web view until its refresh button reloads
		TextView refresh = activity_.findViewById(activity_.getResources().getIdentifier(
				"exmobi_mam_html5_fail_refresh_button_error", "id", activity_.getPackageName()));
		refresh.performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// After the refresh, the error page's button is no longer in the activity.
		assertNull(activity_.findViewById(refresh.getId()));

		// a page on top hides the web view; an inline value loads as the content of its own web view
		HtmlPage webPage = page();
		// Opening note.xhtml on top hides the web view, and closing it shows the web view again.
		webPage.handleLinkOpen(new AttributeLink("note.xhtml", "", ""), null, false, activity_);
		paint();
		assertEquals(android.view.View.GONE, web.getVisibility());
		WebView note = ((ExmobiWebView) page().getElementById("note")).webview;
		assertEquals("<p>An inline note</p>", shadowOf(note).getLastLoadDataWithBaseURL().data);
		page().closeWindow(activity_, false);
		paint();
		assertSame(webPage, page());
		assertEquals(android.view.View.VISIBLE, web.getVisibility());

		// A tel: link is not loaded; the client starts a dial intent for the same number instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100"));
		Intent dial = shadowOf(activity_).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());
	}

	@Test
	public void theWebContentAndThePageScriptCallEachOther() throws Exception {
		openWebPage();
		// the shipped scripts are copied at the start and go into the web content (bridge="true")
		String bridgeClient = FileUtils.readFile("data/sys/bridgeclient.js", activity_);
		shadowOf(web()).getWebViewClient().onPageStarted(web(), "http://127.0.0.1/", null);
		assertEquals(bridgeClient, shadowOf(web()).getLastEvaluatedJavascript());

		// The content's script is posted to the UI thread, so it appears in log only after idling.
		callInterface("nativePage", "executeScript", "log.push('from the web')");
		idle();
		assertEquals("from the web", script("log.join()"));
		// adapterCache stores into the page's own cache, so page().get reads the same value.
		assertEquals(true, callInterface("adapterCache", "set", "city", "Oslo"));
		assertEquals("Oslo", page().get("city"));
		assertEquals("Oslo", callInterface("adapterCache", "get", "city"));

		// a synchronous call from the web content's thread waits for the page script's answer
		final Object[] answer = new Object[1];
		// callRetStr blocks its thread until the page script answers on the UI thread. It
		// therefore runs on another thread while this one idles the main looper every 5 ms until
		// the call returns. For arguments "1" and "2", the page's ask answers "1+2".
		Thread bridge = new Thread(() -> {
			try {
				answer[0] = callInterface("NativeBridge", "callRetStr", "ask", 7L, "1", "2", null, null, null, null, null);
			} catch (Exception e) {
				answer[0] = e;
			}
		});
		bridge.start();
		while (bridge.isAlive()) {
			idle();
			Thread.sleep(5);
		}
		assertEquals("1+2", answer[0]);

		script("web.bridgeNotify({a: 1})");
		// bridgeNotify passes its argument as JSON to Bridge.bridgeNotify in the content.
		assertEquals("Bridge.bridgeNotify({\"a\":1});", shadowOf(web()).getLastEvaluatedJavascript());
		script("web.executeScript('document.title')");
		assertEquals("document.title", shadowOf(web()).getLastEvaluatedJavascript());
		shadowOf(web()).setCanGoBack(true);
		assertEquals(true, script("web.refresh(); web.back(); web.canBack()"));
		// Both counts are non-negative, so their product is 1 only when the reload and the back
		// each ran exactly once.
		assertEquals(1, shadowOf(web()).getReloadInvocations() * shadowOf(web()).getGoBackInvocations());
		script("web.loadUrl('http://127.0.0.1:8080/other.html')");
		idle();
		assertEquals("http://127.0.0.1:8080/other.html", script("web.getUrl()"));
	}

	@Test
	public void aDownloadLinkSavesTheFileWithThePageCookiesOnce() throws Exception {
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server_.createContext("/files/", exchange -> {
			// A request without a Cookie header gives "null" here. Only a cookie holding sid=42
			// gets 200; anything else gets 403.
			String cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = ("report for " + cookie).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(cookie.contains("sid=42") ? 200 : 403, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server_.start();
		String url = "http://127.0.0.1:" + server_.getAddress().getPort() + "/files/report.txt";
		openWebPage();
		File file = new File(Global.getFileRootPath() + "data/download/report.txt");
		// refused without the page's cookie: nothing is kept, so that a later tap downloads again
		GaeaReqEvent refused = new GaeaReqEvent("sample", 9);
		refused.downloadFilename_ = "report.txt";
		refused.hashMap_.put("url", "directurl:" + url);
		refused.perform(activity_);
		idle();
		// Waits up to 500 × 10 ms for the download manager's list 0 to empty, idling between
		// sleeps.
		for (int i = 0; i < 500 && DownLoadManager.getInstance(null).getCount(0) > 0; i++) {
			Thread.sleep(10);
			idle();
		}
		// The refused reply leaves no file behind.
		assertFalse(file.exists());

		CookieManager.getInstance().setCookie(url, "sid=42");

		// The web view's download callback now goes out with the cookie set for the url.
		shadowOf(web()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 0);
		idle(); // the request goes to module 3 from the UI thread
		for (int i = 0; i < 500 && file.length() < "report for sid=42".length(); i++) {
			Thread.sleep(10);
			idle(); // the download manager starts it on the UI thread
		}
		assertEquals("report for sid=42", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The finished download sits in list 1 of the manager under its file name, and no screen
		// was started for it.
		assertEquals(1, DownLoadManager.getInstance(null).getCount(1));
		assertEquals("report.txt", DownLoadManager.getInstance(null).getItem(1, 0).fileName_);
		assertNull(shadowOf(activity_).getNextStartedActivity());

		// the file is there: the download manager opens in place of a second download
		shadowOf(web()).getDownloadListener().onDownloadStart(url, "", "", "text/plain", 0);
		assertEquals("com.welmerex.gaea.client.html.activity.DownLoadManagerActivity",
				shadowOf(activity_).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFileInputOfTheWebPageGetsTheChosenFiles() throws Exception {
		openWebPage();
		final Uri[][] got = new Uri[1][];
		// got keeps the last value the page's input would receive; null means no file.
		ValueCallback<Uri[]> callback = value -> got[0] = value;

		// the album
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
		clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
		Intent pick = shadowOf(activity_).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album's answer Uri reaches the callback as a one-element array.
		shadowOf(activity_).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals("content://media/1", got[0][0].toString());

		// the file picker answers a JSON array of paths under "file"
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
		clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 2);
		Intent files = shadowOf(activity_).getNextStartedActivityForResult().intent;
		assertEquals("com.welmerex.gaea.client.mam.html5.HomeActivity", files.getComponent().getClassName());
		shadowOf(activity_).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("file", "[\"/sdcard/a.txt\",\"/sdcard/b.txt\"]"));
		assertEquals(2, got[0].length);
		assertEquals("file:///sdcard/b.txt", got[0][1].toString());

		// the camera, given up: the page's input gets no file
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
		clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0);
		Intent camera = shadowOf(activity_).getNextStartedActivityForResult().intent;
		// The camera is told to write to Global.photoUri, and a cancel gives the callback null.
		assertEquals(Global.photoUri, camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
		shadowOf(activity_).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(got[0]);

		// the dialog given up (back): no file either
		shadowOf(web()).getWebChromeClient().onShowFileChooser(web(), callback, null);
		// After a cancel of the dialog itself, got stays null.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertNull(got[0]);
	}

	@Test
	public void theTitleBarFollowsTheWebPageAndItsMenuActsOnIt() throws Exception {
		openWebPage();
		// The title bar is the native view of the html5title element.
		MamHtml5MainRelayout bar = (MamHtml5MainRelayout) ((MamHtml5NativeView) page().getElementById("html5title")).nativeView;
		TextView title = find(bar, TextView.class);
		assertEquals("Sample web", title.getText().toString());
		shadowOf(web()).getWebChromeClient().onReceivedTitle(web(), "Local web page");
		assertEquals("Local web page", title.getText().toString());

		android.view.View more = bar.findViewById(activity_.getResources().getIdentifier(
				"exmobi_mam_html5_titlebar_more", "id", activity_.getPackageName()));
		more.performClick();
		PopupWindow menu = shadowOf(activity_.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// The menu has six rows; the clicks below use 4 copy url, 0 refresh, 5 open in the browser
		// and 3 share.
		assertEquals(6, find(menu.getContentView(), ListView.class).getCount());
		clickRow(menu.getContentView(), 4); // copy url
		ClipboardManager clipboard = (ClipboardManager) activity_.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the web view's current url, and choosing a row closes the menu.
		assertEquals(web().getUrl(), clipboard.getText().toString());
		assertFalse(menu.isShowing());
		more.performClick();
		clickRow(menu.getContentView(), 0); // refresh
		assertEquals(1, shadowOf(web()).getReloadInvocations());
		more.performClick();
		clickRow(menu.getContentView(), 5); // open in the browser
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity_).getNextStartedActivity().getAction());
		more.performClick();
		clickRow(menu.getContentView(), 3); // share: the share sheet sends the title and the url
		PopupWindow share = shadowOf(activity_.getApplication()).getLatestPopupWindow();
		share.getContentView().findViewById(activity_.getResources().getIdentifier(
				"exmobi_mam_html5_share_send", "id", activity_.getPackageName())).performClick();
		// The started intent wraps the share intent in EXTRA_INTENT, whose subject and text hold
		// the title and the url.
		Intent sent = shadowOf(activity_).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Local web page " + web().getUrl(), sent.getStringExtra(Intent.EXTRA_SUBJECT) + " "
				+ sent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(share.isShowing());

		// hidden, added and deleted menus: the rows that show, in their order
		bar.hideMenuItems("[\"share\",\"open\"]");
		bar.addMenuItem("{\"menuId\":\"about\",\"menuText\":\"About\"}");
		bar.deleteMenuItem("[\"home\"]");
		assertEquals(4, bar.getMenuCount());
		assertEquals("copyUrl", bar.getItem(2).menuId);
		bar.showMenuItems("[\"open\"]");
		assertEquals("open", bar.getItem(3).menuId);

		// back goes back in the web view's history, then closes the page
		android.view.View back = find(bar, android.widget.ImageView.class);
		// With history, the back button goes back in the web view; without history, the page
		// closes.
		shadowOf(web()).setCanGoBack(true);
		back.performClick();
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		HtmlPage webPage = page();
		shadowOf(web()).setCanGoBack(false);
		back.performClick();
		assertTrue(page() != webPage);
	}

	@Test
	public void aContextMenuOpensInItsThreeFormsAndTheChoiceReachesThePageScript() throws Exception {
		openWebPage();
		HtmlPage webPage = page();
		// normal: a popup page of the options, a tap on a row chooses it
		script("var m = document.getElementById('fruit'); var o = new Option('Cherry', 'c'); "
				+ "o.onclick = \"picked('cherry')\"; m.add(o, 0); m.open()");
		idle();
		// The normal form opens as an AlertPage on top. Painting it gives the options the view
		// rectangles that the tap needs.
		assertTrue(page() instanceof AlertPage);
		paint();
		Option apple = (Option) page().getElmentsByTagName("option").get(1);
		// A tap inside Apple's rectangle closes the popup page, runs Apple's onclick and marks
		// only Apple as selected.
		tap(apple.viewRc.x_ + 5, apple.viewRc.y_ + 5);
		assertSame(webPage, page());
		assertEquals("picked apple", script("log.join()"));
		assertEquals("false,true,false", script("m.options.map(function (x) { return x.selected; }).join()"));

		// menu: a drop-down under the element that it is opened at
		script("document.getElementById('drop').open('html5title')");
		PopupWindow drop = shadowOf(activity_.getApplication()).getLatestPopupWindow();
		assertTrue(drop.isShowing());
		assertSame(((ContextMenuView) page().getElementById("drop")), page().currentShowContextMenu);
		clickRow(drop.getContentView(), 0);
		assertNull(page().currentShowContextMenu);

		// options go in at their index, past the end at the end; a bad index removes nothing
		script("m.add(new Option('Fig'), 9); m.adds([new Option('Kiwi'), new Option('Lime')], 1); m.remove(7)");
		assertEquals("Cherry,Kiwi,Lime,Apple,Banana,Fig", script("m.options.map(function (x) { return x.text; }).join()"));
		// The variable and getElementById give the same object.
		assertSame(script("m"), script("document.getElementById('fruit')"));
		// an emptied menu does not open
		script("m.removeAll(); m.open()");
		idle();
		assertSame(webPage, page());

		// list: a dialog of radio rows, the selected one marked
		script("var r = document.getElementById('radio'); r.options[1].selected = true; r.open()");
		android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		ListView rows = find(dialog, ListView.class);
		assertTrue(rows.getAdapter().getView(1, null, rows).findViewById(activity_.getResources().getIdentifier(
				"exmobi_viewadapter_radio", "id", activity_.getPackageName())).isSelected());
		clickRow(dialog, 0);
		// Each choice's onclick added one log entry.
		assertEquals("picked apple,picked copy,picked small", script("log.join()"));
	}

	private void tap(int x, int y) {
		// A down and an up at the same time and point make one tap, and the idle runs what the tap
		// posted.
		long now = SystemClock.uptimeMillis();
		activity_.getScreenView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity_.getScreenView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void aPluginComponentRunsThroughItsFactoryAndCallsThePageBack() throws Exception {
		openWebPage();
		TestPlugin.Clock clock = TestPlugin.last;
		NativeComponentView view = (NativeComponentView) page().getElementById("clock");
		// The element's param child gave the component its color before init.
		assertEquals("red", clock.values.get("param.color"));
		assertSame(activity_.getScreenView(), clock.getView().getParent());
		// a plug-in that cannot be loaded leaves its element without a component
		assertNull(((NativeComponentView) page().getElementById("broken")).component_);
		assertNull(script("document.getElementById('broken').get('zone')"));

		script("clock.set('zone', 'UTC')");
		assertEquals("UTC", script("clock.get('zone')"));
		// cache stores tick=1 in the page's cache and reads it back.
		assertEquals("1", script("clock.call('cache', 'tick', 1)"));
		assertEquals("1", page().get("tick"));
		// notify calls the page's fromPlugin with {"n":3}, which is logged as "plugin 3".
		script("clock.call('notify', 3)");
		assertEquals("9", script("clock.call('value', 9)"));
		assertEquals("plugin 3,value 9", script("log.join()"));

		// a screen that the component starts answers the component; keys go to it first
		script("clock.call('pick')");
		Intent pick = shadowOf(activity_).getNextStartedActivityForResult().intent;
		shadowOf(activity_).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The result of the started screen reaches the element under request code 7.
		assertEquals(Integer.valueOf(7), view.requestCode_);
		// The component handles volume up, so onKeyDown returns true.
		assertTrue(activity_.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// the page activity's stop reaches the component and the web content
		controller_.pause().stop();
		// Stopping the activity tells the web content onstop and calls the component's onStop.
		assertTrue(shadowOf(web()).getLastEvaluatedJavascript().contains("'onstop'"));
		controller_.start().resume();
		// open returns the helper's result as text, "true", and a new page comes on top.
		assertEquals("true", script("clock.call('open', 'index.xhtml')"));
		assertTrue(page() != view.getPage());
		page().closeWindow(activity_, false);
		// close closes the plug-in's window, and the wait and idle let that finish before calls is
		// read. calls then holds every hook in order, with -1 as the result code for RESULT_OK and
		// 24 as the key for volume up.
		script("clock.call('close')");
		Thread.sleep(150);
		idle();
		assertEquals("[init, result 7 -1, key 24, stop, release]", clock.calls.toString());
		assertNotNull(page());
	}
}
