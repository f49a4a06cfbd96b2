/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

import com.welmerex.gaea.client.html.js.JScript;

/**
 * A page-script function that Java code keeps and calls back, from any thread.
 */
public class Function implements Scriptable {
	private final JScript js_;
	/**
	 * The htmlunit-core-js function.
	 */
	public final Object function_;

	public Function(JScript js, Object function) {
		js_ = js;
		function_ = function;
	}

	/**
	 * Calls the function with these arguments; from a thread other than the UI thread the call
	 * runs later on the UI thread and null is returned.
	 */
	public Object call(Object[] args) {
		return js_.callJSFunction(this, args);
	}

	public Object call() {
		return call(new Object[0]);
	}
}
