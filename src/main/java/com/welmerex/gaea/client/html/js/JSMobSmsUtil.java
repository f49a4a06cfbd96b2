/*
 * Lets page scripts request SMS or voice verification codes and check a received code through
 * ExmobiSdkMobEngine. Each of the three functions reads a phone number, plus a code for
 * verifyCode, from a JSON-like first argument and takes a callback from the second. It then picks
 * an Android context and registers the engine with the static apiKey and secretKey. Only then does
 * it forward the request, passing the callback through to the engine.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.export.mob.ExmobiSdkMobEngine;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/** 
 * SMSUtil
 */
public class JSMobSmsUtil extends ScriptableObject {
	public JSMobSmsUtil() {
		super();
	}

	/**
	 * Public and static, so the key pair is shared by every instance and can be replaced before a
	 * call; each send or verify re-registers with the values current at that moment.
	 */
	public static String apiKey = "YOUR_API_KEY";
	public static String secretKey = "YOUR_SECRET_KEY";
	public static String mAppid;

	public JSMobSmsUtil(JSWindowValue glob, Object[] vars) {
		super();
		glob_ = glob;
	
	}
	
	public JSMobSmsUtil(JSWindowValue glob){
		super();
		glob_ = glob;
	}

	// method: sendSms
	public void jsFunction_sendSms(Object param[]) {
		// declare parameter
		Object arg1 = param[0];
		Function func = null;

		// retrieve parameter
		String jsonstr = Context.jsonToString(arg1);
		JSONObject data = null;
		if (jsonstr != null && jsonstr.length() > 0) {
			try {
				data = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String phonenumber = "";
		if (data != null) {
			try {
				// A missing "phone" key makes getString throw JSONException, which is logged and
				// leaves phonenumber as the empty string.
				phonenumber = data.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		func = JSUtil.getParamFunction(param, 1);
		
		// The application context is the fallback; the page's own context is used only when the
		// window, its page and that context are all non-null.
		android.content.Context context = GaeaMain.getContext();
		if(glob_!=null){
			if(glob_.page_!=null){
				if(glob_.page_.getContext() != null){
					context = glob_.page_.getContext();
				}
			}
		}
		// Registration runs on every call and before the request, so the engine is set up even if
		// no earlier call registered it.
		ExmobiSdkMobEngine.register(context, apiKey, secretKey);
		ExmobiSdkMobEngine.sendSms(phonenumber,func);
	}
	
	// method: sendVoice
	public void jsFunction_sendVoice(Object param[]) {
		// declare parameter
		Object arg1 = param[0];
		Function func = null;

		// retrieve parameter
		String jsonstr = Context.jsonToString(arg1);
		JSONObject data = null;
		if (jsonstr != null && jsonstr.length() > 0) {
			try {
				data = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String phonenumber = "";
		if (data != null) {
			try {
				phonenumber = data.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		func = JSUtil.getParamFunction(param, 1);
		android.content.Context context = GaeaMain.getContext();
		if(glob_!=null){
			if(glob_.page_!=null){
				if(glob_.page_.getContext() != null){
					context = glob_.page_.getContext();
				}
			}
		}
		ExmobiSdkMobEngine.register(context, apiKey, secretKey);
		ExmobiSdkMobEngine.sendVoice(phonenumber, func);
	}

	// method: verifyCode
	public void jsFunction_verifyCode(Object param[]) {
		// declare parameter
		Object arg1 = param[0];
		Function func = null;

		// retrieve parameter
		String jsonstr = Context.jsonToString(arg1);
		JSONObject data = null;
		if (jsonstr != null && jsonstr.length() > 0) {
			try {
				data = new JSONObject(jsonstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String phonenumber = "";
		if (data != null) {
			try {
				phonenumber = data.getString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// code is read independently of phone, so a missing code still sends an empty string while
		// a present phone number is kept.
		String code = "";
		if (data != null) {
			try {
				code = data.getString("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		func = JSUtil.getParamFunction(param, 1);
		android.content.Context context = GaeaMain.getContext();
		if(glob_!=null){
			if(glob_.page_!=null){
				if(glob_.page_.getContext() != null){
					context = glob_.page_.getContext();
				}
			}
		}
		ExmobiSdkMobEngine.register(context, apiKey, secretKey);
		ExmobiSdkMobEngine.verifyCode(phonenumber,code,func);
	}
	


}
