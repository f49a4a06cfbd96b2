/*
 * Forwards QQ login, user info, share and lifecycle calls to an SDK class looked up by name
 * through reflection, and each forwarded call only logs a line when that class or method is
 * missing or the call throws. Script callbacks given to login, getUserInfo and shareQQMessage are
 * kept in static fields. The SDK later calls the matching Resp method with a JSON string, which is
 * parsed into a NativeJson and handed to the stored callback. Each new request replaces the stored
 * callback, so only the latest caller gets the response. init sends the app id, the context and
 * the app name around the SDK's own init call.
 */
package com.welmerex.gaea.export.qq;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExmobiSdkQQEngine {

    public static Context mContext;

    /**
     * This default app id is used when the configuration has no non-empty qq_appid.
     */
    public static String mAppid = "YOUR_QQ_APP_ID";

    static Function loginFunction;

    static Function mGetUserInfoFunction;

    static Function shareFunction;
    public static String TAG = "ExmobiSdkQQEngine";

    public static void setAppId(String appid){
        mAppid = appid;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("setAppId", String.class);
            method.setAccessible(true);
            // For a static method, reflection ignores the receiver, so passing the class here has
            // no effect.
            method.invoke(c, appid);
        } catch (Exception e) {
            Log.e(TAG, "===== setAppId fail====");
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            // The lookup matches only a method declared with Integer parameters, not int; invoke
            // boxes the int arguments.
            Method method = c.getMethod("onActivityResult", Integer.class, Integer.class, Intent.class);
            method.setAccessible(true);
            method.invoke(c, requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e(TAG, "===== onActivityResult fail====");
        }
    }

    public static void setContext(Context mContext) {
        ExmobiSdkQQEngine.mContext = mContext;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("setContext", Context.class);
            method.setAccessible(true);
            method.invoke(c, mContext);
        } catch (Exception e) {
            Log.e(TAG, "===== setContext fail====");
        }
    }

    public static void init(Context context) {
        // A non-empty qq_appid from the configuration replaces the default before it is sent to
        // the SDK.
        if (Global.getOaSetInfo() != null && Global.getOaSetInfo().qq_appid != null
            && Global.getOaSetInfo().qq_appid.length() > 0) {
            mAppid = Global.getOaSetInfo().qq_appid;
        }
        setAppId(mAppid);
        setContext(context);
        Class<?> c = null;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            c = Class.forName(className);
            Method method = c.getMethod("init");
            method.setAccessible(true);
            method.invoke(c);
        } catch (Exception e) {
            Log.e(TAG, "===== init fail====");
        }

        // c is null only when the class lookup failed; if just the init call threw, the app name
        // is still sent.
        if (c != null) {
            try {
                String appName = context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_app_name"));
                Method method = c.getMethod("setAppName", String.class);
                method.setAccessible(true);
                method.invoke(c, appName);
            } catch (Exception e) {
                Log.e(TAG, "===== setAppName fail====");
            }

        }
    }

    public static void login(String scope, Function onLoginFunction) {
        // This replaces any earlier login callback; onLoginResp calls it and never clears it.
        loginFunction = onLoginFunction;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("login", String.class);
            method.setAccessible(true);
            method.invoke(c, scope);
        } catch (Exception e) {
            Log.e(TAG, "===== login fail====");
        }
    }

    public static void onLoginResp(String result) {
        try {
            // A null or empty result is dropped, and no callback is called.
            if (result != null && result.length() > 0) {
                NativeJson json = new NativeJson(result);
                try {
                    if (loginFunction != null) {
                        Object[] params = new Object[] { json };
                        loginFunction.call(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("ExmobiSdkQQEngine", "onLoginFunction " + e.getMessage());
        }
    }

    public static void logout() {
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("logout");
            method.setAccessible(true);
            method.invoke(c);
        } catch (Exception e) {
            Log.e(TAG, "===== logout fail====");
        }
    }
    
    public static boolean isLogin() {
        // Returns false when the class or method is missing, when the call throws, or when the
        // result is not a Boolean.
        Object object = false;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("isLogin");
            method.setAccessible(true);
            object = method.invoke(c);
            if (object != null && object instanceof Boolean)
                return (Boolean) object;
        } catch (Exception e) {
            Log.e(TAG, "===== isLogin fail====");
        }
        return false;
    }

    public static void getUserInfo(String oauthConsumerKey, Function getUserInfoFunction) {
        // This replaces any earlier user-info callback; getUserInfoResp passes the parsed result
        // to it.
        mGetUserInfoFunction = getUserInfoFunction;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("getUserInfo", String.class);
            method.setAccessible(true);
            method.invoke(c, oauthConsumerKey);
        } catch (Exception e) {
            Log.e(TAG, "===== getUserInfo fail====");
        }
    }

    public static void getUserInfoResp(String result) {
        try {
            if (result != null && result.length() > 0) {
                NativeJson json = new NativeJson(result);
                try {
                    if (mGetUserInfoFunction != null) {
                        Object[] params = new Object[] { json };
                        mGetUserInfoFunction.call(params);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "===== getUserInfoResp fail====");
                }
            }
        } catch (Exception e) {
            Log.e("ExmobiSdkQQEngine", "getUserInfoResp " + e.getMessage());
        }
    }

    public static void shareQQMessage(String tile, String description, int shareType,
        String targetUrl, String imageUrl, String siteName, Function function,
        Handler mHandler) {
        // The handler is kept until the first non-empty share response posts to it.
        ExmobiSdkQQEngine.mHandler = mHandler;
        shareFunction = function;
        try {
            String className = "com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine";
            Class<?> c = Class.forName(className);
            Method method = c.getMethod("shareQQMessage", String.class, String.class,
                Integer.class, String.class, String.class, String.class);
            method.setAccessible(true);
            method.invoke(c, tile, description, shareType, targetUrl, imageUrl, siteName);
        } catch (Exception e) {
            Log.e(TAG, "===== shareQQMessage fail====");
        }
    }

    /**
     * This handler is used once: shareQQMessageResp sets it back to null after posting, while
     * shareFunction stays stored.
     */
    static Handler mHandler = null;

    public static void shareQQMessageResp(String msg) {

        try {
            if (msg != null && msg.length() > 0) {
                NativeJson json = new NativeJson(msg);
                try {
                    if (shareFunction != null) {
                        Object[] params = new Object[] { json };
                        shareFunction.call(params);
                    }
                    // This runs after the script callback inside the same try, so if the callback
                    // throws, no message is posted and mHandler stays set.
                    if (mHandler != null) {
                        Message message = new Message();
                        message.what = 231003;
                        // The message carries the raw JSON string, not the parsed NativeJson.
                        message.obj = msg;
                        mHandler.sendMessage(message);
                        mHandler = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("ExmobiSdkQQEngine", "getUserInfoResp " + e.getMessage());
        }

    }
}
