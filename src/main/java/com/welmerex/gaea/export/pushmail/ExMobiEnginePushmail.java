/*
 * Bridges the script engine to a push-mail SDK class loaded by name through reflection.
 * initPushMail calls that class's static initPushMail(Context, boolean) with the app context and a
 * pad-device flag. executeonCallback runs a Rhino script function with the given arguments.
 */
package com.welmerex.gaea.export.pushmail;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class ExMobiEnginePushmail {
	public static final String tag = "ExMobiEnginePushmail";
	
	public static void initPushMail(Activity main){
		boolean isPad = false;
		// The comparison ignores case, so any casing of "pad" sets the flag.
		isPad = Global.getGlobal()
				.getDeviceType().equalsIgnoreCase("pad");
		Class<?> c = null;
		try {
			c = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// If the class is absent, c stays null and initialisation is skipped once the stack trace
		// is printed.
		if (c != null) {
			try {
				Method method = c.getMethod("initPushMail",
						Context.class,boolean.class);
				method.setAccessible(true);
				// The null receiver means the SDK method is called as a static method.
				method.invoke(null,GaeaMain.context_,isPad);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void executeonCallback(Function fun, Scriptable thisObj, Object[] args){
	   if(fun != null){
            try{
                // Only args reach the function, and thisObj is not used; failures are logged, not
                // passed on to the caller.
                fun.call(args);
            }catch(Exception e){
                e.printStackTrace();
                Log.e(tag, "executeonCallback() " + e.getMessage());
            }
        }
    }
}
