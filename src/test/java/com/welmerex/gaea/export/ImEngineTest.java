/*
 * Calls ExMobIMEngine's static entry points from the engines page while nobody is signed in to the
 * IM SDK. One test taps a message notification and checks that the client closes itself. The other
 * writes settings to data/sys/imsetting.xml and reads them back, both in Java and from page
 * script, including the MOS address that reaches ExMobMAMEngine.
 */
package com.welmerex.gaea.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.export.im.ExMobIMEngine;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM engine, called as its callers call it; its SDK (the stand-in) has nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImEngineTest {
	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void aTappedMessageNotificationClosesTheAppThatIsNotTheImApp() throws Exception {
		GaeaAndroid activity = EnginePage.open();
		ExMobIMEngine.setSettingInfo("{\"ip\":\"127.0.0.1\",\"chatPath\":\"res:page/chat.xhtml\"}", "im");
		// The tap carries the sender and the session as extras. Once handled, it leaves no active
		// window and finishes the activity.
		Intent tap = new Intent().putExtra("Main_FromUserName", "Bob").putExtra("Main_Session", "g7");
		ExMobIMEngine.handleReceiver(activity, tap);
		Screens.idle();
		assertNull(Screens.windows().getActiveWindow());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void settingsAreWrittenOnlyWithAnIpAndReadBackWithTheirDefaults() throws Exception {
		EnginePage.open();
		File file = new File(Global.getFileRootPath() + "data/sys/imsetting.xml");
		// Settings without an ip are ignored: no file is written and nothing is read back.
		ExMobIMEngine.setSettingInfo("{\"port\":9000}", "im");
		assertFalse(file.exists());
		assertNull(ExMobIMEngine.getSettingInfo());

		ExMobIMEngine.setSettingInfo("{\"ip\":\"127.0.0.1\",\"mosUrl\":\"http://127.0.0.1/mos?a=1&b=<2>\",\"sound\":false}", "im");
		// Missing fields take defaults such as port 8443 and filePort -1, and org.json escapes
		// each / in mosUrl as \/.
		String saved = "{\"ip\":\"127.0.0.1\",\"port\":8443,\"lvsIp\":\"\",\"lvsPort\":0,\"fileIp\":\"\",\"filePort\":-1,"
				+ "\"mosUrl\":\"http:\\/\\/127.0.0.1\\/mos?a=1&b=<2>\",\"iconUrl\":\"\",\"vibrate\":true,\"sound\":false,\"dataUrl\":\"\"}";
		assertEquals(saved, ExMobIMEngine.getSettingInfo().toString());
		assertEquals("127.0.0.1 8443", Screens.page().js_.callJSFunction("var s = E.im.ExMobIMEngine.getSettingInfo(); s.ip + ' ' + s.port"));
		// the settings' MOS address reaches the MAM engine
		assertTrue(ExMobMAMEngine.getSettingInfo().toString().contains("\"mosUrl\":\"http:\\/\\/127.0.0.1\\/mos?a=1&b=<2>\""));

		// A later call without an ip leaves the saved settings as they were.
		ExMobIMEngine.setSettingInfo("{\"port\":9000}", "im");
		assertEquals(saved, ExMobIMEngine.getSettingInfo().toString());
	}
}
