/*
 * Builds the page's element tree. Each Element keeps its tag name and number, its attributes, its
 * owning document and an ordered list of children. addElement links each child back to its parent.
 * getText looks only at direct children, so text inside nested tags is left out.
 */
package com.welmerex.gaea.client.html.model;

import java.util.ArrayList;

/**
 * One element of a page: its tag, its attributes and its child elements. A run of text is a child
 * element of the tag "#text" whose value attribute (201) holds the text.
 */
public class Element {
	public final String name_;
	/**
	 * The tag's number in HtmlParser's tag table, 0 for a tag that the table lacks.
	 */
	public final int tagType_;
	public AttributeSet attributes_ = new AttributeSet();
	public Element parent_;
	public final HtmlDocument document_;
	private final ArrayList<Element> elements_ = new ArrayList<Element>();

	public Element(String name, int tagType, HtmlDocument document) {
		name_ = name;
		tagType_ = tagType;
		document_ = document;
	}

	public int getElementCount() {
		return elements_.size();
	}

	public Element getElement(int index) {
		return elements_.get(index);
	}

	public void addElement(Element child) {
		// Setting parent_ here is what lets the parser climb back up on an end tag. A child added
		// to a second parent keeps only the last parent link.
		child.parent_ = this;
		elements_.add(child);
	}

	/**
	 * @return the text of the element's own text runs, joined
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Element e : elements_) {
			if (e.name_.equals("#text")) {
				// A text run without a value contributes nothing instead of the string "null".
				sb.append(e.attributes_.getAttribute_Str(201, ""));
			}
		}
		return sb.toString();
	}
}
