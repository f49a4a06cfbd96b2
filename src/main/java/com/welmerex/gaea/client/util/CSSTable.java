package com.welmerex.gaea.client.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * The CSS properties of a view or a skin, read from a style text such as
 * "color:#ff0000; margin-top:4".
 */
public class CSSTable {
	private final HashMap<String, String> values_ = new HashMap<String, String>();

	public CSSTable(String style) {
		if (style == null) {
			return;
		}
		for (String item : style.split(";")) {
			int colon = item.indexOf(':');
			if (colon > 0) {
				values_.put(item.substring(0, colon).trim().toLowerCase(Locale.US),
						item.substring(colon + 1).trim());
			}
		}
	}

	/**
	 * @return the property's text, or null when it is not set
	 */
	public String getCdfBykey(String key) {
		return values_.get(key);
	}

	/**
	 * @return the colour of "progress-color", or def
	 */
	public int getProgressbarColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("progress-color"), def);
	}

	/**
	 * @return "margin-top" in pixels, or def
	 */
	public int getMarginTop(int def, int parentSize, int fontSize) {
		return Utils.parseToInt(CSSUtil.trimUnit(values_.get("margin-top")), def);
	}

	/**
	 * @return "margin-bottom" in pixels, or def
	 */
	public int getMarginBottom(int def, int parentSize, int fontSize) {
		return Utils.parseToInt(CSSUtil.trimUnit(values_.get("margin-bottom")), def);
	}

	/**
	 * @return the "color" of the text, or def
	 */
	public int getColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("color"), def);
	}

	/**
	 * @return the "background-color", or def
	 */
	public int getBackgroundColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("background-color"), def);
	}

	/**
	 * @return true unless "display" is "none"
	 */
	public boolean isDisplay() {
		return !"none".equalsIgnoreCase(values_.get("display"));
	}
}
