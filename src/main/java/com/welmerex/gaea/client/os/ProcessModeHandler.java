/*
 * Receives an action's name, its result object and the id of the request it answers.
 */
package com.welmerex.gaea.client.os;

/**
 * Takes the answer of an action that a view started, such as a request or a screen.
 */
public interface ProcessModeHandler {
	void processModeEvent(String action, Object obj, int requestid);
}
