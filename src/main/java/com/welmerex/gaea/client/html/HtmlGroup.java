package com.welmerex.gaea.client.html;

import android.content.Context;

/**
 * A page made of pages: a main page with a left and a right page that slide over it.
 */
public class HtmlGroup extends HtmlPage {
	public boolean showAnimation;
	/**
	 * 0 while the main page shows, 1 the left page, 2 the right page.
	 */
	public int status_;

	public HtmlGroup(String appid, String xhtml, String pageLocation, Context context) {
		super(appid, xhtml, pageLocation, context);
	}

	/**
	 * @return the page of the group that shows
	 */
	public HtmlPage getHtmlGroupShowPage() {
		return status_ == 1 ? leftPage_ : status_ == 2 ? rightPage_ : mainPage_;
	}

	public int getStatus() {
		return status_;
	}
}
