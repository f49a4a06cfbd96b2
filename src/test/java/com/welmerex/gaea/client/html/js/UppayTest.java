/*
 * The plug-in's pay screen answers with a result set statically through
 * UPPayAssistEx.setPayResult, which defaults to fail. close() puts it back to fail so no test
 * inherits another answer. payScreenAnswers builds the PayActivity from the intent the page
 * started and hands its result code and intent back to the page activity. The page then records
 * each result, followed by the order number, in its answers array.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * JSUppayUtil on a page (uppay.xhtml), over the UnionPay plug-in, whose answer comes back to the
 * page activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UppayTest {

	@After
	public void close() {
		// The pay result is static and shared by all tests, so it is reset before the screens
		// close.
		UPPayAssistEx.setPayResult("fail");
		Screens.closeAll();
	}

	/**
	 * Lets the pay screen that the page started answer, and hands its answer to the page activity.
	 */
	private static void payScreenAnswers(GaeaAndroid page) {
		// Each call consumes one start, so the calls must match the page's pay calls one for one.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
		// The order number travels to the pay screen in the tn extra.
		assertEquals("201901", started.intent.getStringExtra("tn"));
		// setup() runs the pay screen's lifecycle, in which it sets its result from the configured
		// answer.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		// The shadow has no real result delivery, so the result is handed to the page activity by
		// hand.
		shadowOf(page).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
	}

	@Test
	public void aPaymentIsUnpaidUnlessTheTestSetsAnotherAnswer() throws Exception {
		GaeaAndroid page = SamplePage.open("uppay.xhtml");
		// This answers the pay call the page makes while it loads, which still uses the default
		// fail.
		payScreenAnswers(page);
		UPPayAssistEx.setPayResult("cancel");
		SamplePage.eval("pay({tn: '201901', mode: '01'})");
		payScreenAnswers(page);
		UPPayAssistEx.setPayResult("success");
		SamplePage.eval("pay({tn: '201901', mode: '01'})");
		payScreenAnswers(page);
		// Each answer is a result word followed by the order number.
		assertEquals("fail 201901,cancel 201901,success 201901", SamplePage.eval("answers.join()"));
	}

	@Test
	public void anOrderWithoutItsNumberFailsAtOnce() throws Exception {
		GaeaAndroid page = SamplePage.open("uppay.xhtml");
		// Drops the pay screen started while the page loaded, so the null checks below see only
		// the new calls.
		shadowOf(page).getNextStartedActivityForResult();
		SamplePage.eval("pay({tn: '', mode: '01'})");
		// An empty order number fails before any pay screen is started.
		assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
		// an order that is no JSON object fails the same way
		SamplePage.eval("uppay.pay('201901', paid, function (why) { answers.push(why); })");
		assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
		// The first fail carries the empty order number; the second is the reason passed to the
		// failure callback.
		assertEquals("fail ,fail", SamplePage.eval("answers.join()"));
	}
}
