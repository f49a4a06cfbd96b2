/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * A JSON value made in Java for page script, which receives it as a script object; a plain
 * script object reaches Java as one.
 */
public class NativeJson implements Scriptable {
	private final String json_;

	/**
	 * @throws IllegalArgumentException when the text is not JSON
	 */
	public NativeJson(String json) {
		try {
			new JSONTokener(json).nextValue();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		json_ = json;
	}

	/**
	 * @return the JSON text
	 */
	@Override
	public String toString() {
		return json_;
	}
}
