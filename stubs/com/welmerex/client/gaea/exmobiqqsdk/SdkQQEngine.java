/*
 * Stand-in for the QQ plug-in (QQ sign-in and sharing), which no registry serves: only the
 * members that ExmobiSdkQQEngine reaches by reflection. As a sign-in service it answers "not
 * signed in": isLogin is false, and login, getUserInfo and a share answer through
 * ExmobiSdkQQEngine.onLoginResp, getUserInfoResp and shareQQMessageResp with
 * {"code": -1, "message": "not signed in"}.
 */
package com.welmerex.client.gaea.exmobiqqsdk;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.export.qq.ExmobiSdkQQEngine;

public class SdkQQEngine {
	private static final String NOT_SIGNED_IN = "{\"code\":-1,\"message\":\"not signed in\"}";

	public static void setAppId(String appId) {
	}

	public static void setContext(Context context) {
	}

	public static void init() {
	}

	public static void setAppName(String appName) {
	}

	public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
	}

	public static void login(String scope) {
		ExmobiSdkQQEngine.onLoginResp(NOT_SIGNED_IN);
	}

	public static void logout() {
	}

	public static Boolean isLogin() {
		return false;
	}

	public static void getUserInfo(String token) {
		ExmobiSdkQQEngine.getUserInfoResp(NOT_SIGNED_IN);
	}

	public static void shareQQMessage(String title, String summary, Integer kind, String targetUrl,
			String imageUrl, String site) {
		ExmobiSdkQQEngine.shareQQMessageResp(NOT_SIGNED_IN);
	}
}
