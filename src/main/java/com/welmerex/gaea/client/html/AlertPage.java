/*
 * A page built like any other but flagged isPopPage_; WinManagerModule puts it on top of the
 * active window together with the popup event's clickModule_.
 */
package com.welmerex.gaea.client.html;

import android.content.Context;

/**
 * A page that pops up over the active page (PopupPageEvent), such as a menu.
 */
public class AlertPage extends HtmlPage {

	public AlertPage(String appid, String xhtml, String pageLocation, Context context) {
		super(appid, xhtml, pageLocation, context);
		isPopPage_ = true;
	}
}
