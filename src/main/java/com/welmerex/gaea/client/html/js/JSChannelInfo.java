/*
 * Shows a push ChannelInfo to script. id reads straight through. params copies each key-value map
 * of info.params into one JSON array and returns it as NativeJson, which the engine turns into a
 * fresh script array of objects on every read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.xpush.valueobj.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

/**
 * A push channel in script (PushManager.getChannels): its id, and its params, each {key, name}.
 */
public class JSChannelInfo extends ScriptableObject {
	public ChannelInfo info;

	@Override
	public String getClassName() {
		return "ChannelInfo";
	}

	public String jsGet_id() {
		return info.id;
	}

	public Object jsGet_params() {
		JSONArray params = new JSONArray();
		for (java.util.Map<String, String> param : info.params) {
			params.put(new JSONObject(param));
		}
		return new NativeJson(params.toString());
	}
}
