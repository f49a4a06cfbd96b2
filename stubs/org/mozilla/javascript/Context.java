/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

import org.json.JSONArray;

/**
 * Script helpers.
 */
public class Context {

	/**
	 * @return a script value as JSON text: an object or array as its JSON, a string as itself
	 */
	public static String jsonToString(Object value) {
		if (value instanceof NativeArray) {
			JSONArray array = new JSONArray();
			for (Object item : ((NativeArray) value).arrayList_) {
				array.put(item instanceof Scriptable ? jsonToString(item) : item);
			}
			return array.toString();
		}
		return value == null ? null : value.toString();
	}
}
