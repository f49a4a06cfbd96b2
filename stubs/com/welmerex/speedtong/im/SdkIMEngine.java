/*
 * Stand-in for the IM SDK that a build of the client can bundle (no registry serves it): only the
 * members that com.welmerex.gaea.export.im.ExMobIMEngine reflects on. There is no IM server and
 * nobody is signed in: each request is answered through ExMobIMEngine's callbacks with "not
 * signed in" (code -1).
 */
package com.welmerex.speedtong.im;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.export.im.ExMobIMEngine;

import org.json.JSONObject;

public class SdkIMEngine {
	static final String NOT_SIGNED_IN = "{\"code\":-1,\"msg\":\"not signed in\"}";
	static final int NOT_SIGNED_IN_CODE = -1;

	/**
	 * The server settings, the host's context, package and photo folder: with no server there is
	 * nothing to use them for.
	 */
	public static void loadSettingInfo(String ip, String port, String iconUrl, String dataUrl, Boolean vibrate,
			Boolean sound, String lvsIp, String lvsPort, String fileIp, String filePort) {
	}

	public static void setContext(Context context) {
	}

	public static void setPackageName(String packageName) {
	}

	public static void setPhotoPath(String path) {
	}

	public static void startService(Context context) {
	}

	public static void changeToBackground(Context context) {
	}

	public static void login(String loginInfo, Context context) {
		ExMobIMEngine.onLoginResp(NOT_SIGNED_IN_CODE);
	}

	public static void autoLogin(Context context) {
		ExMobIMEngine.onAutoLoginResp(NOT_SIGNED_IN_CODE);
	}

	public static void logout() {
	}

	public static void refreshImData() {
		ExMobIMEngine.onRefreshResp(NOT_SIGNED_IN_CODE);
	}

	/**
	 * @return null: no account is signed in
	 */
	public static JSONObject getAccount() {
		return null;
	}

	public static String getUnreadMessageNumber(Context context) {
		return NOT_SIGNED_IN;
	}

	/**
	 * A tap on a message notification (extras Main_FromUserName, Main_Session) asks the host to
	 * open the chat; other broadcasts need a signed-in account.
	 */
	public static void handleReceiver(Context context, Intent intent) {
		if (intent.hasExtra("Main_Session")) {
			ExMobIMEngine.openNotifyPage(intent.getExtras(), context);
		}
	}

	/**
	 * The chat room screen needs a signed-in account.
	 */
	public static void startChatRoom(String json, Context context) {
	}

	public static void createGroup(String json, Context context) {
		ExMobIMEngine.createGroupRsp(NOT_SIGNED_IN);
	}

	public static void getGroupMembers(String json, Context context) {
		ExMobIMEngine.getGroupMembersRsp(NOT_SIGNED_IN);
	}

	public static void getGroupMember(String json, Context context) {
		ExMobIMEngine.getGroupMemberRsp(NOT_SIGNED_IN);
	}

	public static void searchGroupById(String groupId, Context context) {
		ExMobIMEngine.searchGroupRsp(NOT_SIGNED_IN, true);
	}

	public static void searchGroupByName(String groupName, Context context) {
		ExMobIMEngine.searchGroupRsp(NOT_SIGNED_IN, false);
	}

	public static void getOwnGroup(Context context) {
		ExMobIMEngine.getOwnGroupRsp(NOT_SIGNED_IN);
	}

	public static void quitGroup(String groupId, Context context) {
		ExMobIMEngine.quitGroupRsp(NOT_SIGNED_IN);
	}

	public static void joinGroup(String groupId, Context context) {
		ExMobIMEngine.joinGroupRsp(NOT_SIGNED_IN);
	}

	public static void deleteGroupMember(String json, Context context) {
		ExMobIMEngine.removerMemberRsp(NOT_SIGNED_IN);
	}

	public static void forbidGroupMember(String json, Context context) {
		ExMobIMEngine.forbidGroupMemberRsp(NOT_SIGNED_IN);
	}

	public static void allowGroupMember(String json, Context context) {
		ExMobIMEngine.allowGroupMemberRsp(NOT_SIGNED_IN);
	}

	public static void inviteGroupMember(String json, Context context) {
		ExMobIMEngine.inviteGroupMemberRsp(NOT_SIGNED_IN);
	}

	public static void modifyGroup(String json, Context context) {
		ExMobIMEngine.modifyGroupRsp(NOT_SIGNED_IN);
	}

	public static void deleteGroup(String groupId, Context context) {
		ExMobIMEngine.deleteGroupRsp(NOT_SIGNED_IN);
	}

	public static void setGroupRule(String json, Context context) {
		ExMobIMEngine.setGroupRuleRsp(NOT_SIGNED_IN);
	}

	public static void setPersonInfo(String json, Context context) {
		ExMobIMEngine.setPersonInfoRsp(NOT_SIGNED_IN);
	}

	public static void getPersonInfo(Context context) {
		ExMobIMEngine.getPersonInfoRsp(NOT_SIGNED_IN);
	}

	public static void getGroupInfo(String groupId, Context context) {
		ExMobIMEngine.getGroupInfoRsp(NOT_SIGNED_IN);
	}

	public static Boolean clearGroupMessage(String json, Context context) {
		return false;
	}

	public static Boolean clearMemberMessage(String json, Context context) {
		return false;
	}

	public static void sendText(String json, Context context) {
		ExMobIMEngine.sendMessageRsp(NOT_SIGNED_IN);
	}

	/**
	 * The answer names the image that was not sent.
	 */
	public static void sendImage(String voipId, String imgPath, String nickName, Context context) {
		try {
			ExMobIMEngine.sendMessageRsp(new JSONObject(NOT_SIGNED_IN).put("voipId", voipId)
					.put("imgPath", imgPath).toString());
		} catch (Exception e) {
			ExMobIMEngine.sendMessageRsp(NOT_SIGNED_IN);
		}
	}
}
