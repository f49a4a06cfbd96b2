package com.selrelio.locus;

import android.app.Activity;

/**
 * The gesture-lock screen. Only its flag is here: a page that starts an outside screen (the
 * camera) sets isShow, so that the lock is not asked for again when the page comes back.
 */
public class DrawPatternActivity extends Activity {
	public static boolean isShow = false;
}
