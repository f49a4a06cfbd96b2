/*
 * Groups, in WebViewInfo, a web view with its url, a local-file flag and its owner's view id; no
 * behaviour.
 */
package com.welmerex.gaea.client.html.view;

import android.webkit.WebView;

/**
 * The web views of the page.
 */
public class HtmlView {

	/**
	 * A web view that a page shows: the view, its url and the page view that owns it.
	 */
	public static class WebViewInfo {
		public WebView webView;
		public String fullUrl;
		public boolean isLocalFile;
		public int viewId;
	}
}
