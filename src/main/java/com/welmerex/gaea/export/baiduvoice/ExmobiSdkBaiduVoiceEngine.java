/*
 * Links script code to an optional voice SDK that is reached only by reflection, so the app runs
 * whether or not that SDK is present. init settles which API key and secret key to use and passes
 * them to the SDK. record keeps the script callback in a static field and starts recognition. The
 * SDK's result comes back through onRecordResp, which hands it to that stored callback as parsed
 * JSON.
 */
package com.welmerex.gaea.export.baiduvoice;

import android.content.Context;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkBaiduVoiceEngine {
	static String TAG = "ExmobiSdkBaiduVoiceEngine";
	public static Context mContext;
	static Function recordFunction;

	public static String voice_api_key = "YOUR_BAIDU_VOICE_API_KEY";
	public static String voice_scret_key = "YOUR_BAIDU_VOICE_SECRET_KEY";
	
	/**
	 * Key precedence: non-empty values from Global.getOaSetInfo() first replace the static fields.
	 * A null or empty argument then falls back to those statics, while a non-empty argument wins
	 * over both. For example, an argument of "" with a configured key "k1" sends "k1" to the SDK.
	 * The parameters shadow the static fields, which is why the class name is written out.
	 */
	public static void init(Context context, String voice_api_key, String voice_scret_key){
		if(Global.getOaSetInfo()!=null&&Global.getOaSetInfo().baiduvoice_apikey!=null&&Global.getOaSetInfo().baiduvoice_apikey.length()>0){
			 ExmobiSdkBaiduVoiceEngine.voice_api_key = Global.getOaSetInfo().baiduvoice_apikey;
		}
		if(Global.getOaSetInfo()!=null&&Global.getOaSetInfo().baiduvoice_secretkey!=null&&Global.getOaSetInfo().baiduvoice_secretkey.length()>0){
			 ExmobiSdkBaiduVoiceEngine.voice_scret_key = Global.getOaSetInfo().baiduvoice_secretkey;
		}
		if(voice_api_key==null||voice_api_key.length()<=0){
			voice_api_key = ExmobiSdkBaiduVoiceEngine.voice_api_key;
		}
		if(voice_scret_key==null||voice_scret_key.length()<=0){
			voice_scret_key = ExmobiSdkBaiduVoiceEngine.voice_scret_key;
		}
		try {
			String className = "com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine";
			Class<?> localClass = Class.forName(className);
			// static init on the optional voice SDK, looked up by reflection
			Method m = localClass.getMethod("init", Context.class,String.class,String.class);
			m.setAccessible(true);
			// The receiver passed to invoke is ignored for a static method, so passing the Class
			// object works here.
			m.invoke(localClass,context,voice_api_key,voice_scret_key);
		} catch (Exception e) {
			// Any failure is only logged and not rethrown, so callers get no signal: a missing SDK
			// class, a missing method, or an exception thrown inside the SDK's init.
			Log.e(TAG, "=====init fail");
		}
	}
	public static void record(String jsondata, Function callFunction){
		// Only one callback is held. A second record before a response replaces the first, so the
		// earlier caller never hears back.
		recordFunction = callFunction;
		try {
			String className = "com.welmerex.voicesdk.baiduvoice.BaiduVoiceSdkEngine";
			Class<?> localClass = Class.forName(className);
			Method m = localClass.getMethod("startVoice", String.class);
			m.setAccessible(true);
			m.invoke(localClass,jsondata);
		} catch (Exception e) {
			Log.e(TAG, "=== start record fail===");
		}
	}
	/**
	 * A null or empty response is dropped silently. Any exception from building the NativeJson or
	 * running the callback is caught and logged. The callback is not cleared after use, so it is
	 * also called for any later responses.
	 */
	public static void onRecordResp(String resp){
		if(resp!=null&&resp.length()>0){
			try{
				NativeJson jsonObject = new NativeJson(resp);
				if(recordFunction!=null){
					Object[] obj = new Object[]{jsonObject};
					recordFunction.call(obj);
				}
			} catch (Exception e) {
				Log.e(TAG, "=== call record function fail===");
			}
		}
	}
	
}
