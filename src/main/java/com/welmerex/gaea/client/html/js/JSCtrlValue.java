/*
 * Base of the control script objects: it holds the View that subclasses read and write, so setView
 * must run before any property is read.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script object of a page control, bound to its view.
 */
public class JSCtrlValue extends ScriptableObject {
	protected View view_;

	public void setView(View view) {
		view_ = view;
	}

	public View getView() {
		return view_;
	}

	/**
	 * @return the control's style attribute
	 */
	public Object jsGet_style() {
		return view_.getAttributes().getAttribute_Str(202, "");
	}
}
