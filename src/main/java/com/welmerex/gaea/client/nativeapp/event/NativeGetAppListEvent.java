/*
 * Sends requestData to the market's apps path and, when an answer comes, posts it through
 * Utils.openPageHander. There NativeAppManger stores the apps. If the front screen is a
 * NativeCategoryDetailActivity it redraws; otherwise a new one is started from context, with
 * categoryType as its entryType extra.
 */
package com.welmerex.gaea.client.nativeapp.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.NativeCategoryDetailActivity;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONObject;

/**
 * The market's request for the apps of a category, for module 3 (the form: NativeAppManger). The answer goes to
 * NativeAppManger.empMarkServices_ on the UI thread and shows in the category screen (entryType: the category),
 * which opens unless it is in front; no answer leaves the screen as it is.
 */
public class NativeGetAppListEvent extends EventObj implements NetworkModule.Request {
	/**
	 * The app that asks (the client's home).
	 */
	public String appid_ = "";
	/**
	 * The category handed to a newly opened detail screen as its entryType extra; "" unless the
	 * caller sets it.
	 */
	public String categoryType = "";
	public JSONObject requestData = new JSONObject();

	@Override
	public void perform(final Context context) {
		final JSONObject answer = NativeAppManger.ask("market/apps", requestData);
		// A null answer stops here, so neither the stored apps nor any screen changes.
		if (answer == null) {
			return;
		}
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				NativeAppManger.getInstance().setApps(answer);
				// The front activity is read when the posted task runs, not when the request was
				// sent, so a detail screen opened in between is redrawn instead of opened twice.
				Activity top = GaeaMain.getTopActivity();
				if (top instanceof NativeCategoryDetailActivity) {
					((NativeCategoryDetailActivity) top).refresh();
				} else {
					// A new screen is started only when no detail screen is in front.
					context.startActivity(new Intent(context, NativeCategoryDetailActivity.class)
							.putExtra("entryType", categoryType));
				}
			}
		});
	}
}
