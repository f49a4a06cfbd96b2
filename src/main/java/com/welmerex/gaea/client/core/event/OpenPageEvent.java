/*
 * A data holder that module 0 reads: the page text with its app, its location and push
 * identifiers, and whether it opens in a new window.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * Asks module 0 to open a page from its text: in a new window of its app, or on top of the
 * active window.
 */
public class OpenPageEvent extends EventObj {
	public String appId_ = "";
	public String xhtml_ = "";
	/**
	 * The page file's path, which the page's relative paths are resolved against.
	 */
	public String pageLocation_ = "";
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public String winPush_ = "";
	public int target_;
	public boolean isNewWindow_;
	public HashMap<String, String> pageParameters_ = new HashMap<String, String>();
}
