/*
 * Stand-in for the UnionPay plug-in's pay screen (see com.unionpay.UPPayAssistEx): it ends at
 * once, answering pay_result "fail" (unpaid) unless a test has set another answer.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.getPayResult()));
		finish();
	}
}
