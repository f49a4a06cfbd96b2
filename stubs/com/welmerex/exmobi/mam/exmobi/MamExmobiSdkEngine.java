/*
 * Stand-in for the MAM (app store and device management) SDK that a build of the client can
 * bundle (no registry serves it): only the members that com.welmerex.gaea.export.mam.ExMobMAMEngine
 * reflects on. There is no MAM server and nobody is signed in: requests are answered through
 * ExMobMAMEngine's callbacks with "not signed in" (code -1), the store screens and device
 * management refuse (do nothing), and there are no apps. It keeps the settings it is given.
 */
package com.welmerex.exmobi.mam.exmobi;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.export.mam.ExMobMAMEngine;

import java.util.ArrayList;

import org.json.JSONObject;

public class MamExmobiSdkEngine {
	static final String NOT_SIGNED_IN = "{\"code\":-1,\"msg\":\"not signed in\"}";
	private static JSONObject settings_ = new JSONObject();

	public static void initMam(Context context) {
	}

	public static void setSettingInfo(Context context, String json) {
		try {
			settings_ = new JSONObject(json);
		} catch (Exception e) {
			// not JSON: the settings stay
		}
	}

	public static void setMosAdress(Context context, String mosUrl) {
		try {
			settings_.put("mosUrl", mosUrl);
		} catch (Exception e) {
			// a null address is not kept
		}
	}

	/**
	 * @return the settings as JSON text, null before any is set
	 */
	public static String getSettingInfo() {
		return settings_.length() == 0 ? null : settings_.toString();
	}

	public static void loginMam(String json, Context context) {
		ExMobMAMEngine.onLoginResp(NOT_SIGNED_IN);
	}

	public static void logoutMam(String json, Context context) {
		ExMobMAMEngine.onLogoutResp(NOT_SIGNED_IN);
	}

	public static void unBind(String json, Context context) {
		ExMobMAMEngine.unBindRsp(NOT_SIGNED_IN);
	}

	public static void getAppUpdateInfos(Context context) {
		ExMobMAMEngine.getAppUpDateInfosResponse(NOT_SIGNED_IN);
	}

	public static void checkAppInfo(String json, Context context) {
		ExMobMAMEngine.checkAppInfoRsp(NOT_SIGNED_IN);
	}

	public static ArrayList<Object> getAppInfos(Context context) {
		return new ArrayList<Object>();
	}

	/**
	 * The store screens, app starts, reminders and device-management commands need a signed-in
	 * account.
	 */
	public static void startMamSearchUi(Context context) {
	}

	public static void startMamListUi(Context context) {
	}

	public static void startMamAppUi(String json, Context context) {
	}

	public static void closeMamNativeActivity(Context context) {
	}

	public static void openApp(String json, Context context) {
	}

	public static void notifyRemind(Context context) {
	}

	public static void exeCommand(String msg, Context context) {
	}

	public static void stopMDM(Context context) {
	}

	public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data, Context context) {
	}
}
