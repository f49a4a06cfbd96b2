/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

import com.welmerex.gaea.client.html.js.JSWindowValue;

/**
 * The base of the client's script classes. JScript makes each registered subclass reachable
 * from page script under getClassName().
 */
public class ScriptableObject implements Scriptable {
	/**
	 * The window of the page whose script made this object.
	 */
	public JSWindowValue glob_;

	/**
	 * @return the name that page script uses for the class; by default the Java class's name
	 */
	public String getClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * Runs when the page that made the object releases its objects.
	 */
	public void onDestroy() {
	}
}
