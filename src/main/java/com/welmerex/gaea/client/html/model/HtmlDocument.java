/*
 * Holds a page's parsed element tree. loadXHtml replaces the root with the parser's result.
 * findElement searches that tree depth first, checking each element before its children and the
 * children left to right.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.parser.HtmlParser;

/**
 * A page file read into elements.
 */
public class HtmlDocument {
	/**
	 * The page that shows the document, null while none does.
	 */
	public HtmlPage page_;
	/**
	 * The root element (html), null until a page file is read.
	 */
	public Element root_;

	public HtmlDocument(HtmlPage page) {
		page_ = page;
	}

	/**
	 * Reads the page file's text.
	 *
	 * @return false when it is not well formed
	 */
	public boolean loadXHtml(String xhtml) {
		// A failed parse sets root_ to null and drops any earlier tree, so findElement then
		// returns null.
		root_ = HtmlParser.parse(xhtml, this);
		return root_ != null;
	}

	/**
	 * @return the first element of this tag in document order, or null
	 */
	public Element findElement(String name) {
		return findElement(root_, name);
	}

	private static Element findElement(Element e, String name) {
		// A null root ends the search at once. A match on the element itself is returned before
		// any child is looked at.
		if (e == null || e.name_.equals(name)) {
			return e;
		}
		for (int i = 0; i < e.getElementCount(); i++) {
			Element found = findElement(e.getElement(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
