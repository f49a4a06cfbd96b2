/*
 * Opens sms.xhtml, lets its load-time calls request a code by SMS and by voice, and then reads the
 * sent text from the shadow SmsManager. Each verify call pushes its result onto the page's answers
 * array after the two load-time answers.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.welmerex.gaea.client.html.activity.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * JSMobSmsUtil on a page (sms.xhtml), over the SMS-code plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	@Test
	public void aCodeGoesToThePhoneBySmsAndOnlyThatCodeIsRight() throws Exception {
		SamplePage.open("sms.xhtml");
		// SMS codes are answered 0, while voice codes are refused with a message.
		assertEquals("sms 0,voice voice codes are not available", SamplePage.eval("answers.join()"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000000", sms.getDestinationAddress());
		// The sent text must match a fixed prefix and exactly four digits; the message is included
		// so a failure shows the text.
		assertTrue(sms.getText(), sms.getText().matches("Your code: \\d{4}"));
		// Removing the prefix leaves just the four digits.
		String code = sms.getText().substring("Your code: ".length());

		// Builds a code that is certain to be wrong: if the real one is 0000 it uses 0001,
		// otherwise 0000.
		SamplePage.eval("verify('" + (code.equals("0000") ? "0001" : "0000") + "')");
		SamplePage.eval("verify('" + code + "')");
		SamplePage.eval("verify('" + code + "')");
		// slice(2) skips the load-time answers. A wrong code gives -1, the right code gives 0, and
		// the same code given again gives -1, so a code is accepted only once.
		assertEquals("verify -1,verify 0,verify -1", SamplePage.eval("answers.slice(2).join()"));
	}
}
