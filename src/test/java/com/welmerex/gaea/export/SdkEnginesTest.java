/*
 * Calls four SDK engines from the engines page the way the page's callers do, passing script
 * functions from EnginePage.callback and reading the answers through EnginePage.answers. Each test
 * opens its own page, and closeAll closes the screens afterwards so that the next test starts
 * over.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;
import com.welmerex.gaea.export.fhim.ExMobFHIMEngine;
import com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The FH IM, voice input, captcha and cipher database engines, called as their callers call them,
 * with the engines page's script functions as callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkEnginesTest {
	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void fhImAnswersThroughThePageScriptsFunction() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExMobFHIMEngine.init(activity, "ExMobi");
		ExMobFHIMEngine.login("{\"user\":\"ann\"}", EnginePage.callback("login"));
		// The FH IM login answers its callback with -1.
		assertEquals("login -1", EnginePage.answers());
	}

	@Test
	public void aVoiceRecordingIsAnsweredThroughThePageScriptsFunction() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkBaiduVoiceEngine.init(activity, "", null);
		ExmobiSdkBaiduVoiceEngine.record("{\"language\":\"en\"}", EnginePage.callback("voice"));
		// With no speech service available, record answers code -1 with a message.
		assertEquals("voice {\"code\":-1,\"msg\":\"speech service unavailable\"}", EnginePage.answers());
	}

	@Test
	public void aCaptchaAnswersOnThePageHandlerAndBadDataStartsNone() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkGeeEngine.show(activity, "{\"gt\":\"g\",\"challenge\":\"c1\",\"success\":true,\"https\":false,\"language\":\"en\"}",
				EnginePage.callback("captcha"));
		// Data that is not JSON starts no captcha, so the bad callback never answers.
		ExmobiSdkGeeEngine.show(activity, "not json", EnginePage.callback("bad"));
		// Before the looper is idled the page has no answers yet: the captcha answer is posted to
		// the page's handler rather than called during show.
		assertEquals("", Screens.page().js_.callJSFunction("answers.join()"));
		// The answer echoes the challenge c1, with empty validate and seccode.
		assertEquals("captcha {\"code\":-1,\"challenge\":\"c1\",\"validate\":\"\",\"seccode\":\"\"}", EnginePage.answers());
	}

	@Test
	public void aPagesCipherDatabaseRunsItsStatementsAndQueries() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkCipherdbEngine db = new ExmobiSdkCipherdbEngine(Screens.page());
		// initCipherDataBase gets the activity before open, which takes the database name, its
		// folder and a password.
		db.initCipherDataBase(activity);
		assertTrue(db.open("notes.db", Global.getFileRootPath() + "data/db", "pw"));
		assertTrue(db.execute("create table note (id integer, text text)"));
		assertTrue(db.execute("insert into note values (2, 'b')"));
		ArrayList<String[]> rows = db.query("select id, text from note");
		// query returns the column names as its first row, then each row's values as strings, so 2
		// comes back as "2".
		assertArrayEquals(new String[] { "id", "text" }, rows.get(0));
		assertArrayEquals(new String[] { "2", "b" }, rows.get(1));
	}
}
