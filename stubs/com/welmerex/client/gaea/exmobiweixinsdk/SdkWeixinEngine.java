/*
 * Stand-in for the WeChat plug-in (WeChat sharing, sign-in and pay), which no registry serves:
 * only the members that ExmobiSdkWeixinEngine reaches by reflection. It tells whether the WeChat
 * app is installed; as a sign-in service it answers a share and a sign-in (getAuthCode) with
 * {"code": -1, "message": "not signed in"}, and as a billing service it answers a payment with
 * {"code": -1, "message": "not paid"} and doesn't support pay; the answers go through
 * ExmobiSdkWeixinEngine.onSendResp, onAuthResp and onPayResp.
 */
package com.welmerex.client.gaea.exmobiweixinsdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine;

public class SdkWeixinEngine {
	private static final String NOT_SIGNED_IN = "{\"code\":-1,\"message\":\"not signed in\"}";

	private static Context context_;

	public static void init(Context context, String appId) {
		context_ = context;
	}

	public static void unRegisterApp() {
	}

	public static Boolean isWeixinInstalled() {
		try {
			context_.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Boolean isSupportPay() {
		return false;
	}

	public static void sendText(String text, Integer scene) {
		ExmobiSdkWeixinEngine.onSendResp(NOT_SIGNED_IN);
	}

	public static void sendImage(String path, Integer scene) {
		ExmobiSdkWeixinEngine.onSendResp(NOT_SIGNED_IN);
	}

	public static void sendWebPage(String json, Integer scene) {
		ExmobiSdkWeixinEngine.onSendResp(NOT_SIGNED_IN);
	}

	public static void sendPayReq(String appId, String partnerId, String orderId, String nonceStr,
			String timestamp, String packageValue, String sign) {
		ExmobiSdkWeixinEngine.onPayResp("{\"code\":-1,\"message\":\"not paid\"}");
	}

	public static void getAuthCode(String scope, String state) {
		ExmobiSdkWeixinEngine.onAuthResp(NOT_SIGNED_IN);
	}
}
