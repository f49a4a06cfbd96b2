/*
 * Builds an image request for a page's control and hands it to module 3, which fetches the url on
 * a worker and calls the control back.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

/**
 * Requests of a page's controls straight to a url ("directurl:"), not through the app's
 * server: plain HTTP on module 3, answered through CallBackManager.
 */
public class DirectConnectManager {
	/**
	 * A shared instance that holds no state of its own, so every call is independent.
	 */
	public static DirectConnectManager Instance_ = new DirectConnectManager();

	/**
	 * Fetches the url for the view of the page.
	 *
	 * @param mark the key that the view knows the answer by
	 * @param type the kind of request (107 an image)
	 */
	public void processDirectUrlReq(String url, View view, String mark, HtmlPage page, int type) {
		ConnentURLEvent request = new ConnentURLEvent(page.appid_, type);
		// Marks this as an image request so that ConnentURLEvent.perform downloads it into the
		// image cache. Sent to module 3 directly, so the url is not rewritten the way module 1
		// rewrites it.
		request.isGetImgReq_ = true;
		request.htmlPage_ = page;
		request.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
		request.ctrlView_ = view;
		request.mark = mark;
		request.postParam_.put("url", url);
		EventManager.getInstance().sendEvent(3, request, page.getContext());
	}
}
