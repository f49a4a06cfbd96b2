/*
 * Stand-in for the SMS-code plug-in, which no registry serves (nor its code server): only the
 * members that ExmobiSdkMobEngine reaches by reflection. sendSms makes a 4-digit code, sends it
 * to the phone in an SMS from this device and keeps it; verifyCode checks a code against the
 * phone's last one. There is no voice call here: sendVoice answers that voice codes are not
 * available. Answers go through ExmobiSdkMobEngine.sendSmsResp, sendVoiceResp and
 * verifyCodeResp: {"code": 0} or {"code": -1, "message": …}.
 */
package com.welmerex.client.gaea.exmobimobsdk;

import android.content.Context;
import android.telephony.SmsManager;

import com.welmerex.gaea.export.mob.ExmobiSdkMobEngine;

import java.security.SecureRandom;
import java.util.HashMap;

public class SdkMobEngine {
	private static final HashMap<String, String> codes_ = new HashMap<String, String>();
	private static final SecureRandom random_ = new SecureRandom();

	public static void register(Context context, String apiKey, String secretKey) {
	}

	public static void sendSms(String phone) {
		if (phone == null || phone.length() == 0) {
			ExmobiSdkMobEngine.sendSmsResp(fail("no phone number"));
			return;
		}
		String code = String.format("%04d", random_.nextInt(10000));
		try {
			SmsManager.getDefault().sendTextMessage(phone, null, "Your code: " + code, null, null);
		} catch (RuntimeException e) {
			ExmobiSdkMobEngine.sendSmsResp(fail("the SMS can't be sent"));
			return;
		}
		codes_.put(phone, code);
		ExmobiSdkMobEngine.sendSmsResp("{\"code\":0}");
	}

	public static void sendVoice(String phone) {
		ExmobiSdkMobEngine.sendVoiceResp(fail("voice codes are not available"));
	}

	public static void verifyCode(String phone, String code) {
		boolean right = code != null && code.equals(codes_.get(phone));
		if (right) {
			codes_.remove(phone);
		}
		ExmobiSdkMobEngine.verifyCodeResp(right ? "{\"code\":0}" : fail("wrong code"));
	}

	private static String fail(String message) {
		return "{\"code\":-1,\"message\":\"" + message + "\"}";
	}
}
