/*
 * Exposes push-notification registration and channel subscription to scripts through Rhino's
 * jsGet_, jsSet_ and jsFunction_ naming, delegating all work to a shared WizardSubscribePage.
 * Scripts set callbacks and show-progress flags as properties, call a start function, and then
 * either wait for the callback or poll the matching is…Success function. Each start function
 * passes the current callback and flag to the page when it is called, so they must be assigned
 * before starting. The subscribe callback, the subscribe progress flag and the page are static, so
 * every instance shares them.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.ui.WizardSubscribePage;
import com.welmerex.xpush.valueobj.ChannelInfo;
import com.welmerex.xpush.valueobj.PushTypeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSPushManager extends ScriptableObject {
	private static final long serialVersionUID = -8852084016424781991L;

	/**
	 * 注册的回调函数
	 */
	public Function onRegisterCallback;
	/**
	 * 反注册的回调函数
	 */
	public Function onUnRegisterCallback;
	/**
	 * 获取频道的回调函数
	 */
	public Function onGetChannelCallback;
	/**
	 * 订阅频道回调函数
	 */
	public static Function onSubscribeCallback;
	/**
	 * 反订阅频道回调函数
	 */
	public Function onUnSubscribeCallback;
	/**
	 * 获取频道的时候是否显示进度条
	 */
	public boolean isGetChannelShowProgress;
	/**
	 * Static, so a value set through any instance affects subscribes started from every instance.
	 */
	private static boolean isSubscribeShowProgress;
	private boolean isUnSubscribeShowProgress;
	/**
	 * Shared by all instances; each two-argument construction replaces it. It is null until such a
	 * construction has run.
	 */
	private static WizardSubscribePage page;
	/**
	 * 反注册的时候是否显示进度条
	 */
	public boolean isUnRegisterShowProgress;
	/**
	 * 注册的时候是否显示进度条
	 */
	public boolean isRegisterShowProgress;

	/**
	 * Sets nothing, so the static page keeps whatever the last two-argument construction assigned.
	 */
	public JSPushManager() {

	}

	/**
	 * initArgs and win are ignored. Register and unregister callbacks stay null and their progress
	 * flags false, while get-channel, subscribe and unsubscribe progress default to true. Clearing
	 * the static subscribe callback here also clears it for any existing instance.
	 */
	public JSPushManager(JSWindowValue win, Object[] initArgs) {
		super();
		onGetChannelCallback = null;
		onSubscribeCallback = null;
		onUnSubscribeCallback = null;
		isGetChannelShowProgress = true;
		isSubscribeShowProgress = true;
		isUnSubscribeShowProgress = true;
		page = new WizardSubscribePage(GaeaMain.getTopActivity()
				.getApplicationContext());

	}

	@Override
	public String getClassName() {
		return "PushManager";
	}

	/**
	 * Read-only property that scripts can query to learn this object's name.
	 */
	public String jsGet_objName() {
		return "pushmanager";
	}

	public Function jsGet_onRegisterCallback() {
		return onRegisterCallback;
	}

	public Function jsGet_onUnRegisterCallback() {
		return onUnRegisterCallback;
	}

	public Function jsGet_onGetChannelCallback() {
		return onGetChannelCallback;
	}

	public void jsSet_onRegisterCallback(Function onRegisterCallback) {
		this.onRegisterCallback = onRegisterCallback;
	}

	public void jsSet_onUnRegisterCallback(Function onUnRegisterCallback) {
		this.onUnRegisterCallback = onUnRegisterCallback;
	}

	public void jsSet_onGetChannelCallback(Function onGetChannelCallback) {
		this.onGetChannelCallback = onGetChannelCallback;
	}

	public void jsSet_onSubscribeCallback(Function onSubscribeCallback) {
		JSPushManager.onSubscribeCallback = onSubscribeCallback;
	}

	public Function jsGet_onSubscribeCallback() {
		return onSubscribeCallback;
	}

	public Function jsGet_onUnSubscribeCallback() {
		return onUnSubscribeCallback;
	}

	public void jsSet_onUnSubscribeCallback(Function onUnSubscribeCallback) {
		this.onUnSubscribeCallback = onUnSubscribeCallback;
	}

	/**
	 * Only the exact string "true" enables the flag: "TRUE" or "1" gives false, and a null
	 * argument throws NullPointerException. The three setters below follow the same rule.
	 */
	public void jsSet_isUnRegisterShowProgress(String isUnRegisterShowProgress) {
		this.isUnRegisterShowProgress = isUnRegisterShowProgress
				.equals("true");
	}

	public boolean jsGet_isUnRegisterShowProgress() {
		return isUnRegisterShowProgress;
	}

	public void jsSet_isRegisterShowProgress(String isRegisterShowProgress) {
		this.isRegisterShowProgress = isRegisterShowProgress.equals("true");
	}

	public boolean jsGet_isRegisterShowProgress() {
		return isRegisterShowProgress;
	}

	public void jsSet_isGetChannelShowProgress(String isGetChannelShowProgress) {
		this.isGetChannelShowProgress = isGetChannelShowProgress.equals("true");
	}

	public boolean jsGet_isGetChannelShowProgress() {
		return isGetChannelShowProgress;
	}

	public boolean jsGet_isSubscribeShowProgress() {
		return isSubscribeShowProgress;
	}

	public void jsSet_isSubscribeShowProgress(String isSubscribeShowProgress) {
		JSPushManager.isSubscribeShowProgress = isSubscribeShowProgress.equals("true");
	}

	public void jsSet_isUnSubscribeShowProgress(String isUnSubscribeShowProgress) {
		this.isUnSubscribeShowProgress = isUnSubscribeShowProgress
				.equals("true");
	}

	public boolean jsGet_isUnSubscribeShowProgress() {
		return isUnSubscribeShowProgress;
	}

	/**
	 * The callback and flag are read at this moment, so a callback assigned later is not used for
	 * this request.
	 */
	public void jsFunction_startGetChannel() {
		page.init(onGetChannelCallback, isGetChannelShowProgress);
	}

	/**
	 * Returns true whenever the page is not fetching, which includes before any fetch has started;
	 * it reports completion rather than success.
	 */
	public boolean jsFunction_isGetChannelSuccess() {
		return !page.isGetChannelling;
	}

	/**
	 * Wraps each ChannelInfo from the page in a JSChannelInfo. A null list yields an empty array,
	 * and any exception, such as a failed cast, is swallowed and returns the items built so far.
	 */
	public Object jsFunction_getChannels() {
		ArrayList<Object> jsPushInfos = new ArrayList<Object>();
		try {
			List<ChannelInfo> pushInfoList = (ArrayList<ChannelInfo>) page.channelinfos;
			for (int i = 0; (pushInfoList != null && i < pushInfoList.size()); i++) {
				JSChannelInfo channelinfo = new JSChannelInfo();
				channelinfo.info = pushInfoList.get(i);
				jsPushInfos.add(channelinfo);
			}
		} catch (Exception e) {
		}
		return new NativeArray(jsPushInfos);
	}

	public int jsFunction_getChannelType() {
		return page.pushtype;
	}

	/**
	 * Expects exactly two arguments: an array of channel id strings and an array of
	 * JSPushParamInfo. Any other count shows an alert instead. A null first array makes the call
	 * do nothing.
	 */
	public void jsFunction_startSubscribe(Object[] args) {
		switch (args.length) {
		case 2:
			NativeArray sqlArr = (NativeArray) args[0];
			NativeArray ss = (NativeArray) args[1];

			if (sqlArr != null && sqlArr.getLength() >= 0) {
				ArrayList<String> channels = new ArrayList<String>();
				for (int i = 0; i < sqlArr.getLength(); i++) {
					String sql = (String) sqlArr.get(i);
					channels.add(sql);
				}
				ArrayList<JSPushParamInfo> paramlist = new ArrayList<JSPushParamInfo>();
				for (int i = 0; i < ss.getLength(); i++) {
					JSPushParamInfo ii = (JSPushParamInfo) ss.get(i);
					paramlist.add(ii);
				}
				// Each param becomes a map with "key" from key and "name" from value, and null
				// fields are left out; {key:"k1", value:null} becomes {key=k1}.
				List<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
				for (int i = 0; (paramlist != null && i < paramlist.size()); i++) {
					LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
					if (paramlist.get(i).key != null) {
						param.put("key", paramlist.get(i).key);
					}

					if (paramlist.get(i).value != null) {
						param.put("name", paramlist.get(i).value);
					}
					params.add(param);
				}

				ArrayList<ChannelInfo> channellist = new ArrayList<ChannelInfo>();
				// Every channel gets the same params list. Ids ["a","b"] with one param give two
				// ChannelInfo objects that share one list.
				for (int i = 0; (channels != null && i < channels.size()); i++) {
					ChannelInfo channel = new ChannelInfo();
					channel.id = channels.get(i);
					channel.params = params;
					channellist.add(channel);
				}
				// With no channel ids, one ChannelInfo without an id still carries the params, so
				// the page always receives at least one entry.
				if (channels.size() <= 0) {
					ChannelInfo channel = new ChannelInfo();
					channel.params = params;
					channellist.add(channel);
				}
				page.jstoSubscribes(GaeaMain.getTopActivity()
						.getApplicationContext(), channellist,
						onSubscribeCallback, isSubscribeShowProgress);
			}
			break;
		default:
			String title = ResMng.getResString("exmobi_res_msg_tip",
					GaeaMain.context_);
			Utils.showAlert(UIbase.AlertType.ALERT_INFO, title, ResMng
					.getResString("exmobi_jsutil_requestparamfail",
							GaeaMain.context_), "", null, 0,
					GaeaMain.context_);
		}

	}

	public boolean jsFunction_isSubscribeSuccess() {
		return !page.isSubscribeing;
	}

	public void jsFunction_startUnSubscribe(Object[] args) {
		// Runs only when the single argument is an array; any other input returns silently. Each
		// element is cast to String.
		if (args.length == 1 && args[0] instanceof NativeArray) {
			NativeArray tempchannel = (NativeArray) args[0];
			if (tempchannel != null && tempchannel.getLength() >= 0) {
				ArrayList<String> channellist = new ArrayList<String>();
				for (int i = 0; i < tempchannel.getLength(); i++) {
					String sql = (String) tempchannel.get(i);
					channellist.add(sql);
				}
				page.jstoUnSubscribes(GaeaMain.getTopActivity()
						.getApplicationContext(), channellist,
						onUnSubscribeCallback, isUnSubscribeShowProgress);
			}
		}
	}

	public boolean jsFunction_isUnSubscribeSuccess() {
		return !page.isUnSubscribeing;
	}

	public void jsFunction_startUnRegister() {
		page.jstoUnRegister(GaeaMain.getTopActivity()
				.getApplicationContext(), onUnRegisterCallback,
				isUnRegisterShowProgress);

	}

	public boolean jsFunction_isUnRegisterSuccess() {
		return !page.isUnRegistereing;
	}

	/**
	 * Requires exactly two arguments: the selected push type and an array of JSPushTypeInfoValue.
	 * Each element is copied into a PushTypeInfo by type and parameter. Other counts are ignored
	 * silently.
	 */
	public void jsFunction_startRegister(Object[] args) {
		if (args.length == 2) {

			String temp = JSUtil.getParamString(args, 0);
			Object str2 = args[1];
			NativeArray ss = (NativeArray) str2;
			String selectedPushType = temp;
			ArrayList<PushTypeInfo> channellist = new ArrayList<PushTypeInfo>();
			for (int i = 0; i < ss.getLength(); i++) {
				JSPushTypeInfoValue ii = (JSPushTypeInfoValue) ss.get(i);
				PushTypeInfo pushTypeInfo = new PushTypeInfo();
				pushTypeInfo.type = ii.jsGet_type();
				pushTypeInfo.parameter = ii.jsGet_parameter();
				channellist.add(pushTypeInfo);
			}

			page.jstoRegister(GaeaMain.getTopActivity()
					.getApplicationContext(), selectedPushType, channellist,
					onRegisterCallback, isRegisterShowProgress);
		}
	}

	public boolean jsFunction_isRegisterSuccess() {
		return !page.isRegistering;
	}




}
