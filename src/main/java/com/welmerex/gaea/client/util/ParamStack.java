/*
 * Passes objects from the code that starts a screen to that screen through one process-wide
 * last-in-first-out list. The list is guarded by the class lock, so pushes and pops from different
 * threads do not interleave.
 */
package com.welmerex.gaea.client.util;

import java.util.ArrayList;

/**
 * Hands objects that an intent cannot carry to the screen that is started next: the starter
 * pushes, the screen pops.
 */
public class ParamStack {
	/**
	 * Static, so an object pushed and never popped stays referenced for the life of the process.
	 * Two pushes made before one pop come back in reverse order.
	 */
	private static final ArrayList<Object> stack_ = new ArrayList<Object>();

	public static synchronized void pushObj(Object obj) {
		stack_.add(obj);
	}

	/**
	 * @return the object pushed last, or null when none waits
	 */
	public static synchronized Object popObj() {
		return stack_.isEmpty() ? null : stack_.remove(stack_.size() - 1);
	}
}
