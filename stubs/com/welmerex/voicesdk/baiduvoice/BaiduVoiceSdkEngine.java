/*
 * Stand-in for the voice input SDK that a build of the client can bundle (no registry serves it):
 * only the members that com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine reflects on.
 * There is no speech server: each recording is answered through
 * ExmobiSdkBaiduVoiceEngine.onRecordResp with "speech service unavailable" (code -1).
 */
package com.welmerex.voicesdk.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine;

public class BaiduVoiceSdkEngine {
	public static void init(Context context, String apiKey, String secretKey) {
	}

	public static void startVoice(String json) {
		ExmobiSdkBaiduVoiceEngine.onRecordResp("{\"code\":-1,\"msg\":\"speech service unavailable\"}");
	}
}
