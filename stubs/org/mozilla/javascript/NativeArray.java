/*
 * Stand-in for the changed Rhino that the client was built on (no registry serves it): only the
 * members that the client calls. The work is done by htmlunit-core-js through
 * com.welmerex.gaea.client.html.js.JScript.
 */
package org.mozilla.javascript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * A script array as Java sees it: a script array reaches Java as one, and one returned to
 * script becomes a script array.
 */
public class NativeArray implements Scriptable {
	public ArrayList<Object> arrayList_ = new ArrayList<Object>();

	public NativeArray() {
	}

	public NativeArray(Collection<?> items) {
		arrayList_.addAll(items);
	}

	public NativeArray(Object[] items) {
		arrayList_.addAll(Arrays.asList(items));
	}

	public long getLength() {
		return arrayList_.size();
	}

	public Object get(int index) {
		return arrayList_.get(index);
	}
}
