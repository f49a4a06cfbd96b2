package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window settings shared by the client's screens.
 */
public class ActivityUtil {

	/**
	 * Keeps the screen's content out of screenshots and the recent-apps view.
	 */
	public static void prohibitScreenShot(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * Drops the title bar; called before setContentView.
	 */
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
