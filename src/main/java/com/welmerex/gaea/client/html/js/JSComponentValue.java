/*
 * Script object of a NativeComponentView. Each method reads the view's component_ anew on every
 * call, so a plug-in attached later is seen; while component_ is null, set does nothing and get
 * and call return null.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.NativeComponentView;

/**
 * The script object of a plug-in component: set(key, value), get(key), call(name, args...) and
 * value go to the component's plug-in.
 */
public class JSComponentValue extends JSCtrlValue {
	private static final long serialVersionUID = 1L;

	private NativeComponentView component() {
		return (NativeComponentView) getView();
	}

	public void jsFunction_set(Object[] args) {
		if (component().component_ != null) {
			component().component_.set(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
		}
	}

	public String jsFunction_get(Object[] args) {
		return component().component_ == null ? null : component().component_.get(JSUtil.getParamString(args, 0));
	}

	/**
	 * call(name, args...): the plug-in's call with the function's name and up to seven texts
	 */
	public String jsFunction_call(Object[] args) {
		// Every script argument goes to the plug-in as text, the function name first, so call("f",
		// 3.0, null) passes {"f", "3", null}.
		String[] texts = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			texts[i] = JSUtil.getParamString(args, i);
		}
		return component().component_ == null ? null : component().component_.call(texts);
	}

	public String jsGet_value() {
		return component().getValue();
	}

	public String jsGet_objName() {
		return "component";
	}

	@Override
	public String getClassName() {
		return "Component";
	}
}
