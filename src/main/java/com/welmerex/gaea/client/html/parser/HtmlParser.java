/*
 * Turns page text into an Element tree with Android's pull parser. Each start tag makes an element
 * whose lowercased name is numbered through TAGS, and its known attributes are stored under their
 * ATTRIBUTES ids. Each end tag climbs back to the parent, and non-blank text becomes a #text child
 * holding the text under id 201. The tables are filled once in static blocks and are shared as
 * public maps. Any parser error discards the partial tree and yields null.
 */
package com.welmerex.gaea.client.html.parser;

import android.util.Xml;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads a page file, XHTML with the client's own tags, into elements. Attribute names become the
 * numeric ids of ATTRIBUTES, tag names the numbers of TAGS; other attributes are dropped. A
 * later tag or attribute adds one line to its table.
 */
public class HtmlParser {

	/**
	 * A page file's attribute names and the ids that the code reads them under.
	 */
	public static final HashMap<String, Integer> ATTRIBUTES = new HashMap<String, Integer>();
	static {
		// Keys are lowercase to match the lowercase lookup in parse, so an attribute written as
		// Name in the file still finds id 200.
		ATTRIBUTES.put("name", 200);
		ATTRIBUTES.put("value", 201);
		ATTRIBUTES.put("style", 202);
		ATTRIBUTES.put("class", 203);
		ATTRIBUTES.put("id", 228);
		ATTRIBUTES.put("target", 234);
		ATTRIBUTES.put("urltype", 287);
		ATTRIBUTES.put("url", 288);
		ATTRIBUTES.put("filename", 357);
		ATTRIBUTES.put("title", 382);
		ATTRIBUTES.put("supportzoom", 734);
		ATTRIBUTES.put("backmonitor", 800);
		ATTRIBUTES.put("plusready", 806);
		ATTRIBUTES.put("pushmonitor", 811);
		ATTRIBUTES.put("showprogress", 817);
		ATTRIBUTES.put("transparent", 829);
		ATTRIBUTES.put("onfailload", 831);
		ATTRIBUTES.put("onreceivedtitle", 832);
		ATTRIBUTES.put("showerrorpage", 848);
		ATTRIBUTES.put("checkssl", 853);
		ATTRIBUTES.put("onpush", 900);
		ATTRIBUTES.put("leftpage", 901);
		ATTRIBUTES.put("rightpage", 902);
		ATTRIBUTES.put("onclick", 2001);
		ATTRIBUTES.put("onchange", 2002);
		ATTRIBUTES.put("selected", 2003);
		ATTRIBUTES.put("showtype", 2004);
		ATTRIBUTES.put("isanimator", 2005);
		ATTRIBUTES.put("type", 2006);
		ATTRIBUTES.put("factory", 2007);
		ATTRIBUTES.put("context", 2008);
		ATTRIBUTES.put("tag", 2009);
		ATTRIBUTES.put("bridge", 2010);
		ATTRIBUTES.put("hometype", 2011);
		// page controls: tab bar, index bar, gps
		ATTRIBUTES.put("href", 1201);
		ATTRIBUTES.put("icon", 1202);
		ATTRIBUTES.put("currenticon", 1203);
		ATTRIBUTES.put("clickicon", 1204);
		ATTRIBUTES.put("bindpage", 1205);
		ATTRIBUTES.put("phone", 1207);
		ATTRIBUTES.put("searchtype", 1208);
		ATTRIBUTES.put("prompt", 1209);
		ATTRIBUTES.put("footertext", 1210);
		ATTRIBUTES.put("showheader", 1211);
		ATTRIBUTES.put("showicon", 1212);
		ATTRIBUTES.put("iconround", 1213);
		ATTRIBUTES.put("showsection", 1214);
		ATTRIBUTES.put("cached", 1215);
		ATTRIBUTES.put("showtip", 1216);
		ATTRIBUTES.put("onsuccess", 1220);
		ATTRIBUTES.put("onerror", 1221);
	}
	// the media controls (album, photo upload, video, document and image preview)
	static {
		ATTRIBUTES.put("src", 2801);
		ATTRIBUTES.put("path", 2803);
		ATTRIBUTES.put("maxnum", 2804);
		ATTRIBUTES.put("pwidth", 2805);
		ATTRIBUTES.put("compress", 2806);
		ATTRIBUTES.put("picker", 2807);
		ATTRIBUTES.put("index", 2809);
		ATTRIBUTES.put("download", 2810);
		ATTRIBUTES.put("bgcolor", 2812);
		ATTRIBUTES.put("pagetext", 2813);
		ATTRIBUTES.put("pagehref", 2814);
		ATTRIBUTES.put("cache", 2815);
		ATTRIBUTES.put("defaultimage", 2816);
	}
	// the controls that open a screen: handwriting, signature, recorder, file chooser
	static {
		ATTRIBUTES.put("imagewidth", 2901);
		ATTRIBUTES.put("imageheight", 2902);
		ATTRIBUTES.put("pencolor", 2903);
		ATTRIBUTES.put("ispop", 2904);
		ATTRIBUTES.put("pen-color-fix", 2905);
		ATTRIBUTES.put("selectcolorindex", 2906);
		ATTRIBUTES.put("maxtime", 2907);
		ATTRIBUTES.put("filter", 2908);
	}

