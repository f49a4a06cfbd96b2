/*
 * Maps numeric attribute ids to their raw text and reads the text back as a string or a boolean,
 * returning the caller's default when that id was never set.
 */
package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/**
 * An element's attributes under the numeric ids of HtmlParser's attribute table.
 */
public class AttributeSet {
	private final HashMap<Integer, String> values_ = new HashMap<Integer, String>();

	public void setAttribute(int id, String value) {
		// A repeated id replaces the earlier value, so the last attribute stored under that id
		// wins.
		values_.put(id, value);
	}

	/**
	 * @return the attribute's text, or def when the element has none
	 */
	public String getAttribute_Str(int id, String def) {
		String value = values_.get(id);
		return value == null ? def : value;
	}

	/**
	 * @return true for "true" (any case), false for another text, def when the element has none
	 */
	public boolean getAttribute_Bool(int id, boolean def) {
		String value = values_.get(id);
		// The text is trimmed first, so " TRUE " gives true, while "yes" or "1" gives false.
		return value == null ? def : value.trim().equalsIgnoreCase("true");
	}
}
