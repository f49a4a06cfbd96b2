package com.welmerex.gaea.export;

import static com.welmerex.gaea.export.EnginePage.REFUSED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine;
import com.welmerex.gaea.export.cipherdb.ExmobiSdkCipherdbEngine;
import com.welmerex.gaea.export.fhim.ExMobFHIMEngine;
import com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine;
import com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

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
	public void fhImAnswersItsRequestsAndKeepsItsSettings() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExMobFHIMEngine.init(activity, "ExMobi");
		ExMobFHIMEngine.setSettingInfo("{\"ip\":\"127.0.0.1\",\"port\":9000}");
		assertEquals("{\"ip\":\"127.0.0.1\",\"port\":9000}", ExMobFHIMEngine.getSettingInfo().toString());
		ExMobFHIMEngine.login("{\"user\":\"ann\"}", EnginePage.callback("login"));
		ExMobFHIMEngine.createGroup("{\"name\":\"team\"}", EnginePage.callback("create"));
		ExMobFHIMEngine.deleteGroupMember("{\"groupId\":\"g1\"}", EnginePage.callback("remove"));
		ExMobFHIMEngine.groupExists("{\"groupId\":\"g1\"}", EnginePage.callback("exists"));
		assertEquals("login -1 | create " + REFUSED + " | remove " + REFUSED + " | exists " + REFUSED,
				EnginePage.answers());
		assertFalse(ExMobFHIMEngine.clearMemberMessage("{}"));
	}

	@Test
	public void voiceInputTakesTheGivenKeysThenTheSettingsThenThePlaceholders() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkBaiduVoiceEngine.init(activity, "", null);
		assertEquals("YOUR_BAIDU_VOICE_API_KEY", BaiduVoiceSdkEngine.apiKey_);
		assertEquals("YOUR_BAIDU_VOICE_SECRET_KEY", BaiduVoiceSdkEngine.secretKey_);
		Global.getOaSetInfo().baiduvoice_apikey = "setApi";
		Global.getOaSetInfo().baiduvoice_secretkey = "setSecret";
		ExmobiSdkBaiduVoiceEngine.init(activity, "givenApi", "");
		assertEquals("givenApi", BaiduVoiceSdkEngine.apiKey_);
		assertEquals("setSecret", BaiduVoiceSdkEngine.secretKey_);

		ExmobiSdkBaiduVoiceEngine.record("{\"language\":\"en\"}", EnginePage.callback("voice"));
		ExmobiSdkBaiduVoiceEngine.onRecordResp("");
		assertEquals("voice {\"code\":-1,\"msg\":\"speech service unavailable\"}", EnginePage.answers());
	}

	@Test
	public void aCaptchaAnswersOnThePageHandlerAndBadDataStartsNone() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkGeeEngine.show(activity, "{\"gt\":\"g\",\"challenge\":\"c1\",\"success\":true,\"https\":false,\"language\":\"en\"}",
				EnginePage.callback("captcha"));
		ExmobiSdkGeeEngine.show(activity, "not json", EnginePage.callback("bad"));
		assertEquals("", Screens.page().js_.callJSFunction("answers.join()"));
		assertEquals("captcha {\"code\":-1,\"challenge\":\"c1\",\"validate\":\"\",\"seccode\":\"\"}", EnginePage.answers());
	}

	@Test
	public void aPagesCipherDatabaseRunsItsStatementsAndTransactions() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExmobiSdkCipherdbEngine db = new ExmobiSdkCipherdbEngine(Screens.page());
		String dir = Global.getFileRootPath() + "data/db";
		db.initCipherDataBase(activity);
		assertNull(db.query("select 1"));
		assertTrue(db.open("notes.db", dir, "pw"));
		assertTrue(db.isOpen());
		assertTrue(db.execute("create table note (id integer, text text)"));
		assertTrue(db.isTableExist("note"));
		assertTrue(db.transaction(new ArrayList<String>(Arrays.asList("insert into note values (1, 'a')",
				"insert into note values (2, 'b')"))));
		assertFalse(db.transaction(new ArrayList<String>(Arrays.asList("insert into note values (3, 'c')",
				"insert into nowhere values (4)"))));
		ArrayList<String[]> rows = db.query("select id, text from note order by id");
		assertEquals(3, rows.size());
		assertArrayEquals(new String[] { "id", "text" }, rows.get(0));
		assertArrayEquals(new String[] { "2", "b" }, rows.get(2));
		assertEquals("text", db.getTableCols("note").get(2)[1]);
		assertTrue(db.reKey("pw2"));
		assertTrue(ExmobiSdkCipherdbEngine.encryptDb(activity, dir + "/notes.db", dir + "/notes.enc", "pw2"));
		assertTrue(new File(dir, "notes.enc").isFile());
		assertTrue(db.dropTable("note"));
		assertFalse(db.isTableExist("note"));
		assertTrue(db.close());
		assertFalse(db.isOpen());
	}
}
