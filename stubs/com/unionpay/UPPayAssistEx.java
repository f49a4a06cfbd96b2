/*
 * Stand-in for the UnionPay plug-in, which no registry serves: only the members that JSUppayUtil
 * reaches by reflection. As a billing service it answers unpaid: its pay screen (PayActivity)
 * ends at once with pay_result "fail", unless a test's own call to setPayResult sets another
 * answer.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	/**
	 * The request code of the pay screen.
	 */
	public static final int PAY_REQUEST = 1010;
	private static String payResult_ = "fail";

	/**
	 * Starts the pay screen for the order tn; its answer comes to the activity's onActivityResult.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String extra1, String extra2,
			String tn, String mode) {
		activity.startActivityForResult(new Intent(activity, payActivity).putExtra("tn", tn).putExtra("mode", mode),
				PAY_REQUEST);
	}

	/**
	 * Sets the answer of the pay screen: "success", "fail" or "cancel". Only tests call it.
	 */
	public static void setPayResult(String payResult) {
		payResult_ = payResult;
	}

	public static String getPayResult() {
		return payResult_;
	}
}
