/*
 * Exposes a JavaScript object that starts a UnionPay payment through reflection and reports the
 * outcome to script callbacks. jsFunction_pay reads the order JSON and the success and error
 * callbacks, keeps them on the instance, and records the instance in the static uppInfo.
 * UppCallBack then maps the returned pay_result to those callbacks, so it only does anything
 * useful after pay has run on the same instance.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

public class JSUppayUtil extends ScriptableObject {
	
	private static final long serialVersionUID = 112312321313L;
	/**
	 * Points to the instance that started the most recent payment; each call to pay overwrites it.
	 */
	public static JSUppayUtil uppInfo;
	Function successCallFun;
	Function errorCallFun;
	String payJson;
	
	public JSUppayUtil(){}
	
	public JSUppayUtil(JSWindowValue window,Object[] params){
		glob_ = window;
	}
	
	public JSUppayUtil(JSWindowValue window){
		glob_ = window;
	}
	
	@Override
	public String getClassName() {
		return "JSUppayUtil";
	}
	
	/**
	 * A null intent is ignored. "success" calls the success callback with the order JSON. "fail"
	 * or "cancel" (any case) call the error callback with that word and the JSON. Any other value
	 * calls nothing.
	 */
	public void UppCallBack(Intent data) {
		if(data!=null) {
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			if(pay_result.equalsIgnoreCase("success")) {
				if(successCallFun!=null) {
					NativeJson object=new NativeJson(payJson);
					successCallFun.call(new Object[]{object});
				}
			}else if(pay_result.equalsIgnoreCase("fail")){
				if(errorCallFun!=null) {
					NativeJson object=new NativeJson(payJson);
					errorCallFun.call(new Object[]{"fail",object});
				}
			}else if(pay_result.equalsIgnoreCase("cancel")){
				if(errorCallFun!=null) {
					NativeJson object=new NativeJson(payJson);
					errorCallFun.call(new Object[]{"cancel",object});
				}
			}
		}
		              
	}
	
	
	public void jsFunction_pay(Object[] params){
		uppInfo = this;
		Activity act = GaeaMain.getTopActivity();
		boolean bErr = false;
		// The first script argument is serialized so it can be parsed below and rebuilt as a
		// NativeJson for the callbacks.
		payJson = Context.jsonToString(params[0]);
		successCallFun = JSUtil.getParamFunction(params,1);
		errorCallFun = JSUtil.getParamFunction(params,2);
		// Starting with an empty object means a parse failure makes getString throw JSONException
		// below, so bErr is set instead of hitting a null.
		JSONObject payJsonObject = new JSONObject();
		try {
			payJsonObject  = new JSONObject(payJson);
		} catch (JSONException e1) {
			bErr = true;
			e1.printStackTrace();
		}
		
		String orderInfo="";
		try {
			orderInfo = payJsonObject.getString("tn");
		} catch (JSONException e) {
			bErr = true;
			e.printStackTrace();
		}
		
		String mode="";
		try {
			mode = payJsonObject.getString("mode");
		} catch (JSONException e) {
			bErr = true;
			e.printStackTrace();
		}
		
		// Also rejects present but empty "tn" or "mode" values.
		if(!(orderInfo!=null&&orderInfo.length()>0&&mode!=null&&mode.length()>0))
			bErr = true;
		
		if(!bErr) {
			// start the UnionPay plugin through reflection
			try {
				String payActivityClass_str = "com.unionpay.uppay.PayActivity";
				// Throws if the plugin classes are not on the classpath; the catch below turns
				// that into a "fail" callback.
				Class pclz = Class.forName(payActivityClass_str);
				
				String className = "com.unionpay.UPPayAssistEx";
				Class<?> tClass = Class.forName(className);
				
				Method m = tClass.getMethod("startPayByJAR", Activity.class, Class.class, String.class, String.class, String.class, String.class);   
				m.setAccessible(true);    
				// A null target means a static call; the activity, plugin class, "tn" and "mode"
				// fill four of the six parameters.
				m.invoke(null, act,pclz,null,null,orderInfo,mode);   
				
				Log.i("orderInfo = ",orderInfo);
			} catch (Exception e) {
				e.printStackTrace();
				bErr = true;
			}
		}
		
		// Every failure path, whether bad JSON, a missing field or a reflection error, ends here
		// with a single "fail" callback.
		if(bErr) {
			if(errorCallFun!=null) {
				NativeJson object=new NativeJson(payJson);
				errorCallFun.call(new Object[]{"fail",object});
			}
		}
		
	}

	
}
