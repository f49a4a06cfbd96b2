package com.selrelio.locus;

import android.app.Activity;

/**
 * The pattern-lock screen of the client. Only the flag that its callers set is here: isShow is set
 * before the client starts another app's screen (camera, album), so that the lock is not asked
 * for when that screen returns.
 */
public class DrawPatternActivity extends Activity {
	public static boolean isShow;
}
