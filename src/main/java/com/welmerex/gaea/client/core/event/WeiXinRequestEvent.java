/*
 * A Request that GETs its url on a module 3 worker, possibly rerouted to a configured address, and
 * always reports the answer to JSWeixinUtil's handler.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Message;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.html.js.JSWeixinUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.io.IOException;

/**
 * A request to the WeChat web API for module 3: 601 the access token, 602 its check, 603 its
 * refresh, 604 the user's info. It GETs url_ and hands the answer's text, or null when the
 * request fails, to JSWeixinUtil.handler as a Message whose arg1 is the request code.
 */
public class WeiXinRequestEvent extends EventObj implements NetworkModule.Request {
	public final int requestCode_;
	public String url_ = "";

	public WeiXinRequestEvent(int requestCode) {
		requestCode_ = requestCode;
	}

	@Override
	public void perform(Context context) {
		String answer = null;
		try {
			answer = NetworkModule.http(url(), null);
		} catch (IOException e) {
			Log.e("WeiXinRequestEvent", requestCode_ + ": " + e.getMessage());
		}
		// A message is sent even on failure, with obj null, so the handler hears back once for
		// each request.
		Message message = Message.obtain(JSWeixinUtil.handler);
		message.arg1 = requestCode_;
		message.obj = answer;
		message.sendToTarget();
	}

	/**
	 * @return url_, sent to the setting weixinApiUrl_ in place of its own address when that is set
	 */
	private String url() {
		String api = Global.getOaSetInfo() == null ? "" : Global.getOaSetInfo().weixinApiUrl_;
		int path = url_.indexOf('/', url_.indexOf("://") + 3);
		return api == null || api.length() == 0 || path < 0 ? url_ : api + url_.substring(path);
	}
}
