/*
 * Script view of a DomElement: every property and method forwards to the element given at
 * construction. JScript uses the no-argument constructor to read the class name, and script
 * reaches it through new XMLElement(), which leaves no element to read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.xml.DomElement;

import org.mozilla.javascript.ScriptableObject;

/**
 * An element of an XMLDocument, as page script sees it.
 */
public class JSXMLElementValue extends ScriptableObject {
	private DomElement domElement_;

	public JSXMLElementValue() {
	}

	public JSXMLElementValue(DomElement element) {
		domElement_ = element;
	}

	public DomElement getDomElement() {
		return domElement_;
	}

	/**
	 * The tag name.
	 */
	public String jsGet_name() {
		return domElement_.getName();
	}

	/**
	 * The element's text.
	 */
	public String jsGet_text() {
		return domElement_.getText();
	}

	/**
	 * getAttribute(name): the value, "" when the element has none
	 */
	public String jsFunction_getAttribute(Object[] args) {
		return domElement_.getAttribute(JSUtil.getParamString(args, 0));
	}

	public String jsFunction_toXml() {
		return domElement_.toXml();
	}

	@Override
	public String getClassName() {
		return "XMLElement";
	}
}
