/*
 * Every public request stores its callback in a static field, then invokes the plug-in's static
 * method of the same name by reflection. Only one pending callback per kind exists, so a second
 * sendSms before the first answer sends both answers to the second function. Callbacks are never
 * cleared, so a later answer of the same kind runs the same function again. An answer with no text
 * or no callback is dropped, and a failing script callback is only logged.
 */
package com.welmerex.gaea.export.mob;

import android.content.Context;

import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Static bridge to the SMS-code plug-in, reached by reflection; when it is absent each call is
 * logged and its callback never runs. The plug-in answers each call with a JSON text through
 * sendSmsResp, sendVoiceResp or verifyCodeResp, which hand it to the script callback of the
 * last such call.
 */
public class ExmobiSdkMobEngine {
	private static final String TAG = "ExmobiSdkMobEngine";
	private static final String SDK = "com.welmerex.client.gaea.exmobimobsdk.SdkMobEngine";

	static Function sendSmsFunction;
	static Function sendVoiceFunction;
	static Function verifyCodeFunction;

	public static void register(Context context, String apiKey, String secretKey) {
		call("register", new Class<?>[] { Context.class, String.class, String.class }, context, apiKey, secretKey);
	}

	/**
	 * Sends a code to the phone by SMS.
	 */
	public static void sendSms(String phone, Function function) {
		sendSmsFunction = function;
		call("sendSms", new Class<?>[] { String.class }, phone);
	}

	/**
	 * Tells the phone a code by a voice call.
	 */
	public static void sendVoice(String phone, Function function) {
		sendVoiceFunction = function;
		call("sendVoice", new Class<?>[] { String.class }, phone);
	}

	/**
	 * Checks the code that the phone's user typed.
	 */
	public static void verifyCode(String phone, String code, Function function) {
		verifyCodeFunction = function;
		call("verifyCode", new Class<?>[] { String.class, String.class }, phone, code);
	}

	public static void sendSmsResp(String json) {
		answer(sendSmsFunction, json);
	}

	public static void sendVoiceResp(String json) {
		answer(sendVoiceFunction, json);
	}

	public static void verifyCodeResp(String json) {
		answer(verifyCodeFunction, json);
	}

	private static void call(String name, Class<?>[] types, Object... args) {
		try {
			// getMethod matches the parameter types exactly and invoke gets null as its target, so
			// the plug-in must declare public static methods with exactly these types.
			Method method = Class.forName(SDK).getMethod(name, types);
			method.invoke(null, args);
		} catch (Exception e) {
			// Any failure is logged with only the method name and no detail, including a missing
			// class or an exception thrown inside the plug-in.
			Log.e(TAG, "===== " + name + " fail ====");
		}
	}

	private static void answer(Function function, String json) {
		try {
			if (function != null && json != null && json.length() > 0) {
				// The script receives the answer parsed as a JSON value, not as text.
				function.call(new Object[] { new NativeJson(json) });
			}
		} catch (Exception e) {
			Log.e(TAG, "answer " + e.getMessage());
		}
	}
}
