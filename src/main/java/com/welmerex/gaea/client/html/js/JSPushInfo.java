/*
 * Read-only script view of a push DocInfo: each property returns the matching DocInfo field, with
 * channelid reading channelId. pushInfo starts as an empty DocInfo until the caller replaces it.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.valueobj.DocInfo;

import org.mozilla.javascript.ScriptableObject;

/**
 * The push message that a page's onpush script gets: its title, pushid, appid and channel, all
 * "" when the message is not in the push store.
 */
public class JSPushInfo extends ScriptableObject {
	public DocInfo pushInfo = new DocInfo();

	@Override
	public String getClassName() {
		return "PushInfo";
	}

	public String jsGet_title() {
		return pushInfo.title;
	}

	public String jsGet_pushid() {
		return pushInfo.pushid;
	}

	public String jsGet_appid() {
		return pushInfo.appid;
	}

	public String jsGet_channelid() {
		return pushInfo.channelId;
	}
}
