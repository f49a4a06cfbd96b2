/*
 * Carries a type and a parameter text from script to Java. Both come from the first two
 * constructor arguments as text, a missing one staying null, so new PushTypeInfo("sms") leaves
 * parameter null. The properties read and write them later.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * Script object "PushTypeInfo": a way that the push server may reach the client, and its
 * parameter, for PushManager.startRegister; made as {@code new PushTypeInfo(type, parameter)}.
 */
public class JSPushTypeInfoValue extends ScriptableObject {
	private String type_;
	private String parameter_;

	public JSPushTypeInfoValue() {
	}

	public JSPushTypeInfoValue(JSWindowValue window, Object[] args) {
		type_ = JSUtil.getParamString(args, 0);
		parameter_ = JSUtil.getParamString(args, 1);
	}

	@Override
	public String getClassName() {
		return "PushTypeInfo";
	}

	public String jsGet_type() {
		return type_;
	}

	public void jsSet_type(String type) {
		type_ = type;
	}

	public String jsGet_parameter() {
		return parameter_;
	}

	public void jsSet_parameter(String parameter) {
		parameter_ = parameter;
	}
}
