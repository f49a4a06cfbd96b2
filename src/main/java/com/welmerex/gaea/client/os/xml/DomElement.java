/*
 * Holds one parsed XML element as a tree node. The constructor links it under its parent,
 * attributes keep their insertion order, and getText and toXml walk the children recursively.
 * DomParser builds these trees and Global reads settings from them.
 */
package com.welmerex.gaea.client.os.xml;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One element of a parsed XML text: its name, attributes, text and child elements.
 */
public class DomElement {
	public String name_ = "";
	public ArrayList<DomElement> childElements_ = new ArrayList<DomElement>();
	/**
	 * Insertion-ordered, so toXml writes attributes in the order they were set; setting a name
	 * again replaces its value in place.
	 */
	private final LinkedHashMap<String, String> attributes_ = new LinkedHashMap<String, String>();
	private String text_ = "";

	/**
	 * @param parent the element that takes this one as its last child, or null for none
	 */
	public DomElement(DomElement parent) {
		// Linking happens at construction, so children appear in the order they were made.
		if (parent != null) {
			parent.childElements_.add(this);
		}
	}

	public String getName() {
		return name_;
	}

	/**
	 * @return the attribute's value, "" when the element has none
	 */
	public String getAttribute(String name) {
		String value = attributes_.get(name);
		return value == null ? "" : value;
	}

	public void setAttribute(String name, String value) {
		attributes_.put(name, value);
	}

	/**
	 * @return the first child element with this tag name, or null
	 */
	public DomElement selectChildNode(String name) {
		for (DomElement e : childElements_) {
			// Only direct children are searched, and any later ones with the same name are
			// ignored.
			if (e.name_.equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return the element's text, with the text of its child elements, trimmed
	 */
	public String getText() {
		// Own text comes first, then each child's in order, so text between children is not kept
		// in its place: <a>x<b>y</b></a> gives "xy".
		StringBuilder sb = new StringBuilder(text_);
		for (DomElement e : childElements_) {
			sb.append(e.getText());
		}
		return sb.toString().trim();
	}

	public void setText(String text) {
		text_ = text;
	}

	/**
	 * @return the element as XML text
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<").append(name_);
		for (Map.Entry<String, String> a : attributes_.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(TextUtils.htmlEncode(a.getValue())).append('"');
		}
		// An element with no text and no children becomes self-closing, such as <item id="1"/>.
		if (text_.length() == 0 && childElements_.isEmpty()) {
			return sb.append("/>").toString();
		}
		// Own text is written before all children, the same order getText joins them in.
		sb.append('>').append(TextUtils.htmlEncode(text_));
		for (DomElement e : childElements_) {
			sb.append(e.toXml());
		}
		return sb.append("</").append(name_).append('>').toString();
	}
}
