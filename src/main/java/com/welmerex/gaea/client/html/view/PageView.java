package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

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
}
