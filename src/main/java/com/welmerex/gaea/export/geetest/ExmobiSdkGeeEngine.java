/*
 * Parses a JSON string of verification settings and passes its gt, challenge, success, https and
 * language values to a static show method of a class looked up by name at runtime. The script
 * callback is held in one static field, so a later show call replaces an earlier pending one.
 * setShowResponse is the return path: it packs code, challenge, validate and seccode into a JSON
 * object, wraps it as a NativeJson and posts the callback call to the handler from
 * Utils.getOpenPageHander.
 */
package com.welmerex.gaea.export.geetest;

import android.content.Context;

import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkGeeEngine {

	private final static String TAG = ExmobiSdkGeeEngine.class.getSimpleName();
	
	/**
	 * Only unparseable JSON ends the call early; each missing or mistyped key is printed and left
	 * null, so show still runs with null arguments.
	 */
	public static void show(Context context, String jsonData, Function callback) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (jsonObject == null) {
			Log.e(TAG, "Json data is not valid.");
			return;
		}

		String gt = null;
		try {
			gt = jsonObject.getString("gt");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String challenge = null;
		try {
			challenge = jsonObject.getString("challenge");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Boolean success = null;
		try {
			success = jsonObject.getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Boolean enableHttps = null;
		try {
			enableHttps = jsonObject.getBoolean("https");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String language = null;
		try {
			language = jsonObject.getString("language");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Set before the reflective call so the callback is in place whenever setShowResponse
		// runs, even during that call.
		mShowCallback = callback;
		
		String className = "com.welmerex.exmobi.geetest.ExmobiSdkGee";
		try {
			Class<?> cls = Class.forName(className);
			// getMethod matches parameter types exactly, so the target must declare boxed Boolean
			// parameters; a primitive boolean signature lands in the catch.
			Method methods = cls.getMethod("show", Context.class, String.class, String.class, Boolean.class, Boolean.class, String.class);
			methods.setAccessible(true);
			methods.invoke(cls, context, gt, challenge, success, enableHttps, language);
		} catch (Exception e) {
			if (e instanceof ClassNotFoundException) {
				Log.e(TAG, "***** Fail to find the class: 'com.welmerex.exmobi.geetest.ExmobiSdkGee'  *****");
			} else {
				Log.e(TAG, "***** Fail to call the method: 'com.welmerex.exmobi.geetest.ExmobiSdkGee.show(Context, String, String, Boolean, Boolean, String)' *****");
			}
		}
	}
	
	private static Function mShowCallback;
	
	public static void setShowResponse(Integer code, String challenge, String validate, String secCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("challenge", challenge);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("validate", validate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonObject.put("seccode", secCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NativeJson json = new NativeJson(jsonObject.toString());
		final Object[] objects = new Object[]{json};
		Utils.getOpenPageHander().post(new Runnable() {

			@Override
			public void run() {
				// The field is read when the task runs, not when it is posted, so whichever
				// callback is current at that moment is called.
				if (mShowCallback != null) {
					mShowCallback.call(objects);
				}
			}
			
		});
	}
	
}
