/*
 * A Request whose only work is to have PreviewManager drop its current fetch; like any Request, it
 * runs on a module 3 worker.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;

/**
 * Asks module 3 to drop the document preview's fetch in progress (its viewer has closed).
 */
public class DisConnectEvent extends EventObj implements NetworkModule.Request {

	@Override
	public void perform(Context context) {
		PreviewManager.getInstance().disconnect();
	}
}
