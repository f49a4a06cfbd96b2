/*
 * Holds the rectangle and the web view info that place a native view on the page screen.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.os.Rect_;

/**
 * Places a native view (a web view) on the page screen at rect_.
 */
public class ShowSysViewEvent extends EventObj {
	public Rect_ rect_ = new Rect_();
	public HtmlView.WebViewInfo webviewinfo_;
}
