/*
 * Stand-in for the bridge SDK to the M+ messaging app that a build of the client can bundle (no
 * registry serves it): only the member that com.welmerex.gaea.export.mam.ExMobMAMEngine reflects
 * on. Nobody is signed in to M+: each request is taken (0) and answered through
 * ExMobMAMEngine.invokeRsp with "not signed in" (code -1).
 */
package com.welmerex.client.gaea.exmobi.mplusbridge;

import android.content.Context;

import com.welmerex.gaea.export.mam.ExMobMAMEngine;

public class SdkMplusBridgeEngine {

	public static Integer invoke(String json, Context context, Object callback) {
		ExMobMAMEngine.invokeRsp(callback, "{\"code\":-1,\"msg\":\"not signed in\"}");
		return 0;
	}
}
