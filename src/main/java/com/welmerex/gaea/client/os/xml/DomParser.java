/*
 * Parses XML with the platform's DOM parser and copies the result into a DomElement tree, keeping
 * element names, attributes and the joined text of each element. parseXmlFile and parseXmlText
 * swallow errors and return null, while parseXmlDocumentText throws them.
 */
package com.welmerex.gaea.client.os.xml;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads XML files and texts into DomElements.
 */
public class DomParser {

	/**
	 * @return the root element of the file, or null when the file is missing or not well formed
	 */
	public static DomElement parseXmlFile(String path, Context context) {
		File file = new File(path);
		// A missing path or a folder returns null before parsing starts.
		if (!file.isFile()) {
			return null;
		}
		try {
			// A new factory is made on each call, so no parser state is shared between calls.
			return toDom(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement(), null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the root element of the XML text
	 * @throws Exception when the text is not well formed
	 */
	public static DomElement parseXmlDocumentText(String xml) throws Exception {
		return toDom(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement(), null);
	}

	/**
	 * @return the root element of the XML text, or null when it is not well formed
	 */
	public static DomElement parseXmlText(String xml) {
		try {
			return parseXmlDocumentText(xml);
		} catch (Exception e) {
			return null;
		}
	}

	private static DomElement toDom(Element element, DomElement parent) {
		DomElement dom = new DomElement(parent);
		// The default factory is not namespace-aware, so tag names keep any prefix, such as
		// "ns:item".
		dom.name_ = element.getTagName();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			dom.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				toDom((Element) n, dom);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text and CDATA pieces are joined with no separator, so "a<b/>c" stores "ac" as
				// the element's own text.
				text.append(n.getNodeValue());
			}
		}
		// Trimming removes the indentation whitespace around child elements.
		dom.setText(text.toString().trim());
		return dom;
	}
}
