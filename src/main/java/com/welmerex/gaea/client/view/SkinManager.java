/*
 * Singleton that answers skin lookups for views. Every lookup builds a fresh SkinInfo around a
 * CSSTable made from null, and icon lookups search that table by key.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.CSSTable;

/**
 * The skins of the page controls: CSS properties by tag and class name. The client ships no
 * skins, so each control keeps its own style.
 */
public class SkinManager {
	private static SkinManager instance_;

	/**
	 * The skin of one control.
	 */
	public static class SkinInfo {
		public CSSTable cssTable;
	}

	public static SkinManager getInstance() {
		if (instance_ == null) {
			instance_ = new SkinManager();
		}
		return instance_;
	}

	/**
	 * @return the view's tag number, which skins are kept under
	 */
	public int getTagid(View view) {
		return view.getTagType();
	}

	/**
	 * @return the skin of the tag and class for the app: an empty one, as the client ships none
	 */
	public SkinInfo getControlSkinInfo(int tagId, String appid, String className) {
		// tagId, appid and className are not read. Each call returns a new object, so a change to
		// one result never reaches another.
		SkinInfo info = new SkinInfo();
		info.cssTable = new CSSTable(null);
		return info;
	}

	// ---- the download manager ----

	/**
	 * @return the skin's icon for files of this type (property "icon-&lt;type&gt;"), or null
	 */
	public String getIconInfo(String fileType, int tagId, String appid, String className, Object page) {
		// The key is "icon-" plus the type, e.g. fileType "pdf" searches "icon-pdf", and a null
		// fileType searches "icon-null".
		return getControlSkinInfo(tagId, appid, className).cssTable.getCdfBykey("icon-" + fileType);
	}
}
