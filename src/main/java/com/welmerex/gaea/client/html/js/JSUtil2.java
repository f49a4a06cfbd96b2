/*
 * Sends one SMS per call through SmsManager and asks for a broadcast once it is sent. The
 * broadcast's action tells the receiver whether a script callback is waiting in sms_callback.
 */
package com.welmerex.gaea.client.html.js;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.welmerex.gaea.client.base.GaeaMain;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script object "JSUtil2": sendSms(phone, text[, callback]) sends a text message. The SMS
 * receiver (core.sms.SmsReceiver) gets the send's result: with a callback as EXMOBI_SMS_SEND,
 * which calls callback({code: 0 sent, -1 failed}); without one as SMS_SEND, which shows a toast.
 */
public class JSUtil2 extends ScriptableObject {
	/**
	 * The callback of the last send that gave one.
	 */
	public static Function sms_callback;

	public void jsFunction_sendSms(Object[] args) {
		String phone = JSUtil.getParamString(args, 0);
		String text = JSUtil.getParamString(args, 1);
		Function callback = JSUtil.getParamFunction(args, 2);
		// Only a call that passes a function replaces sms_callback; a send without one keeps the
		// earlier callback stored but uses the SMS_SEND action.
		if (callback != null) {
			sms_callback = callback;
		}
		Context context = GaeaMain.getContext();
		Intent result = new Intent(callback != null ? "EXMOBI_SMS_SEND" : "SMS_SEND")
				.setPackage(context.getPackageName());
		// The result broadcast is limited to this app's package, and the PendingIntent is
		// immutable.
		PendingIntent sent = PendingIntent.getBroadcast(context, 0, result, PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(phone, null, text, sent, null);
	}
}
