/*
 * Stand-in for the captcha SDK that a build of the client can bundle (no registry serves it): only
 * the member that com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine reflects on. There is no
 * captcha server: each captcha is answered through ExmobiSdkGeeEngine.setShowResponse as failed
 * (code -1, the challenge it was given, no validate or seccode).
 */
package com.welmerex.exmobi.geetest;

import android.content.Context;

import com.welmerex.gaea.export.geetest.ExmobiSdkGeeEngine;

public class ExmobiSdkGee {

	public static void show(Context context, String gt, String challenge, Boolean success, Boolean https,
			String language) {
		ExmobiSdkGeeEngine.setShowResponse(-1, challenge, "", "");
	}
}
