/*
 * Adds a visibility flag to the base view, so that only the chosen page among those bound to one
 * tab bar is displayed. setPageShowDfault hides every page bound to the bar's cells before showing
 * this one. isCSSDisplay then requires isVisible_ as well as the base rule.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarMenuCell;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuView;

/**
 * A page inside a page (page), such as one tab's content.
 */
public class PageView extends View {
	/**
	 * True when a native view (a web view) shows in it.
	 */
	public boolean hasSystemView;

	public PageView(Element element) {
		super(element);
	}

	// ---- a tab bar's page ----

	/**
	 * The tab bar whose cell shows this page, and the cell's index (-1 when none).
	 */
	public TabbarmenuView bindTabbarmenuView;
	public int bindTabbarIndex = -1;

	/**
	 * Shows this page in place of the other pages of its tab bar.
	 */
	public void show() {
		setPageShowDfault(true);
		invalidate();
	}

	/**
	 * Makes this page the one of its tab bar that shows (true), or hides it (false), without
	 * painting again.
	 */
	public void setPageShowDfault(boolean isShow) {
		if (isShow && bindTabbarmenuView != null) {
			// Every bound page is hidden first, this one included; the assignment after the loop
			// then shows this one alone.
			for (TabbarMenuCell cell : bindTabbarmenuView.subMenus_) {
				if (cell.bindPage != null) {
					cell.bindPage.isVisible_ = false;
				}
			}
		}
		isVisible_ = isShow;
	}

	@Override
	public boolean isCSSDisplay() {
		return isVisible_ && super.isCSSDisplay();
	}
}
