/*
 * Sends requestData to the market's categories path, then posts the answer through
 * Utils.openPageHander, where NativeAppManger stores it and a requesting NativeAppMarkActivity
 * redraws.
 */
package com.welmerex.gaea.client.nativeapp.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.nativeapp.NativeAppMarkActivity;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONObject;

/**
 * The market's request for its categories and apps, for module 3 (the form: NativeAppManger). The answer goes to
 * NativeAppManger's lists on the UI thread, and the market screen that sent it redraws.
 */
public class NativeGetAppCategoryListEvent extends EventObj implements NetworkModule.Request {
	/**
	 * The app that asks (the client's home).
	 */
	public String appid_ = "";
	/**
	 * The body that perform sends to "market/categories".
	 */
	public JSONObject requestData = new JSONObject();

	@Override
	public void perform(final Context context) {
		// The answer is not checked here, so setCategories receives whatever ask returned, null
		// included.
		final JSONObject answer = NativeAppManger.ask("market/categories", requestData);
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				NativeAppManger.getInstance().setCategories(answer);
				// Only a market screen redraws; any other context only leaves the lists updated.
				if (context instanceof NativeAppMarkActivity) {
					((NativeAppMarkActivity) context).refresh();
				}
			}
		});
	}
}
