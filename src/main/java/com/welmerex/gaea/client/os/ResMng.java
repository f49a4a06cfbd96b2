/*
 * Looks up the client's resources by name at run time and converts dp font sizes to pixels through
 * Utils.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

import com.welmerex.gaea.client.util.Utils;

/**
 * The client's resources by name.
 */
public class ResMng {

	/**
	 * @return the string resource of this name
	 */
	public static String getResString(String name, Context context) {
		// The name is looked up through Utils with "R.string." in front, so "ok" becomes
		// "R.string.ok".
		return context.getString(Utils.getResourcesIdentifier(context, "R.string." + name));
	}

	public static ResMng gInstance_ = new ResMng();

	/**
	 * @return a font size (dp) in the screen's pixels
	 */
	public int getFontSize(int size) {
		return Utils.changeDipToPx(size);
	}
}
