/*
 * Stores pen settings in a private preferences file, through one SharedPreferences instance held
 * from construction.
 */
package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signature pad's pen settings, kept in the preferences file handsign.xml.
 */
public class HandSignConfig {
	private final SharedPreferences prefs_;

	public HandSignConfig(Context context) {
		prefs_ = context.getSharedPreferences("handsign", Context.MODE_PRIVATE);
	}

	public void setPenMaxSizeToXML(int size) {
		// apply updates the in-memory values at once and writes to disk in the background.
		prefs_.edit().putInt("penmaxsize", size).apply();
	}

	public void setPenColorToXML(int color) {
		prefs_.edit().putInt("pencolor", color).apply();
	}
}
