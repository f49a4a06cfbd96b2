/*
 * Stand-in for the gesture-lock library's screen, which no registry serves: only the flag that the
 * client sets. A page that starts an outside screen (the camera) sets isShow, so that the lock is
 * not asked for again when the page comes back; there is no lock screen here.
 */
package com.selrelio.locus;

import android.app.Activity;

public class DrawPatternActivity extends Activity {
	public static boolean isShow = false;
}
