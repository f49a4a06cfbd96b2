/*
 * Emptiness checks on strings that accept null.
 */
package com.welmerex.gaea.export.mam;

/**
 * Text checks of the exported engines and the HTML5 screens.
 */
public class StringUtils {

	/**
	 * @return true for null and ""
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/**
	 * Only null and "" count as empty, so a string of spaces is not empty.
	 */
	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}
}
