/*
 * Replaces the static sandbox-intent check with one that ignores both arguments. It takes effect
 * only in test classes whose configuration lists it among their shadows.
 */
package com.welmerex.gaea.client.html.activity.pad;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The pad desktop's embedded screens (LocalActivityManager) start activities with no context,
 * which the SDK-sandbox check of SDK 35 can't take under Robolectric: no activity of the client
 * is an SDK-sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Answering false for any context and intent, null included, sends every start down the
		// ordinary activity path.
		return false;
	}
}
