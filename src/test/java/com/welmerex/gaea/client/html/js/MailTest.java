/*
 * Opens the sample mail and push-mail pages and checks what their scripts hand to the platform and
 * record in page variables. The mail page's intent is read back from the started activities. On
 * the push-mail page, the results and answers variables and the latest toast show the plug-in's
 * not-signed-in replies. The third test calls the push-mail engine's callback runner directly. It
 * passes functions built by evaluating script on the open page.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.export.pushmail.ExMobiEnginePushmail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MailObject (mail.xhtml), and MailManager and JSPushMailUtil over the push-mail plug-in
 * (pushmail.xhtml).
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	private static Function function(String script) {
		// Wrapping the script in brackets makes it parse as an array literal, so a function
		// expression is not read as a declaration. The first element is then taken out.
		return (Function) ((NativeArray) SamplePage.eval("[" + script + "]")).get(0);
	}

	@Test
	public void aMailObjectOpensTheMailComposerWithItsAddressesTextAndAttachments() throws Exception {
		GaeaAndroid page = SamplePage.open("mail.xhtml");
		Intent mail = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] { "a@example.com", "b@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "c@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("The data and the icon", mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The page-relative data.xml resolves under the page folder, and the res: entry resolves
		// under the app root. The page's attached variable keeps both original forms.
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/ExMobi/apps/sample/page/data.xml"),
				Uri.parse("file:///sdcard/ExMobi/apps/sample/icon.png")), files);
		assertEquals("data.xml,res:icon.png", SamplePage.eval("attached"));
	}

	@Test
	public void mailManagerAndPushMailUtilReachThePushMailPlugInWhichIsNotSignedIn() throws Exception {
		SamplePage.open("pushmail.xhtml");
		// Eleven comma-joined results from the page's calls, where -1 and 0 stand beside an empty
		// entry and the server address.
		assertEquals("-1,0,,0,mail.example.com:8025,-1,0,0,0,-1,-1", SamplePage.eval("results"));
		// Each of the three callbacks answers with its own not-signed-in reply.
		assertEquals("address not signed in,status not signed in,mail not signed in", SamplePage.eval("answers.join()"));
		assertEquals("Push mail: not signed in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePushMailEngineRunsItsCallbacks() throws Exception {
		GaeaAndroid page = SamplePage.open("pushmail.xhtml");
		// Initialises the engine with the open page before any callback is run through it.
		ExMobiEnginePushmail.initPushMail(page);
		// The arguments "x" and 2 reach the called function, which records them in answers.
		ExMobiEnginePushmail.executeonCallback(function("called"), null, new Object[] { "x", 2 });
		// A throwing callback and a null one are also run. The final check finds the first
		// callback's answer still newest, so neither added an answer or escaped as an exception.
		ExMobiEnginePushmail.executeonCallback(function("function() { throw 'broken'; }"), null, new Object[0]);
		ExMobiEnginePushmail.executeonCallback(null, null, new Object[0]);
		assertEquals("called x 2", SamplePage.eval("answers[answers.length - 1]"));
	}
}
