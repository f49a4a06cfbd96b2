package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;

/**
 * Module 2: runs the client's scripts.
 */
public class LogicManagerModule implements EventManager.Module {

	@Override
	public void processEvent(EventObj event, Context context) {
		if (event instanceof ExecuteScriptEvent) {
			String script = ((ExecuteScriptEvent) event).script_;
			if ("script:exit_".equals(script)) {
				exitClient();
			}
		}
	}

	/**
	 * Sends an event to a module later, on the UI thread.
	 */
	public void aSend(int module, EventObj event, Context context) {
		EventManager.getInstance().postEvent(module, event, context);
	}

	/**
	 * Ends the client: every open screen is finished, then the process is ended.
	 */
	private void exitClient() {
		GaeaMain.finishAllActivities();
		GaeaMain.setContext(null);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
