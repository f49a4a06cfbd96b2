/*
 * A data holder that TabbarmenuView fills from a tabitem or popitem element: text, three icons,
 * selection, bindpage, href and target. viewp, bindPage and hasBind start null or false.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.html.view.PageView;

/**
 * One cell of the tab bar (menu) or of its middle button's popup (popmenu).
 */
public class TabbarMenuCell {
	public LinearLayout viewp;
	public String text = "";
	public Drawable icon_img;
	public Drawable currenticon_img;
	public Drawable clickicon_img;
	public boolean selected;
	/**
	 * The id of the page element that the cell shows, "" when it opens its href.
	 */
	public String bindpage = "";
	/**
	 * Not the same field as bindpage: this one holds a PageView, while bindpage holds an id
	 * string.
	 */
	public PageView bindPage;
	public boolean hasBind;
	public String href = "";
	public String target = "";
}
