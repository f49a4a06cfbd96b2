/*
 * Serves only as a holder for the nested AlertType enum, with no state or methods of its own.
 */
package com.welmerex.gaea.client.os;

/**
 * Kinds of the client's own dialogs.
 */
public class UIbase {

	/**
	 * ALERT_ASK asks to confirm (OK and Cancel); ALERT_INFO informs (OK); ALERT_BLUE asks in the
	 * blue style.
	 */
	public enum AlertType {
		ALERT_ASK, ALERT_INFO, ALERT_BLUE
	}
}
