/*
 * Calls ExMobMAMEngine's static entry points from the engines page, with page script functions as
 * callbacks and nobody signed in. The first test checks that each request is answered once with
 * the refusal, in call order, and which late responses still reach a callback. The second opens
 * and closes the reminder page over the active page. The third checks which files, folders and
 * state cleanExmobiData removes before it ends the client.
 */
package com.welmerex.gaea.export;

import static com.welmerex.gaea.export.EnginePage.REFUSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The MAM engine and its M+ bridge, called as their callers call them, with the engines page's
 * script functions as callbacks; the SDKs (the stand-ins) have nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class MamEngineTest {
	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void requestsAreAnsweredOnce() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		// initMam is given the activity before any request; getExmobiActivity later returns that
		// same activity.
		ExMobMAMEngine.initMam(activity);
		ExMobMAMEngine.login("{\"user\":\"ann\"}", EnginePage.callback("login"), activity);
		ExMobMAMEngine.unBind("{}", EnginePage.callback("unbind"), activity);
		ExMobMAMEngine.getAppUpdateInfos(EnginePage.callback("updates"), activity);
		ExMobMAMEngine.checkAppInfo("{\"appid\":\"sample\"}", EnginePage.callback("check"), activity);
		// invoke returns 0 and, like the other calls, answers through its callback.
		assertEquals(0, ExMobMAMEngine.invoke("{\"action\":\"chat\"}", EnginePage.callback("mplus"), activity));
		assertEquals("login " + REFUSED + " | unbind " + REFUSED + " | updates " + REFUSED + " | check " + REFUSED
				+ " | mplus " + REFUSED, EnginePage.answers());
		assertTrue(ExMobMAMEngine.getAppInfos(activity).isEmpty());
		assertEquals(com.welmerex.mobiark.uaa.util.Utils.getDeviceID(activity), ExMobMAMEngine.getClientId());
		assertSame(activity, ExMobMAMEngine.getExmobiActivity());

		// a login answer reaches its callback once; the app check keeps its callback
		ExMobMAMEngine.onLoginResp("{\"code\":0}");
		// The empty app check response reaches the check callback a second time, as null, while
		// the login response adds nothing.
		ExMobMAMEngine.checkAppInfoRsp("");
		assertTrue(EnginePage.answers().endsWith("mplus " + REFUSED + " | check null"));
	}

	@Test
	public void theRemindUndoPageOpensOverTheActivePageAndCloses() throws Exception {
		EnginePage.open();
		HtmlPage engines = Screens.page();
		ExMobMAMEngine.openRemindUndo();
		// The test idles the main looper before reading the active page, so the reminder page has
		// opened by then.
		Screens.idle();
		HtmlPage remind = Screens.page();
		assertEquals("Reminder", remind.getElmentsByTagName("div").get(0).pElement_.getText());
		// The reminder page shares the engines page's location and window instead of opening a
		// window of its own.
		assertEquals(engines.pageLocation_, remind.pageLocation_);
		assertSame(engines.pWindow_, remind.pWindow_);

		ExMobMAMEngine.closeRemindUndo();
		assertSame(engines, Screens.page());
	}

	@Test
	public void cleaningTheDataEmptiesTheCachesAndAppsThenEndsTheClient() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		String root = Global.getFileRootPath();
		File cached = new File(root + "data/downloadcache/app/a/b.zip");
		File handwriting = new File(root + "data/handwriting/pad.png");
		File db = new File(activity.getFilesDir(), "cacheData.db");
		for (File f : new File[] { cached, handwriting, db }) {
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// Expected afterwards: the download cache's app folder is emptied but kept, the
		// handwriting file, the sample app's folder under apps and cacheData.db are gone, the
		// activity is finishing and GaeaMain's context is cleared.
		ExMobMAMEngine.cleanExmobiData();
		assertFalse(new File(root + "data/downloadcache/app/a").exists());
		assertTrue(new File(root + "data/downloadcache/app").isDirectory());
		assertFalse(handwriting.exists());
		assertFalse(new File(root + "apps/sample").exists());
		assertFalse(db.exists());
		assertTrue(activity.isFinishing());
		assertNull(GaeaMain.getContext());
	}
}
