/*
 * Drives the sample app end to end under Robolectric. Each test opens the app from the desktop
 * through Screens, then reaches the shown page's script engine through Screens.page().js_ to call
 * script functions and evaluate expressions. welcome_ keeps the first activity so that the exit
 * test can check it finishes along with the app. closeAll runs after every test, so each test
 * starts from a new client. Results of callJSFunction are checked either directly or after
 * JSUtil.getParamString turns them into the text that Java code receives.
 */
package com.welmerex.gaea.client.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSXMLDocumentValue;
import com.welmerex.gaea.client.html.js.JSXMLElementValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.os.xml.DomParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page runtime: an installed app opens from the desktop grid, its script runs and reaches
 * the script classes, and the script engine's conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class PageRuntimeTest {

	/**
	 * First activity of the client, set by openSample; the exit test asserts that it finishes too.
	 */
	private Activity welcome_;

	/** Installs the sample app, starts the client and taps the app in the desktop grid. */
	private GaeaAndroid openSample() throws Exception {
		// tapSample must come first, because openSample works from the activity it returned and
		// yields the app's GaeaAndroid activity.
		welcome_ = Screens.tapSample();
		return Screens.openSample(welcome_).get();
	}

	private static JScript js() {
		// Looked up again on every call, so it follows whichever page Screens.page() reports at
		// that moment rather than one fetched earlier.
		return Screens.page().js_;
	}

	/**
	 * JUnit runs this after each test, whether it passed or failed.
	 */
	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void anAppOpensAtItsStartPageAndBackReturnsToTheDesktop() throws Exception {
		GaeaAndroid activity = openSample();

		// The sample is expected as AppManager's entry at (0, 1).
		assertEquals("Sample", AppManager.getInstance().get(0, 1).name_);
		// Both the static activity and the static context point at the opened app, so code that
		// reaches GaeaMain statically acts on this screen.
		assertSame(activity, GaeaMain.getGaeaAndroidActivity());
		assertSame(activity, GaeaMain.getContext());
		HtmlPage page = activity.getScreenView().getPage();
		// Checked by suffix only, so the storage root in front of the path does not matter.
		assertTrue(page.pageLocation_.endsWith("ExMobi/apps/sample/page/index.xhtml"));
		assertEquals("Sample start page", page.getElmentsByTagName("div").get(0).pElement_.getText());

		// Back on the start page finishes the app's activity and leaves no active window.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(Screens.windows().getActiveWindow());
	}

	@Test
	public void exitEndsTheClientFromThePage() throws Exception {
		GaeaAndroid activity = openSample();
		// The exit script travels as an ExecuteScriptEvent through EventManager rather than as a
		// direct call; both the app and the welcome activity must then be finishing.
		ExecuteScriptEvent exit = new ExecuteScriptEvent();
		exit.script_ = "script:exit_";
		EventManager.getInstance().sendEvent(2, exit, activity);
		assertTrue(activity.isFinishing());
		assertTrue(welcome_.isFinishing());
	}

	@Test
	public void pageScriptRunsAndItsFunctionsAreCalledBackFromAnyThread() throws Exception {
		openSample();
		// add(2, 3) gives a script number, and getParamString renders it as 5, with no decimal
		// part.
		assertEquals("5", JSUtil.getParamString(new Object[] { js().callJSFunction("add", new Object[] { 2, 3 }) }, 0));

		// getKeep hands back a script function object, which is then called from a plain Java
		// thread.
		final Function keep = (Function) js().callJSFunction("getKeep", new Object[0]);
		Thread other = new Thread(new Runnable() {
			@Override
			public void run() {
				keep.call(new Object[] { "from another thread" });
			}
		});
		other.start();
		other.join();
		// After join the call has already run on the other thread, yet got() is still null: its
		// effect waits for the main looper.
		assertNull(js().callJSFunction("got"));
		// Running the main looper applies the held call, so got() now returns the other thread's
		// argument.
		Screens.idle();
		assertEquals("from another thread", js().callJSFunction("got"));
	}

	@Test
	public void scriptClassesAreReachedByTheirNamesAndReleasedWithThePage() throws Exception {
		GaeaAndroid activity = openSample();
		// describe joins typeof and a summary of its argument with a colon; the root of the page's
		// doc is an XMLElement named list.
		assertEquals("object:XMLElement list", js().callJSFunction("describe(doc.getRootElement())"));
		// An expression string can be evaluated as well: XMLDocument is visible as a function, and
		// JSON has no foo member.
		assertEquals("function:undefined", js().callJSFunction("typeof XMLDocument + ':' + typeof JSON.foo"));
		// The script's doc variable reaches Java as a JSXMLDocumentValue host object.
		JSXMLDocumentValue doc = (JSXMLDocumentValue) js().callJSFunction("doc");
		assertEquals("list", doc.getDomElement().getName());

		// Leaving the page releases the document, so the reference the test still holds reports no
		// DOM element.
		activity.onBackPressed();
		assertNull(doc.getDomElement());
	}

	@Test
	public void anXmlDocumentScriptShowsItsResultOnThePage() throws Exception {
		openSample();
		// The message view is found by resource name through the welcome activity's resources and
		// package.
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(
				welcome_.getResources().getIdentifier("exmobi_alert_message", "id", welcome_.getPackageName()));
		// The sample page's script reports its XML results in an alert on load, and this is the
		// alert's whole text.
		assertEquals("parsed true, 2 items, two is second, root list, <made/>", message.getText().toString());
	}

	@Test
	public void valuesCrossBetweenJavaAndScript() throws Exception {
		openSample();
		// numbers: a whole number reaches Java code as text without ".0" (a long call id)
		assertEquals("1234567890123", JSUtil.getParamString(new Object[] { js().callJSFunction("echo", new Object[] { 1234567890123L }) }, 0));
		// A fractional value keeps its fraction: 2.5 comes back as 2.5.
		assertEquals("2.5", JSUtil.getParamString(new Object[] { js().callJSFunction("echo", new Object[] { 2.5 }) }, 0));
		// arrays both ways
		NativeArray array = (NativeArray) js().callJSFunction("echo", new Object[] { new NativeArray(new Object[] { "a", "b" }) });
		assertEquals(2, array.getLength());
		assertEquals("b", array.get(1));
		// An array built by script is summarised by its length, 3, and the null element is
		// counted.
		assertEquals("object:3", js().callJSFunction("describe", new Object[] { js().callJSFunction("[1, 'x', null]") }));
		// objects: a script object reaches Java as JSON, a NativeJson reaches script as an object
		assertEquals("{\"a\":[1,\"y\"]}", Context.jsonToString(js().callJSFunction("({a: [1, 'y']})")));
		assertEquals("object:{\"b\":2}", js().callJSFunction("describe", new Object[] { new NativeJson("{\"b\":2}") }));
		// host objects keep their identity and get their class's prototype
		JSXMLElementValue element = new JSXMLElementValue(DomParser.parseXmlDocumentText("<x/>"));
		// echo returns the very same element instance.
		assertSame(element, js().callJSFunction("echo", new Object[] { element }));
		assertEquals("object:XMLElement x", js().callJSFunction("describe", new Object[] { element }));
		// undefined and missing arguments reach Java as null
		assertNull(js().callJSFunction("echo()"));
		// Index 0 of an empty argument array gives null rather than an exception.
		assertNull(JSUtil.getParamString(new Object[0], 0));
	}
}
