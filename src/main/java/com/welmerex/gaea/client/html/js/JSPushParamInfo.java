/*
 * A key-value pair that script builds and passes on. The constructor reads the first two arguments
 * as text, so new PushParamInfo("k", 5) stores "5" and a missing argument leaves null. Both fields
 * stay writable afterwards from script and from Java.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object "PushParamInfo": a channel's parameter for PushManager.startSubscribe, made as
 * {@code new PushParamInfo(key, value)}.
 */
public class JSPushParamInfo extends ScriptableObject {
	public String key;
	public String value;

	public JSPushParamInfo() {
	}

	public JSPushParamInfo(JSWindowValue window, Object[] args) {
		key = JSUtil.getParamString(args, 0);
		value = JSUtil.getParamString(args, 1);
	}

	@Override
	public String getClassName() {
		return "PushParamInfo";
	}

	public String jsGet_key() {
		return key;
	}

	public void jsSet_key(String key) {
		this.key = key;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}
}
