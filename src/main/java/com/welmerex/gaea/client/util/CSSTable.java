/*
 * Parses a semicolon-separated style text once, in the constructor, into a map from lower-cased
 * property name to trimmed value text, and then answers typed lookups from that map. Colour
 * getters pass the stored text to CSSUtil.parseColor. Margin getters strip a unit with
 * CSSUtil.trimUnit and then call Utils.parseToInt. So every typed getter falls back to the
 * caller's default when a property is absent or unreadable, and the text getters return null.
 * Nothing changes the map after construction.
 */
package com.welmerex.gaea.client.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * The CSS properties of a view or a skin, read from a style text such as
 * "color:#ff0000; margin-top:4".
 */
public class CSSTable {
	/**
	 * Keys are lower-cased with Locale.US, so "Margin-Top" and "margin-top" land on the same
	 * entry. A property given twice keeps its last value, because put overwrites.
	 */
	private final HashMap<String, String> values_ = new HashMap<String, String>();

	/**
	 * A null style leaves the map empty, so every typed getter returns its default and every text
	 * getter returns null.
	 */
	public CSSTable(String style) {
		if (style == null) {
			return;
		}
		// Example: "color:#ff0000; margin-top:4" splits into "color:#ff0000" and " margin-top:4",
		// which give the keys "color" and "margin-top" with the values "#ff0000" and "4".
		for (String item : style.split(";")) {
			int colon = item.indexOf(':');
			// colon > 0 skips items that have no colon and items that start with one, such as an
			// empty name. Only the first colon splits, so "background:url(a:b)" keeps "url(a:b)"
			// as its value.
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
		// The key is looked up exactly as given, without lower-casing, so a key with capitals
		// returns null even when the property is set.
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
		// Example: "4px" becomes "4" after trimUnit and then 4. "auto" becomes "" and gives def,
		// and so does "1.5em", because Integer.parseInt rejects "1.5".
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
		// An absent property gives null, and equalsIgnoreCase(null) is false, so a view without
		// "display" counts as shown.
		return !"none".equalsIgnoreCase(values_.get("display"));
	}

	// ---- the download manager's skin (control 139): title bar, rows and progress ----

	public int getTitleBackGourndColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("title-background-color"), def);
	}

	public int getTitleColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("title-color"), def);
	}

	public int getBorderColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("border-color"), def);
	}

	public int getBackgroundClickColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("background-click-color"), def);
	}

	/**
	 * @return the colour of a row's second line of text ("second-color"), or def
	 */
	public int getSndFontColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("second-color"), def);
	}

	public int getDownloadBgColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("download-background-color"), def);
	}

	public int getDownloadFillColor(int def, boolean isFocus) {
		return CSSUtil.parseColor(values_.get("download-fill-color"), def);
	}

	/**
	 * @return the title bar's text ("title"), or null
	 */
	public String getTitle() {
		return values_.get("title");
	}

	/**
	 * @return the title bar's images: its back icon, pressed back icon and overlay, or null
	 */
	public String getTitleIcon() {
		return values_.get("title-icon");
	}

	public String getTitleClickIcon() {
		return values_.get("title-click-icon");
	}

	public String getTitleOverLayImage() {
		return values_.get("title-overlay-image");
	}
}
