/*
 * Holds a link's url, target and app id in public fields that the constructor sets and callers
 * read directly.
 */
package com.welmerex.gaea.client.html.model;

/**
 * A link that a page opens: its url, its target ("_blank", "_self" ...) and its app.
 */
public class AttributeLink {
	public String url_;
	public String target_;
	public String appid_;

	public AttributeLink(String url, String target, String appid) {
		url_ = url;
		target_ = target;
		appid_ = appid;
	}
}
