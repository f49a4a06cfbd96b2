/*
 * Turns CSS value texts into numbers. Colours go through the platform's Color.parseColor with a
 * fallback value, and lengths lose a trailing unit so that they can be parsed as integers.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Color;

/**
 * CSS value helpers.
 */
public class CSSUtil {

	/**
	 * @return the colour of a CSS colour text ("#rrggbb", "#aarrggbb" or a colour name), or def
	 *         when the text is empty or not a colour
	 */
	public static int parseColor(String color, int def) {
		if (color == null || color.trim().length() == 0) {
			return def;
		}
		try {
			// Color.parseColor throws IllegalArgumentException for any text it rejects, such as
			// "#ff00" (wrong length) or an unknown colour name, and that case returns def instead.
			return Color.parseColor(color.trim());
		} catch (IllegalArgumentException e) {
			return def;
		}
	}

	/**
	 * @return the number of a length such as "12px", without its unit
	 */
	static String trimUnit(String length) {
		// Only a trailing run of letters and '%' is removed: "12px" gives "12", "50%" gives "50",
		// and "auto" gives "". Null passes through as null.
		return length == null ? null : length.trim().replaceAll("[a-zA-Z%]+$", "");
	}

	// ---- media screens ----

	/**
	 * @param strict true: a text that is not a colour throws IllegalArgumentException
	 * @return the colour of a CSS colour text, or def when the text is empty
	 */
	public static int parseColor(String color, int def, boolean strict) {
		// When strict is false, or the text is null or blank, this is the two-argument form. Only
		// a non-blank text that is not a colour, under strict, throws.
		return strict && color != null && color.trim().length() > 0 ? Color.parseColor(color.trim()) : parseColor(color, def);
	}
}
