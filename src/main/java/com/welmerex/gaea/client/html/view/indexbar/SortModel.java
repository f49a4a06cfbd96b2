/*
 * The sort letter is computed once in the constructor from the name's pinyin, and it is all that
 * PinyinComparator orders by. IndexbarView fills the link and icon fields. localDrawable and
 * isNetImageError change when an icon download is answered.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.graphics.drawable.Drawable;

/**
 * One row of the index bar: a name and a phone number, its icon and its link, and the letter
 * that it is sorted under (A to Z of the name's pinyin, else "#").
 */
public class SortModel {
	public String urltype = "";
	public String filename = "";
	public String href = "";
	public String target = "";
	/**
	 * The icon: a file's path, a network url or a "directurl:" url; "" for none.
	 */
	public String icon = "";
	/**
	 * The icon once it is read.
	 */
	public Drawable localDrawable;
	public boolean isNetImageError;
	public boolean imageRequest;
	private final String name_;
	private final String phone_;
	private final String sortLetters_;

	public SortModel(String name, String phone) {
		name_ = name;
		phone_ = phone;
		// Locale.US keeps upper-casing independent of the device locale, such as the Turkish
		// dotted i.
		String selling = CharacterParser.getInstance().getSelling(name).toUpperCase(java.util.Locale.US);
		// "bob" gives "BOB" and so "B". An empty name, or one starting with a digit such as "3M",
		// gives "#".
		sortLetters_ = selling.length() > 0 && selling.charAt(0) >= 'A' && selling.charAt(0) <= 'Z'
				? selling.substring(0, 1) : "#";
	}

	public String getSortLetters() {
		return sortLetters_;
	}

	/**
	 * @return the section header's text
	 */
	public String getShowLetters() {
		// Returns the same value as getSortLetters.
		return sortLetters_;
	}

	public String getName() {
		return name_;
	}

	public String getPhone() {
		return phone_;
	}
}
