/*
 * Sort letters are one upper-case letter A to Z, or "#". "#" is below "A" in plain string order,
 * so it is special-cased to sort last; other letters compare alphabetically.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import java.util.Comparator;

/**
 * Orders rows by their sort letters, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		boolean aOther = a.getSortLetters().equals("#");
		boolean bOther = b.getSortLetters().equals("#");
		if (aOther != bOther) {
			return aOther ? 1 : -1;
		}
		return a.getSortLetters().compareTo(b.getSortLetters());
	}
}
