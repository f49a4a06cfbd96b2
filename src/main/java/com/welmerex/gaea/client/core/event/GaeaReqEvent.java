/*
 * A page request that module 3 performs on a worker. Only type 9 does anything, and it starts a
 * download from the main thread.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.manager.DownLoadManager;

import java.util.HashMap;

/**
 * A request of a page to the network module (3). Type 9 is a web download: the download manager
 * GETs the url (hashMap_ "url", after "directurl:") with the page's cookies into the client's
 * download folder as downloadFilename_, where it shows with its progress.
 */
public class GaeaReqEvent extends EventObj implements NetworkModule.Request {
	public String appid_;
	public int type_;
	public String[] appendCookies;
	public String downloadFilename_ = "";
	public HashMap<String, String> hashMap_ = new HashMap<String, String>();
	public boolean isDirectReq;
	public int srcModule_;

	public GaeaReqEvent(String appid, int type) {
		appid_ = appid;
		type_ = type;
	}

	@Override
	public void perform(final Context context) {
		// Every other type returns without doing any work.
		if (type_ == 9) {
			// Posted to the main looper so that the download manager is called on the UI thread,
			// not on the module 3 worker.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					DownLoadManager.getInstance(context).startDownLoad(hashMap_.get("url").replaceFirst("^directurl:", ""),
							downloadFilename_, appendCookies);
				}
			});
		}
	}
}
