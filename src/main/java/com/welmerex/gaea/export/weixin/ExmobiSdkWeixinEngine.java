/*
 * Each public call records in static fields what should receive the answer, then invokes the
 * plug-in's public static method of the same name by reflection with the exact parameter types
 * given. For a share, share runs before the call, so an answer that arrives during the call still
 * finds the handler, sender and function. onSendResp prefers the explicit function and otherwise
 * falls back to the sender's callback for its sendType. It hands the JSON to the handler at most
 * once. Pay and sign-in keep only their last function, which is never cleared.
 */
package com.welmerex.gaea.export.weixin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * Static bridge to the WeChat plug-in, reached by reflection; when it is absent each call is
 * logged and its callback never runs. The plug-in answers a share through onSendResp, a payment
 * through onPayResp and a sign-in through onAuthResp, each with a JSON text that goes to the
 * script callback of the last such call.
 */
public class ExmobiSdkWeixinEngine {
	private static final String TAG = "ExmobiSdkWeixinEngine";
	private static final String SDK = "com.welmerex.client.gaea.exmobiweixinsdk.SdkWeixinEngine";

	/**
	 * These are set together by share and read by onSendResp. A second share before the first
	 * answer replaces all of them, so the first answer reaches the second share's receivers.
	 */
	static JSWeixinUtil sender_;
	static Handler sendHandler_;
	static Function sendFunction_;
	static Function payFunction_;
	static Function authFunction_;

	/**
	 * Registers the app's WeChat key with the plug-in (for the page of the window).
	 */
	public static void init(JSWindowValue window, String appId, Context context) {
		call("init", new Class<?>[] { Context.class, String.class }, context, appId);
	}

	public static void unRegisterApp() {
		call("unRegisterApp", new Class<?>[0]);
	}

	public static boolean isWeixinInstalled() {
		// This is false also when the plug-in is absent or throws, since call then returns null.
		return Boolean.TRUE.equals(call("isWeixinInstalled", new Class<?>[0]));
	}

	public static boolean isSupportPay() {
		return Boolean.TRUE.equals(call("isSupportPay", new Class<?>[0]));
	}

	/**
	 * Shares a text to a chat (scene 0) or the timeline (scene 1). The answer goes to function, or
	 * when it is null to the sender's callback of its sendType; and to handler when one is given.
	 */
	public static void sendText(String text, int scene, Handler handler, JSWeixinUtil sender, Function function) {
		share(handler, sender, function);
		// Integer.class is looked up, not int.class, so the plug-in's method must take a boxed
		// Integer; varargs boxes the int scene.
		call("sendText", new Class<?>[] { String.class, Integer.class }, text, scene);
	}

	/**
	 * Shares the image file; as sendText.
	 */
	public static void sendImage(String path, int scene, Handler handler, JSWeixinUtil sender, Function function) {
		share(handler, sender, function);
		call("sendImage", new Class<?>[] { String.class, Integer.class }, path, scene);
	}

	/**
	 * Shares the web page that the JSON text describes (url, title, description, imgPath); as
	 * sendText.
	 */
	public static void sendWebPage(String json, int scene, Handler handler, JSWeixinUtil sender, Function function) {
		share(handler, sender, function);
		call("sendWebPage", new Class<?>[] { String.class, Integer.class }, json, scene);
	}

	public static void sendPayReq(String appId, String partnerId, String orderId, String nonceStr,
			String timestamp, String packageValue, String sign, Function function) {
		payFunction_ = function;
		// Seven String parameters, one for each argument, in the order passed below.
		Class<?>[] types = new Class<?>[7];
		java.util.Arrays.fill(types, String.class);
		call("sendPayReq", types, appId, partnerId, orderId, nonceStr, timestamp, packageValue, sign);
	}

	/**
	 * Asks the user to sign in to the app; the answer holds the code for getAccessToken.
	 */
	public static void getAuthCode(String scope, String state, Function function) {
		authFunction_ = function;
		call("getAuthCode", new Class<?>[] { String.class, String.class }, scope, state);
	}

	public static void onSendResp(String json) {
		Function function = sendFunction_;
		JSWeixinUtil sender = sender_;
		if (function == null && sender != null) {
			// sendType 0 picks the text callback, 1 the image callback, and any other value the
			// web-page callback.
			function = sender.sendType == 0 ? sender.onTextcallback
					: sender.sendType == 1 ? sender.onimagecallback : sender.webPageCallback;
		}
		answer(function, json);
		if (sendHandler_ != null) {
			// The handler gets a message with what 0 and the JSON as obj. Clearing the field
			// afterwards means the handler hears only one answer per share.
			sendHandler_.sendMessage(Message.obtain(sendHandler_, 0, json));
			sendHandler_ = null;
		}
	}

	public static void onPayResp(String json) {
		answer(payFunction_, json);
	}

	public static void onAuthResp(String json) {
		answer(authFunction_, json);
	}

	private static void share(Handler handler, JSWeixinUtil sender, Function function) {
		sendHandler_ = handler;
		sender_ = sender;
		sendFunction_ = function;
	}

	private static Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method method = Class.forName(SDK).getMethod(name, types);
			return method.invoke(null, args);
		} catch (Exception e) {
			Log.e(TAG, "===== " + name + " fail ====");
			// A null result makes both boolean queries return false.
			return null;
		}
	}

	private static void answer(Function function, String json) {
		try {
			if (function != null && json != null && json.length() > 0) {
				function.call(new Object[] { new NativeJson(json) });
			}
		} catch (Exception e) {
			Log.e(TAG, "answer " + e.getMessage());
		}
	}
}
