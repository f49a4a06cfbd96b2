/*
 * Exposes mobile app management functions to script code as static methods, most of which load a
 * management engine class by name and call its static method of the same or a similar name,
 * printing or silently dropping any failure. Asynchronous operations keep the script Function in a
 * static field, and a matching response method turns the JSON reply into a NativeJson and calls it
 * with that single argument. Only one call per operation can be pending, because a new request
 * overwrites the field. invoke and invokeRsp instead hand the callback to a bridge class and
 * receive it back as an argument. The remaining methods act on the active window, clear cached
 * data and exit the client.
 */
package com.welmerex.gaea.export.mam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.manager.HandWritingCacheManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobMAMEngine {

	/**
	 * File name of the cache database that cleanExmobiData looks for in three places.
	 */
	private static final String CACHE_DB_NAME = "cacheData.db";
	/**
	 * The engine method is static, so the class object passed to invoke as the receiver is
	 * ignored; the same pattern is used by every reflective call below.
	 */
	public static void initMam(Context context) {
		// Holds the engine class name, not a log tag.
		String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
		try {
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("initMam",	new Class[] { Context.class});
			method.setAccessible(true);
			method.invoke(cls, new Object[] { context });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getClientId() {
		return Utils.getClientID();
	}

	/**
	 * Closes the active page of the active window of module 0, and does nothing if there is no
	 * window manager, window or page.
	 */
	public static void closeRemindUndo() {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmm != null && wmm.getActiveWindow() != null) {
			Window win = wmm.getActiveWindow();
			HtmlPage htmlPage = win.getActivePage();
			if (htmlPage != null) {
				htmlPage.closeWindow(GaeaMain.getContext(), true);
			}
		}
	}

	/**
	 * Builds an OpenPageEvent from the RemindUndo.uixml asset and copies the location, app id,
	 * push identifier and channel id of the active page, so the reminder opens in that page's
	 * context; if the asset cannot be read nothing is posted.
	 */
	public static void openRemindUndo() {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window win = wmm.getActiveWindow();
		HtmlPage htmlPage = win.getActivePage();
		OpenPageEvent event = new OpenPageEvent();
		String xhtml = FileUtils.readFile("assets:/RemindUndo.uixml", GaeaMain.getContext());
		if(xhtml != null) {
			String data  = xhtml;
			HtmlDocument doc = new HtmlDocument(null);
			doc.loadXHtml(data);
			event.xhtml_ = data;
			event.target_ = 1;
			event.pageLocation_ = htmlPage.pageLocation_;
			event.appId_ = htmlPage.appid_;
			event.pushidentifier_ = htmlPage.pushidentifier_;
			event.channelid_ = htmlPage.channelid_;
			EventManager.getInstance().postEvent(0,  event, GaeaMain.getContext());
			
		}
	}

	/**
	 * If the context is not an Activity the ClassCastException is caught and null is returned.
	 */
	public static Activity getExmobiActivity() {
		Activity context = null;
		try {
			context = (Activity) GaeaMain.getContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return context;
	}

	/**
	 * Returns true whether or not the engine class was found and the call succeeded.
	 */
	public static boolean setSettingInfo(String settingInfoJson, Context context)
	{
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_loadSettingInfo = cls.getMethod("setSettingInfo",
					new Class[] { Context.class, String.class });
			method_loadSettingInfo.setAccessible(true);
			method_loadSettingInfo.invoke(cls, new Object[] { context, settingInfoJson });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * 设置mos的地址
	 * @param context
	 */
	public static void setMosAdress(String mosUrl, Context context)
	{
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_loadSettingInfo = cls.getMethod("setMosAdress",
					new Class[] { Context.class, String.class });
			method_loadSettingInfo.setAccessible(true);
			method_loadSettingInfo.invoke(cls, new Object[] { context, mosUrl});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pending login callback; each login call overwrites it.
	 */
	static Function monLoginFunction = null;

	/**
	 * The callback is stored before the engine call so onLoginResp finds it even if the reply
	 * comes back during that call.
	 */
	public static void login(String loginDataJson, Function onLoginFunction,
			Context context) {
		monLoginFunction = onLoginFunction;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_login = cls.getMethod("loginMam",
					new Class[] { String.class, Context.class });
			method_login.setAccessible(true);
			method_login.invoke(cls, loginDataJson, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty reply reaches the callback as a single null argument. The field is cleared
	 * after the call, so a repeated reply is ignored; an exception from parsing or the call is
	 * logged and skips the reset.
	 */
	public static void onLoginResp(String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(monLoginFunction!=null)
				monLoginFunction.call(obj);
			monLoginFunction = null;
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","onLoginFunction "+e.getMessage());
		}
	}

	/**
	 * Pending logout callback, stored by logout and consumed by onLogoutResp.
	 */
	static Function monLogoutFunction = null;

	public static void logout(String loginDataJson, Function onLogoutFunction,
			Context context) {
		monLogoutFunction = onLogoutFunction;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_login = cls.getMethod("logoutMam",
					new Class[] { String.class, Context.class });
			method_login.setAccessible(true);
			method_login.invoke(cls, loginDataJson, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as onLoginResp: null or empty json gives a null argument, and the callback runs at
	 * most once per logout.
	 */
	public static void onLogoutResp(String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(monLogoutFunction!=null)
				monLogoutFunction.call(obj);
			monLogoutFunction = null;
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","monLogoutFunction "+e.getMessage());
		}
	}
	
	/**
	 * Pending unbind callback, stored by unBind and consumed by unBindRsp.
	 */
	static Function monunBindFunction = null;

	public static void unBind(String loginDataJson, Function unBindFunction,
			Context context) {
		monunBindFunction = unBindFunction;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_login = cls.getMethod("unBind",
					new Class[] { String.class, Context.class });
			method_login.setAccessible(true);
			method_login.invoke(cls, loginDataJson, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the stored unbind callback with the parsed reply and clears it.
	 */
	public static void unBindRsp(String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(monunBindFunction!=null)
				monunBindFunction.call(obj);
			
			monunBindFunction = null;
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","monunBindFunction "+e.getMessage());
		}
	}
	
	public static void startMamSearchUi(Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("startMamSearchUi",
					new Class[] { Context.class });
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void startMamListUi(Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("startMamListUi",
					new Class[] { Context.class });
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only a non-empty String from the engine becomes a NativeJson; a missing class, failed call,
	 * null, non-String or empty result all return null.
	 */
	public static Object getSettingInfo() {
		Object o = null;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("getSettingInfo");
			method.setAccessible(true);
			o = method.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String json = "";
		if(o!=null&&o instanceof String)
		{
			json = String.valueOf(o);
		}
		if(json!=null&&json.length()>0)
		{
			return new NativeJson(json);
		}
		return null;
	}

	/**
	 * Any failure is discarded without being printed.
	 */
	public static void closeMamNativeActivity(Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("closeMamNativeActivity",
					new Class[] { Context.class });
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
		}
	}

	/**
	 * Passes the application context from GaeaMain rather than a caller's context.
	 */
	public static void notifyRemind() {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("notifyRemind",
					new Class[] { Context.class });
			method.setAccessible(true);
			method.invoke(cls, GaeaMain.getContext());
		} catch (Exception e) {
		}

	}
	
	/**
	 * Pending callback for getAppUpdateInfos, cleared by getAppUpDateInfosResponse after it runs.
	 */
	static Function getAppUpdateInfosFunction = null;
	
	public static void getAppUpdateInfos(Function  function, Context context)
	{
		getAppUpdateInfosFunction = function;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("getAppUpdateInfos",new Class[] {Context.class });
			method.setAccessible(true);
			method.invoke(cls,new Object[] { context });
		} catch (Exception e) {
		}
	}
	
	/**
	 * Wraps the reply as in onLoginResp and fires the update-info callback once.
	 */
	public static void getAppUpDateInfosResponse(String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(getAppUpdateInfosFunction!=null)
				getAppUpdateInfosFunction.call(obj);
			
			getAppUpdateInfosFunction = null;
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","getAppUpDateInfosResponse "+e.getMessage());
		}
	}
	
	/**
	 * Failures, including a missing engine class, are dropped silently.
	 */
	public static void openApp(String jasonData,Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("openApp",new Class[] {String.class, Context.class });
			method.setAccessible(true);
			method.invoke(cls,new Object[] { jasonData, context });
		} catch (Exception e) {
		}
	}
	
	/**
	 * The cast only checks that the result is an ArrayList; a different type is caught and gives
	 * null, while element types are not checked. Null is also returned when the engine is missing
	 * or returns null.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> getAppInfos(Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("getAppInfos",new Class[] {Context.class });
			method.setAccessible(true);
			
			Object obj = method.invoke(cls,new Object[] {  context });
			if(obj!=null)
				return (ArrayList<Object>)obj;
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * String.replace removes every occurrence of the project name from the root path, not just a
	 * trailing one, so a root such as /a/demo with project demo becomes /a/.
	 */
	public static String getFileRoot(Context context) {
		String rootPath = Global.getFileRootPath();
		String prefixPath = rootPath.replace(AppConstant.getProjectName(context), "");
		return prefixPath ;
	}
	
	/**
	 * Clears the download, preview, opened, image and upload caches and the apps folder, then the
	 * handwriting and image loader caches, then deletes the cache database and exits. An exception
	 * at any step silently skips all later steps, including the exit.
	 */
	public static void cleanExmobiData() {
		try {
			FileUtils.clearFolder(Global.getFileRootPath()+"data/downloadcache/app/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/downloadcache/normal/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/downloadcache/client/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/previewcache/excel/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/previewcache/filebox/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/previewcache/img/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/previewcache/text/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/previewcache/zip/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/openedcache/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/imagecache/");
			FileUtils.clearFolder(Global.getFileRootPath()+"data/photoupload/");
			
			FileUtils.clearFolder(Global.getFileRootPath()+"apps/");
			HandWritingCacheManager.getInstance(null).clearAllData();//清除缓存管理器
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();

			 
			// At most one database file is deleted: the app data path is tried first, then
			// getFilesDir, and the data/db copy under the file root is checked only if neither of
			// the first two exists.
			String newpath = "/data/data/"+AppConstant.packageName+"/"+CACHE_DB_NAME;
			
			 File	newdbFile = new File(newpath);
			 
			 if(!newdbFile.exists()){
				 newpath = GaeaMain.getContext().getFilesDir().getAbsolutePath()+"/"+CACHE_DB_NAME;
				 newdbFile = new File(newpath);
			 }
			 if(!newdbFile.exists()){
				 String oldpath = Global.getFileRootPath()+"data/db/"+CACHE_DB_NAME;
				 File	olddbFile = new File(oldpath);
				 if(olddbFile.exists()){
					 olddbFile.delete();
				 }
				 
			 }else{
				 
				 newdbFile.delete();
			 }
			
			
			
			// The exit runs only when a context is available.
			if(GaeaMain.getContext()!=null)
				GaeaMain.getInstance().exitExMobi(GaeaMain.getContext(), false);
			
		} catch (Exception e) {
			
		}
	}
	
	public static void exeCommand(String msg,Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("exeCommand",new Class[] {String.class,Context.class });
			method.setAccessible(true);
			method.invoke(cls,new Object[] { msg,context });
		} catch (Exception e) {
		}
	}
	
	/**
	 * The engine receives the GaeaMain context as a fourth argument that the caller does not
	 * supply.
	 */
	public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("onActivityResult",new Class[] {Integer.class, Integer.class, Intent.class, Context.class });
			method.setAccessible(true);
			method.invoke(cls,new Object[] { requestCode, resultCode, data, GaeaMain.getContext() });
		} catch (Exception e) {
		}
	}
	
	public static void stopMDM(Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("stopMDM",
					new Class[] { Context.class });
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void startMamAppUi(String jaonData, Context context) {
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("startMamAppUi",
					new Class[] { String.class, Context.class });
			method.setAccessible(true);
			method.invoke(cls, jaonData, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The callback is stored before the engine call so checkAppInfoRsp can use it.
	 */
	public static void checkAppInfo(String jsonData, Function callback, Context context) {
		checkAppInfoFunction = callback;
		try {
			String TAG =  "com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine";
			Class<?> cls = Class.forName(TAG);
			Method method_login = cls.getMethod("checkAppInfo",
					new Class[] { String.class, Context.class });
			method_login.setAccessible(true);
			method_login.invoke(cls, jsonData, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other pending callbacks, this one is not cleared after a reply, so every later
	 * reply reaches it until checkAppInfo stores a new one.
	 */
	static Function checkAppInfoFunction = null;

	/**
	 * A null or empty reply is passed as a single null argument; errors from parsing or the call
	 * are logged.
	 */
	public static void checkAppInfoRsp(String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(checkAppInfoFunction!=null)
				checkAppInfoFunction.call(obj);
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","checkAppInfoFunction "+e.getMessage());
		}
	}
	
	
	/**
	 * Targets a separate bridge class and passes the callback as a plain Object, so no static
	 * field is needed and several calls can be pending at once. Returns -1 when the class or
	 * method is missing, the call throws, or the result is not an Integer.
	 */
	public static int invoke(String jsonData, Function callback, Context context) {

		int invoke = -1;

		try {
			String TAG =  "com.welmerex.client.gaea.exmobi.mplusbridge.SdkMplusBridgeEngine";
			Class<?> cls = Class.forName(TAG);
			Method method = cls.getMethod("invoke",
					new Class[] {String.class, Context.class, Object.class });
			method.setAccessible(true);
			Object obj = method.invoke(cls, jsonData, context, callback);
			if( obj!= null &&  obj instanceof Integer)
				invoke = Utils.parseObjToInt(obj,-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return invoke;
	}

	/**
	 * functionObj is the callback that was given to invoke; if it is not a Function, the
	 * ClassCastException is caught and logged.
	 */
	public static void invokeRsp(Object functionObj, String json) {
		NativeJson object = null;
		try {
			if(!StringUtils.isEmpty(json))
			{
				object = new NativeJson(json);
			}
			
			Object[] obj = {object};
			if(functionObj!=null){
				Function callBack = (Function)functionObj;
				callBack.call(obj);
			}
		} catch (Exception e) {
			Log.e("MamExmobiSdkEngine","invokeRsp Function "+e.getMessage());
		}
	}
	
}
