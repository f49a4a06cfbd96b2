/*
 * A plain holder with one public field that the sender sets before sending.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * Asks module 0 to close a page; the active page when htmlPage_ is null.
 */
public class ClosePageEvent extends EventObj {
	public HtmlPage htmlPage_;
}
