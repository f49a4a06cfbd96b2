/*
 * Stand-in for the FH IM SDK that a build of the client can bundle (no registry serves it): only
 * the members that com.welmerex.gaea.export.fhim.ExMobFHIMEngine reflects on. There is no IM server
 * and nobody is signed in: each request is answered through ExMobFHIMEngine's callbacks with "not
 * signed in" (code -1). It keeps the settings it is given.
 */
package com.welmerex.fhim;

import android.content.Context;

import com.welmerex.gaea.export.fhim.ExMobFHIMEngine;

import org.json.JSONObject;

public class SdkFHIMEngine {
	static final String NOT_SIGNED_IN = "{\"code\":-1,\"msg\":\"not signed in\"}";
	private static JSONObject settings_;

	public static void init(Context context, String projectName) {
	}

	public static void setSettingInfo(String json, Context context) {
		try {
			settings_ = new JSONObject(json);
		} catch (Exception e) {
			// not JSON: the settings stay
		}
	}

	/**
	 * @return the settings, null before any is set
	 */
	public static JSONObject getSettingInfo() {
		return settings_;
	}

	public static void login(String json, Context context) {
		ExMobFHIMEngine.onLoginResp(-1);
	}

	public static void logout() {
	}

	public static void createGroup(String json, Context context) {
		ExMobFHIMEngine.createGroupRsp(NOT_SIGNED_IN);
	}

	public static void deleteGroup(String json, Context context) {
		ExMobFHIMEngine.deleteGroupRsp(NOT_SIGNED_IN);
	}

	public static void modifyGroup(String json, Context context) {
		ExMobFHIMEngine.modifyGroupRsp(NOT_SIGNED_IN);
	}

	public static void inviteGroupMember(String json, Context context) {
		ExMobFHIMEngine.inviteGroupMemberRsp(NOT_SIGNED_IN);
	}

	public static void deleteGroupMember(String json, Context context) {
		ExMobFHIMEngine.removerMemberRsp(NOT_SIGNED_IN);
	}

	public static void setGroupBlockStatus(String json, Context context) {
		ExMobFHIMEngine.setGroupBlockStatusRsp(NOT_SIGNED_IN);
	}

	public static void getGroupInfo(String json, Context context) {
		ExMobFHIMEngine.getGroupInfoRsp(NOT_SIGNED_IN);
	}

	public static void groupExists(String json, Context context) {
		ExMobFHIMEngine.groupExistsRsp(NOT_SIGNED_IN);
	}

	public static void getOwnGroup(Context context) {
		ExMobFHIMEngine.getOwnGroupRsp(NOT_SIGNED_IN);
	}

	public static Boolean clearGroupMessage(String json, Context context) {
		return false;
	}

	public static Boolean clearMemberMessage(String json, Context context) {
		return false;
	}
}