	/**
	 * A page file's tag names and their numbers (View.getTagType): 3 body; 14 and 15 the block
	 * and scroll containers.
	 */
	public static final HashMap<String, Integer> TAGS = new HashMap<String, Integer>();
	static {
		// A tag missing from this table still becomes an element, with tag number 0 from
		// createElement.
		TAGS.put("html", 1);
		TAGS.put("head", 2);
		TAGS.put("body", 3);
		TAGS.put("script", 4);
		TAGS.put("title", 5);
		TAGS.put("#text", 6);
		TAGS.put("page", 7);
		TAGS.put("div", 14);
		TAGS.put("scroll", 15);
	}

	/**
	 * @return the root element of the page text, or null when it is not well formed
	 */
	public static Element parse(String xhtml, HtmlDocument document) {
		Element root = null;
		Element current = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The whole page is read from a StringReader. A null xhtml throws inside the try, so
			// parse returns null.
			parser.setInput(new StringReader(xhtml));
			// Events are read until the end of the document. Any event other than a start tag, end
			// tag or text falls through all three branches and is ignored.
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					// Tag names are lowercased with Locale.US so the lookup does not depend on the
					// device's language; for example, Title becomes title, tag number 5.
					Element e = createElement(parser.getName().toLowerCase(Locale.US), document);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						// Attributes whose names are not in ATTRIBUTES are dropped here. Values
						// are stored as written, without trimming.
						Integer id = ATTRIBUTES.get(parser.getAttributeName(i).toLowerCase(Locale.US));
						if (id != null) {
							e.attributes_.setAttribute(id, parser.getAttributeValue(i));
						}
					}
					// While no element is open, the new element becomes root; otherwise it is
					// attached to the open one.
					if (current == null) {
						root = e;
					} else {
						current.addElement(e);
					}
					// The new element stays open until its end tag, so text and nested tags that
					// follow go into it.
					current = e;
				} else if (type == XmlPullParser.END_TAG) {
					// Each end tag pairs with the latest open start tag, so moving to parent_
					// closes that tag. After the root's end tag, current is null.
					current = current.parent_;
				} else if (type == XmlPullParser.TEXT && current != null
						&& trimStringBlank(parser.getText()).length() > 0) {
					Element text = createElement("#text", document);
					// The stored text is the untrimmed original, so spaces around words survive
					// for getText.
					text.attributes_.setAttribute(201, parser.getText());
					current.addElement(text);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return root;
	}

	private static Element createElement(String name, HtmlDocument document) {
		// Unknown names map to 0 instead of failing, so a tag needs a TAGS entry only where code
		// checks its number.
		Integer tagType = TAGS.get(name);
		return new Element(name, tagType == null ? 0 : tagType, document);
	}

	/**
	 * @return the text without the blanks (spaces, tabs, line ends) at its ends
	 */
	public static String trimStringBlank(String text) {
		// A null input gives an empty string, so callers can test length() without a null check.
		// String.trim removes every character up to U+0020 at both ends.
		return text == null ? "" : text.trim();
	}
}
