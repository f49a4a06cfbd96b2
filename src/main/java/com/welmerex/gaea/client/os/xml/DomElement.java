package com.welmerex.gaea.client.os.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a parsed XML file.
 */
public class DomElement {
	private final Element element_;

	public DomElement(Element element) {
		element_ = element;
	}

	/**
	 * @return the first child element with this tag name, or null
	 */
	public DomElement selectChildNode(String name) {
		for (Node n = element_.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
				return new DomElement((Element) n);
			}
		}
		return null;
	}

	/**
	 * @return the element's text, trimmed
	 */
	public String getText() {
		return element_.getTextContent().trim();
	}
}
