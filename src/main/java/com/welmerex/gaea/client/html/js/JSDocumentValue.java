/*
 * Maps page controls to script objects. getElementById finds the view on the page and picks its
 * script class from CTRL_CLASSES by the view's class or its nearest registered superclass. It
 * creates the object once and caches it, so later lookups of the same view return the same object.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.View;

import org.mozilla.javascript.ScriptableObject;

import java.util.HashMap;

/**
 * The page's document in script (window.document): getElementById(id) gives the script object of a
 * page control, one for each control, bound to its view.
 */
public class JSDocumentValue extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The script classes of the page controls by view class (a subclass of a view takes its
	 * class's). A later control adds one line.
	 */
	public static final HashMap<Class<?>, Class<? extends JSCtrlValue>> CTRL_CLASSES = new HashMap<Class<?>, Class<? extends JSCtrlValue>>();
	static {
		CTRL_CLASSES.put(ExmobiWebView.class, JSWebviewViewValue.class);
		CTRL_CLASSES.put(ContextMenuView.class, JSContextmenuValue.class);
		CTRL_CLASSES.put(NativeComponentView.class, JSComponentValue.class);
	}

	/**
	 * One script object per view, kept for the life of the document, so properties that script
	 * stores on a control survive between lookups.
	 */
	private final HashMap<View, JSCtrlValue> objects_ = new HashMap<View, JSCtrlValue>();

	public JSDocumentValue() {
	}

	public JSDocumentValue(JSWindowValue window) {
		glob_ = window;
	}

	/**
	 * getElementById(id): the control's script object, or null when the page has no control of
	 * that id
	 */
	public Object jsFunction_getElementById(Object[] args) throws Exception {
		View view = glob_.getPageWindow().getElementById(String.valueOf(JSUtil.getParamString(args, 0)));
		if (view == null) {
			return null;
		}
		JSCtrlValue object = objects_.get(view);
		Class<?> c = view.getClass();
		// The walk stops at the first registered class. For example, a subclass of
		// NativeComponentView ends at NativeComponentView and gets a JSComponentValue. If no class
		// matches, c reaches null and null is returned.
		while (object == null && c != null && !CTRL_CLASSES.containsKey(c)) {
			c = c.getSuperclass();
		}
		if (object == null && c != null) {
			object = CTRL_CLASSES.get(c).getConstructor().newInstance();
			object.glob_ = glob_;
			object.setView(view);
			objects_.put(view, object);
		}
		return object;
	}

	@Override
	public String getClassName() {
		return "Document";
	}
}
