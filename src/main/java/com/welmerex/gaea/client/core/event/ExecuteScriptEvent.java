/*
 * Holds one script line; the empty default matches nothing, so module 2 ignores it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks module 2 to run a client script, such as "script:exit_".
 */
public class ExecuteScriptEvent extends EventObj {
	public String script_ = "";
}
