package com.welmerex.gaea.client.os.xml;

import android.content.Context;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an XML file into DomElements.
 */
public class DomParser {

	/**
	 * @return the root element of the file, or null when the file is missing or not well formed
	 */
	public static DomElement parseXmlFile(String path, Context context) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try {
			return new DomElement(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(file).getDocumentElement());
		} catch (Exception e) {
			return null;
		}
	}
}
