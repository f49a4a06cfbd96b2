/*
 * Each send is checked through the shadow SmsManager's last text parameters. sent() fires that
 * send's PendingIntent with a chosen result code and idles the main looper so the SMS receiver's
 * broadcast runs. A send with a callback reports code 0 or -1 to the page, and a send without one
 * shows a toast.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;

import com.welmerex.gaea.client.html.activity.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * JSUtil2.sendSms on a page (sms.xhtml): the send's result reaches the SMS receiver, which hands
 * it to the page's callback, or shows it as a toast when the page gave none.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSendTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * The radio's answer to the last send.
	 */
	private static void sent(int result) throws Exception {
		// Firing the same sent intent again delivers another result for the same send, which lets
		// one send be answered twice.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(result);
		// The broadcast is delivered on the main looper, so it must be idled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSendsResultGoesToTheCallbackOrToAToast() throws Exception {
		SamplePage.open("sms.xhtml");
		SamplePage.eval("new JSUtil2().sendSms('13800000001', 'Meeting at 10', function(a) { answers.push('sent ' + a.code); })");
		assertEquals("Meeting at 10", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		sent(Activity.RESULT_OK);
		// RESULT_OK maps to code 0 and any error result to -1, and both answers reach the one
		// callback.
		sent(SmsManager.RESULT_ERROR_NO_SERVICE);
		// slice(2) skips the two answers the page recorded while loading.
		assertEquals("sent 0,sent -1", SamplePage.eval("answers.slice(2).join()"));

		SamplePage.eval("new JSUtil2().sendSms('13800000001', 'Meeting at 11')");
		// Without a callback a failed send turns into a toast.
		sent(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("The SMS could not be sent", ShadowToast.getTextOfLatestToast());
		// A later success on the same send replaces the latest toast.
		sent(Activity.RESULT_OK);
		assertEquals("The SMS was sent", ShadowToast.getTextOfLatestToast());
	}
}
