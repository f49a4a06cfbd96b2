/*
 * Sends the client's push subscription requests and returns each answer to a script callback.
 * Every public method sets its busy flag, builds a JSON body and creates a Request, whose
 * constructor shows an optional progress dialog and queues the request on module 3. perform makes
 * the HTTP call there and posts the raw answer to the main thread. On the main thread, answer
 * parses it and calls done, which clears the flag and, for the channels request, refills
 * channelinfos; it then dismisses the dialog and calls the callback. A failed call or an
 * unparsable answer becomes a code -1 object, so the callback always gets an object.
 */
package com.welmerex.xpush.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * The client's push subscription: register, unregister, the channels, subscribe and unsubscribe,
 * as JSON over HTTP to the push server, the platform server at the settings' address
 * (http://mngIp_:mngPort_, or https://mngIp_:mngSslPort_), under /push/:
 * <ul>
 * <li>POST register {clientid, pushtype, types: [{type, parameter}]}</li>
 * <li>POST unregister {clientid}</li>
 * <li>GET channels?clientid=… answers {code, pushtype, channels: [{id, params: [{key, name}]}]}</li>
 * <li>POST subscribe {clientid, channels: [{id, params: [{key, name}]}]}</li>
 * <li>POST unsubscribe {clientid, channels: [id]}</li>
 * </ul>
 * The server answers {"code": 0} on success, else another code and a "message". Each request
 * runs on module 3; its busy flag stays set until the answer, which goes to the script callback
 * as an object. A request that fails answers {"code": -1, "message": …}. With showProgress a
 * progress dialog shows meanwhile. The client is known by its Android id.
 */
public class WizardSubscribePage {
	/**
	 * Busy flags, set when a request starts and cleared in its done before the callback runs; they
	 * do not block a second request of the same kind.
	 */
	public boolean isGetChannelling;
	public boolean isSubscribeing;
	public boolean isUnSubscribeing;
	public boolean isUnRegistereing;
	public boolean isRegistering;
	/**
	 * The channels and push type of the last answer to the channels request.
	 */
	public List<ChannelInfo> channelinfos = new ArrayList<ChannelInfo>();
	/**
	 * Set only from a successful channels answer, and 0 when that answer has no pushtype.
	 */
	public int pushtype;

	private final Context context_;
	/**
	 * Posts answers to the main thread, where the dialog and the callbacks are used.
	 */
	private final Handler ui_ = new Handler(Looper.getMainLooper());

	public WizardSubscribePage(Context context) {
		context_ = context;
	}

	/**
	 * Gets the channels.
	 */
	public void init(Function callback, boolean showProgress) {
		isGetChannelling = true;
		// clientId is URL-encoded because it goes into the query string.
		new Request("channels?clientid=" + Uri.encode(clientId()), null, callback, showProgress) {
			@Override
			void done(JSONObject answer) throws JSONException {
				isGetChannelling = false;
				// A missing code counts as failure; on failure channelinfos and pushtype keep
				// their earlier values.
				if (answer.optInt("code", -1) == 0) {
					pushtype = answer.optInt("pushtype");
					ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
					JSONArray list = answer.optJSONArray("channels");
					for (int i = 0; list != null && i < list.length(); i++) {
						ChannelInfo channel = new ChannelInfo();
						channel.id = list.getJSONObject(i).optString("id");
						JSONArray params = list.getJSONObject(i).optJSONArray("params");
						for (int j = 0; params != null && j < params.length(); j++) {
							// Each parameter map holds key and then name, the shape that
							// jstoSubscribes sends back.
							LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
							param.put("key", params.getJSONObject(j).optString("key"));
							param.put("name", params.getJSONObject(j).optString("name"));
							channel.params.add(param);
						}
						channels.add(channel);
					}
					// Replaced as a whole, and only after the new list is fully built.
					channelinfos = channels;
				}
			}
		};
	}

	public void jstoSubscribes(Context context, ArrayList<ChannelInfo> channels, Function callback, boolean showProgress) {
		isSubscribeing = true;
		JSONArray list = new JSONArray();
		for (ChannelInfo channel : channels) {
			JSONArray params = new JSONArray();
			for (Map<String, String> param : channel.params) {
				params.put(new JSONObject(param));
			}
			// For example, a channel with id "news" and one parameter becomes
			// {"id":"news","params":[{"key":…,"name":…}]}.
			list.put(json("id", channel.id, "params", params));
		}
		new Request("subscribe", json("clientid", clientId(), "channels", list), callback, showProgress) {
			@Override
			void done(JSONObject answer) {
				isSubscribeing = false;
			}
		};
	}

	public void jstoUnSubscribes(Context context, ArrayList<String> channels, Function callback, boolean showProgress) {
		isUnSubscribeing = true;
		new Request("unsubscribe", json("clientid", clientId(), "channels", new JSONArray(channels)), callback,
				showProgress) {
			@Override
			void done(JSONObject answer) {
				isUnSubscribeing = false;
			}
		};
	}

	public void jstoUnRegister(Context context, Function callback, boolean showProgress) {
		isUnRegistereing = true;
		new Request("unregister", json("clientid", clientId()), callback, showProgress) {
			@Override
			void done(JSONObject answer) {
				isUnRegistereing = false;
			}
		};
	}

	public void jstoRegister(Context context, String pushType, ArrayList<PushTypeInfo> types, Function callback,
			boolean showProgress) {
		isRegistering = true;
		JSONArray list = new JSONArray();
		for (PushTypeInfo type : types) {
			list.put(json("type", type.type, "parameter", type.parameter));
		}
		new Request("register", json("clientid", clientId(), "pushtype", pushType, "types", list), callback,
				showProgress) {
			@Override
			void done(JSONObject answer) {
				isRegistering = false;
			}
		};
	}

	private String clientId() {
		String id = Settings.Secure.getString(context_.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static String serverUrl() {
		OaSetInfo set = Global.getOaSetInfo();
		return (set.isUseHttps_ ? "https://" + set.mngIp_ + ":" + set.mngSslPort_
				: "http://" + set.mngIp_ + ":" + set.mngPort_) + "/push/";
	}

	/**
	 * Pairs the arguments as key and value in turn; json("code", -1, "message", m) gives
	 * {"code":-1,"message":m}. Keys must be strings and the argument count must be even.
	 */
	private static JSONObject json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// A value that JSON cannot hold, such as a NaN number, surfaces as an unchecked
			// exception.
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/**
	 * One request to the push server: sent on module 3 when made, answered on the UI thread.
	 */
	private abstract class Request extends EventObj implements NetworkModule.Request {
		private final String path_;
		private final String body_;
		private final Function callback_;
		private ProgressDialog progress_;

		Request(String path, JSONObject body, Function callback, boolean showProgress) {
			path_ = path;
			body_ = body == null ? null : body.toString();
			callback_ = callback;
			// The dialog needs an activity window; when there is no top activity, the request goes
			// ahead without one.
			if (showProgress && GaeaMain.getTopActivity() != null) {
				progress_ = ProgressDialog.show(GaeaMain.getTopActivity(), null,
						ResMng.getResString("exmobi_push_waiting", context_));
			}
			// Creating the object sends it, so each anonymous subclass above starts its request as
			// soon as it is made.
			EventManager.getInstance().sendEvent(3, this, context_);
		}

		/**
		 * Clears the busy flag and takes the answer.
		 */
		abstract void done(JSONObject answer) throws JSONException;

		@Override
		public void perform(Context context) {
			// Stays null when the call fails; answer turns that null into code -1.
			String answer = null;
			try {
				answer = NetworkModule.http(serverUrl() + path_, body_);
			} catch (Exception e) {
				Log.e("WizardSubscribePage", path_ + ": " + e.getMessage());
			}
			final String text = answer;
			ui_.post(new Runnable() {
				@Override
				public void run() {
					answer(text);
				}
			});
		}

		private void answer(String text) {
			JSONObject answer;
			try {
				// new JSONObject throws on null and on text that is not a JSON object; both cases
				// end as the failure object.
				answer = new JSONObject(text);
			} catch (Exception e) {
				answer = json("code", -1, "message", ResMng.getResString("exmobi_res_msg_netconnectfail", context_));
			}
			try {
				// done runs first, so the busy flags and channelinfos are current when the script
				// sees the answer; a JSONException there is logged and the callback still runs.
				done(answer);
			} catch (JSONException e) {
				Log.e("WizardSubscribePage", path_ + ": " + e.getMessage());
			}
			if (progress_ != null) {
				progress_.dismiss();
			}
			if (callback_ != null) {
				// The answer reaches the script as a parsed JSON value.
				callback_.call(new Object[] { new NativeJson(answer.toString()) });
			}
		}
	}
}
