/*
 * An open app's pages kept as a stack. addPage pushes a page and ties it to this window, the last
 * element is the active page, and removePage can take out any page, not only the top one.
 */
package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;
import java.util.List;

/**
 * An open app: its pages, oldest first; the last one is the active page.
 */
public class Window {
	public String appId_;
	public ArrayList<HtmlPage> htmlPages_ = new ArrayList<HtmlPage>();
	public boolean landOrientation_;

	public Window(String appid) {
		appId_ = appid;
	}

	/**
	 * @return the page on top, or null when the window has none
	 */
	public HtmlPage getActivePage() {
		return htmlPages_.isEmpty() ? null : htmlPages_.get(htmlPages_.size() - 1);
	}

	public List<HtmlPage> getHtmlPages() {
		// Returns the live list, so callers see the window's current pages and changes they make
		// reach the window.
		return htmlPages_;
	}

	public void addPage(HtmlPage page) {
		page.pWindow_ = this;
		htmlPages_.add(page);
	}

	public void removePage(HtmlPage page) {
		// Removes the first equal entry; the page's pWindow_ keeps pointing at this window.
		htmlPages_.remove(page);
	}
}
