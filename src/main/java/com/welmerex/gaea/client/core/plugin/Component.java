/*
 * Wraps a plugin object, the peer, that is reached only through reflection, so the hosting page
 * can drive it without knowing its class at compile time. ComponentFactory builds the peer,
 * constructs this wrapper, calls loadMethods to cache the peer's public methods, and then calls
 * _sys_initComponent to hand the peer a context object. Lifecycle, key, property and call requests
 * are then forwarded to the cached methods. The helper_ methods let the peer reach back into the
 * hosting page and its cache. Once release clears the peer, every forwarding method returns early
 * with a default value.
 */
package com.welmerex.gaea.client.core.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSCacheValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.lang.reflect.Method;
import java.util.Map;

import org.mozilla.javascript.NativeJson;

public class Component {
	static String TAG = "Client-Component";
	ComponentFactory factory;
	/**
	 * Target of every cached Method. Release sets it to null, and that null is what the guards in
	 * this class check.
	 */
	Object peer;
	String appId;
	Context activity;
	/**
	 * Created lazily by getCacheDatabase and released together with the peer.
	 */
	JSCacheValue cache_;
	
	/**
	 * Hosting view; the helpers reach the owning page, URL resolution and the stored value through
	 * it.
	 */
	NativeComponentView view;
	
	/**
	 * Handles filled by loadMethods. Those looked up inside a try block stay null when the peer
	 * lacks them, and the lifecycle and key forwarders check for null before invoking.
	 */
	Method method_sys_initComponent;
	Method method_init;
	Method method_release;
	Method method_getView;
	Method method_getNativeView;
	Method method_set;
	Method method_get;
	Method method_call;
	Method method_setProjectName;
	Method method_addChildElement;
	Method method_onActivityResult;
	Method method_onActivityRequestAndResult;
	Method method_handleReceiver;
	Method method_onStart;
	Method method_onResume;
	Method method_onStop;
	Method method_setVisibility;
	Method method_onPause;
	Method method_onKeyUp;
	Method method_onKeyDown;
	
	protected Component(ComponentFactory factory, Object peer, 
			String appId, NativeComponentView view, Context activity) throws Exception {
		this.factory = factory;
		this.peer = peer;
		this.appId = appId;
		this.view = view;
		this.activity = activity;
	}

	/**
	 * Class.getMethod finds only public methods, including inherited ones, whose parameter types
	 * match exactly. The lookups outside a try block are required: a missing one throws
	 * NoSuchMethodException out of this method, and the factory then returns null instead of a
	 * component.
	 */
	void loadMethods() throws Exception {
		Class<?> clazz = peer.getClass();
		
		method_sys_initComponent = clazz.getMethod("_sys_initComponent", Object.class);
		method_sys_initComponent.setAccessible(true);
		
		method_init = clazz.getMethod("init");
		method_init.setAccessible(true);
		
		method_release = clazz.getMethod("release");
		method_release.setAccessible(true);
		
		method_getView = clazz.getMethod("getView");
		method_getView.setAccessible(true);
		
		try{
			// Optional. If it is absent the field stays null, and getNativeView then ends in its
			// catch block and returns null.
			method_getNativeView = clazz.getMethod("getNativeView", View.class);
			method_getNativeView.setAccessible(true);
		}catch(Exception e){}
		
		method_setProjectName = clazz.getMethod("setProjectName", String.class);
		method_setProjectName.setAccessible(true);
		
		method_set = clazz.getMethod("set", String.class, String.class);
		method_set.setAccessible(true);
		
		method_get = clazz.getMethod("get", String.class);
		method_get.setAccessible(true);
		
		method_addChildElement = clazz.getMethod("addChildElement", String.class, Object.class);
		method_addChildElement.setAccessible(true);
		
		// The peer's call must declare exactly eight String parameters; call() pads or truncates
		// its own arguments to fit.
		method_call = clazz.getMethod("call", String.class, String.class, String.class, String.class, 
				String.class, String.class, String.class, String.class);
		method_call.setAccessible(true);
		// 初始化广播注册方法
		try{
			method_handleReceiver = clazz.getMethod("handleReceiver", Context.class, Intent.class);
			method_handleReceiver.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// The parameter types are the boxed Integer, so a peer method declared with int would
			// not match. When onActivityResult invokes it, its int arguments are boxed
			// automatically.
			method_onActivityResult = clazz.getMethod("onActivityResult", Integer.class, Object.class);
			method_onActivityResult.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			// This is a separate overload with an extra Integer; a peer may define both, and both
			// are then invoked.
			method_onActivityRequestAndResult = clazz.getMethod("onActivityResult", Integer.class, Integer.class, Object.class);
			method_onActivityRequestAndResult.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_onStart = clazz.getMethod("onStart");
			method_onStart.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_onStop = clazz.getMethod("onStop");
			method_onStop.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_onResume = clazz.getMethod("onResume");
			method_onResume.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_setVisibility = clazz.getMethod("setVisibility", Integer.class);
			method_setVisibility.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_onPause = clazz.getMethod("onPause");
			method_onPause.setAccessible(true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			method_onKeyUp = clazz.getMethod("onKeyUp", Integer.class, KeyEvent.class);
			method_onKeyUp.setAccessible(true);
		}catch(Exception e){
			Log.e("=====Component====", "getMethod(onKeyUp) fail");
		}
		
		try{
			method_onKeyDown = clazz.getMethod("onKeyDown", Integer.class, KeyEvent.class);
			method_onKeyDown.setAccessible(true);
		}catch(Exception e){
			Log.e("=====Component====", "getMethod(onKeyDown) fail");
		}
	}
	
	/**
	 * Must run after loadMethods. The factory builds the context from this component's appId and
	 * activity. A null context raises an exception, so creation fails instead of leaving an
	 * uninitialised peer.
	 */
	public void _sys_initComponent() throws Exception {
		Object componentContext = factory.createComponentContext(this);
		if ( componentContext == null ) throw new Exception("Can not init component");
		method_sys_initComponent.invoke(peer, componentContext);
	}

	public void init() {
		if ( peer == null ) return;
		Log.d(TAG, "call native component init");
		try {
			method_init.invoke(peer);
		} catch (Exception e) {
			Log.e(TAG, "component init fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * The peer is released first and then the cache. Setting peer to null last turns later calls
	 * into no-ops, and a second release returns immediately.
	 */
	public void release() {
		if ( peer == null ) return;
		Log.d(TAG, "call native component release");
		try {
			method_release.invoke(peer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cache_ != null) {
			try {
				cache_.release();
				cache_ = null;
			} catch (Exception e) {
				Log.e(TAG, "component release fail", e);
				e.printStackTrace();
			}
		}
		peer = null;
	}

	public View getView() {
		if ( peer == null ) return null;
		View view = null;
		try {
			view = (View) method_getView.invoke(peer);
		} catch (Exception e) {
			Log.e(TAG, "component getView fail", e);
			e.printStackTrace();
		}
		return view;
	}
	
	/**
	 * The peer method receives the given view and returns the view to use. The result is null
	 * after release, when the peer lacks the method, or when the call throws.
	 */
	public View getNativeView(View view) {
		if ( peer == null ) return null;
		View nativeView = null;
		try {
			nativeView = (View) method_getNativeView.invoke(peer, view);
		} catch (Exception e) {
			Log.e(TAG, "component getNativeView fail", e);
			e.printStackTrace();
		}
		return nativeView;
	}

	public void setProjectName(String projectName) {
		if ( peer == null ) return;
		Log.d(TAG, "call native component setProjectName (" + projectName + ")");
		try {
			method_setProjectName.invoke(peer, projectName);
		} catch (Throwable e) {
			Log.e(TAG, "component setProjectName fail", e);
			e.printStackTrace();
		}
	}

	public void set(String key, String value) {
		if ( peer == null ) return;
		Log.d(TAG, "call native component set " + key + "=" + value);
		try {
			method_set.invoke(peer, key, value);
		} catch (Throwable e) {
			Log.e(TAG, "component set fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns null after release, or when the peer throws or returns something that is not a
	 * String, because the cast failure is caught too.
	 */
	public String get(String key) {
		if ( peer == null ) return null;
		Log.d(TAG, "call native component get " + key);
		String ret = null;
		try {
			ret = (String) method_get.invoke(peer, key);
		} catch (Throwable e) {
			Log.e(TAG, "component get fail", e);
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Forwards the broadcast only when the peer defines handleReceiver. Anything the peer throws
	 * is logged and swallowed.
	 */
	public void handleReceiver(Context context, Intent intent) {
		if (peer == null)
			return;
			try {
				if (method_handleReceiver != null) {
					method_handleReceiver.invoke(peer, context, intent);
				}
			} catch (Throwable e) {
				Log.e(TAG, "component onActivityResult fail", e);
				e.printStackTrace();
			}
	}
	
	/**
	 * Calls both peer variants when they are present, each in its own try block, so a failure in
	 * the first still lets the second run. The two-argument variant gets requestCode and the
	 * intent but not resultCode. For example, (5, 0, data) reaches it as (5, data) and reaches the
	 * three-argument variant as (5, 0, data).
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (peer == null)
			return;
			try {
				if (method_onActivityResult != null) {
					method_onActivityResult.invoke(peer, requestCode, intent);
				}
			} catch (Throwable e) {
				Log.e(TAG, "component onActivityResult fail", e);
				e.printStackTrace();
			}
			
			try {
				if (method_onActivityRequestAndResult != null) {
					method_onActivityRequestAndResult.invoke(peer, requestCode, resultCode, intent);
				}
			} catch (Throwable e) {
				Log.e(TAG, "component onActivityResult fail", e);
				e.printStackTrace();
			}
	}
	
	public void onStart() {
		if (peer == null || method_onStart == null ) return;
		try {
			method_onStart.invoke(peer);
		} catch (Throwable e) {
			Log.e(TAG, "component onStart fail", e);
			e.printStackTrace();
		}
	}
	
	public void onStop() {
		if (peer == null || method_onStop == null ) return;
		try {
			method_onStop.invoke(peer);
		} catch (Throwable e) {
			Log.e(TAG, "component onStop fail", e);
			e.printStackTrace();
		}
	}
	
	public void setVisibility(int visibility) {
		if (peer == null || method_setVisibility == null ) return;
		try {
			method_setVisibility.invoke(peer, visibility);
		} catch (Throwable e) {
			Log.e(TAG, "component onResume fail", e);
			e.printStackTrace();
		} 
	}
	
	public void onResume() {
		if (peer == null || method_onResume == null ) return;
		try {
			method_onResume.invoke(peer);
		} catch (Throwable e) {
			Log.e(TAG, "component onResume fail", e);
			e.printStackTrace();
		}
	}
	
	public void onPause() {
		if (peer == null || method_onPause == null ) return;
		try {
			method_onPause.invoke(peer);
		} catch (Throwable e) {
			Log.e(TAG, "component onPause fail", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the peer returns Boolean true. A null or non-Boolean return, a
	 * missing method, a released peer or an exception all give false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean intent = false;
		if (peer == null || method_onKeyUp == null ) return intent;
		try {
			Object ret = method_onKeyUp.invoke(peer, keyCode, event);
			if(ret != null && ret instanceof Boolean){
				intent = ((Boolean) ret).booleanValue();
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onPause fail", e);
			e.printStackTrace();
		}
		return intent;
	}
	
	/**
	 * Same result rules as onKeyUp, applied to key-down events.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean intent = false;
		if (peer == null || method_onKeyDown == null ) return intent;
		try {
			Object ret = method_onKeyDown.invoke(peer, keyCode, event);
			if(ret != null && ret instanceof Boolean){
				intent = ((Boolean) ret).booleanValue();
			}
		} catch (Throwable e) {
			Log.e(TAG, "component onPause fail", e);
			e.printStackTrace();
		}
		return intent;
	}
	
	/**
	 * The map is passed as is, matching the peer's Object parameter.
	 */
	public void addChildElement(String nodeName, Map<String, String> views) {
		if ( peer == null ) return;
		try {
			method_addChildElement.invoke(peer, nodeName, views);
		} catch (Throwable e) {
			Log.e(TAG, "component addChildElement fail", e);
			e.printStackTrace();
		}
	}

	/**
	 * The first element must be the function name. The result is "" when the array is empty, and
	 * null after release or when the peer call fails.
	 */
	public String call(String[] _args) {
		if ( peer == null ) return null;
		if ( _args.length == 0 ) {
			Log.e(TAG, "must give a function name in parameter");
			return "";
		}
		// Example: {"play", "x"} becomes ["play", "x", null, null, null, null, null, null], and a
		// ninth element would be dropped. The Object[] is handed to invoke as the whole argument
		// list for the eight String parameters.
		Object[] args = new Object[8];
		for (int i=0; i<8 && i<_args.length; i++) args[i] = _args[i];
		String ret = null;
		try {
			ret = (String) method_call.invoke(peer, args);
		} catch (Throwable e) {
			Log.e(TAG, "component call fail", e);
			e.printStackTrace();
		}
		return ret;
	}
	
	/*********************************** HELPER METHODS ***********************************/
	
	public Drawable helper_getImage(String imgUrl) {
		// Resolves the URL against the owning page's appid_, pageLocation_, pushidentifier_ and
		// pWindow_, then loads the drawable through the global GaeaMain context.
		imgUrl = Utils.getUrlPath(view.getPage().appid_,imgUrl,view.getPage().pageLocation_,view.getPage().pushidentifier_ ,view.getPage().pWindow_);
		Drawable pImage = FileUtils.getDrawable(imgUrl, GaeaMain.context_);
		return pImage;
	}
	
	public String helper_getRealpathOfUri(String uri) {
		// Uses the same resolution as helper_getImage but returns the resolved path string instead
		// of loading it.
		String path = Utils.getUrlPath(view.getPage().appid_,uri,view.getPage().pageLocation_,view.getPage().pushidentifier_ ,view.getPage().pWindow_);
		return path;
	}
	
	/**
	 * 获取cache数据库
	 */
	private JSCacheValue getCacheDatabase() {
		// Creates the store once and binds it to the hosting page; later calls reuse it until
		// release clears it. If creation throws, the error is logged and the current field value
		// is returned, which may be null.
		try {
			if (cache_ == null) {
				cache_ = new JSCacheValue();
				cache_.setValue(view.getPage());
			}
		} catch (Exception ex) {
			Log.e(TAG, "get Cache Database fail", ex);
			ex.printStackTrace();
		}
		return cache_;
	}
	
	public void helper_setCacheItem(String key, String value) {
		JSCacheValue cache = getCacheDatabase();
		// The key and value travel as an Object[] argument array, the form the jsFunction_ methods
		// take.
		cache.jsFunction_setCache(new Object[]{key, value});
	}
	
	public String helper_getCacheItem(String key) {
		String value = null;
		// After release, returns null without touching the cache.
		if (peer != null) {
			try {
				JSCacheValue cache = getCacheDatabase();
				value = cache.jsFunction_getCache(new Object[]{key});
			} catch (Exception ex) {
				Log.e(TAG, "get Cache Item fail", ex);
				ex.printStackTrace();
			}
		}
		return value;
	}
	
	public void helper_removeCacheItem(String key) {
		if (peer != null) {
			try {
				JSCacheValue cache = getCacheDatabase();
				cache.jsFunction_remove(new Object[]{key});
			} catch (Exception ex) {
				Log.e(TAG, "remove Cache Item fail", ex);
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 关闭窗口
	 */
	public void helper_closeWindow() {
		// Closes the page that hosts this component, using the global context. Any exception is
		// swallowed without logging.
		if (peer == null || view == null)
			return;
		
		try{
			if( view instanceof NativeComponentView ){
				NativeComponentView cpView = (NativeComponentView) view;
				cpView.getPage().closeWindow(GaeaMain.getContext(), true);
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 执行js脚本
	 * @param jsScript		js脚本
	 * @return	true则js脚本中有弹出新窗口
	 */
	public boolean helper_callJsScript(String jsScript) {
		boolean ret = false;
		if (peer == null || view == null)
			return ret;
		
		if(jsScript == null)
			return ret;
		
		try{
			if (jsScript != null && jsScript.length() > 0) {
				// 取得地址的绝对功能
				String linkUrl = view.getUrlPath(jsScript);
				HtmlPage nowPage = view.getPage();

				// The script is not evaluated directly. It is routed through the page's
				// link-opening path as a "_blank" target of the page's app, and handleLinkOpen's
				// result becomes the return value.
				AttributeLink linkItem = new AttributeLink(linkUrl, "_blank",
						nowPage.appid_);

				ret = nowPage.handleLinkOpen(linkItem, view, false, GaeaMain.context_);
			}
		}catch(Exception e){
			Log.e(TAG, "call jsScript fail", e);
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 执行js脚本
	 * @param functionName		js脚本中的function名字
	 * @param functionParams	参数
	 */
	public void helper_callJsFunctionScript(String functionName, String functionParams) {
		if (peer == null || view == null)
			return;
		
		try{
			// Does nothing when the page has no JS engine or the function name is null or empty.
			JScript js = view.getPage().getJS();
			if(js == null)
				return;
			
			if (functionName != null && functionName.length() > 0) {
				// functionParams is wrapped as a NativeJson and passed as the single argument to
				// the JS function.
				NativeJson nativeJson = new NativeJson(functionParams);
				
				js.callJSFunction(functionName, new Object[]{nativeJson});
			}
		}catch(Exception e){
			Log.e(TAG, "call jsScript fail", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置onchange的value值
	 */
	public void helper_setValue(String value) {
		if (peer == null || view == null)
			return;
		
		try{
			// Delegates to the hosting view; a failure is logged and the value is left as the view
			// has it.
			view.setValue(value);
		}catch(Exception e){
			Log.e(TAG, "call setValue fail", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取onchange的value值
	 */
	public String helper_getValue() {
		// Returns "" rather than null after release or without a view, and "" is also kept when
		// view.getValue throws.
		if (peer == null || view == null)
			return "";
		
		String value = ""; 
		try{
			value = view.getValue();
		}catch(Exception e){
			Log.e(TAG, "call setValue fail", e);
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * 设置onrequest的requestCode值
	 */
	public void helper_setRequestCode(Integer code) {
		if (peer == null || view == null)
			return;
		
		try{
			// The code is stored on the hosting view; the call is skipped after release.
			view.setRequestCode(code);
		}catch(Exception e){
			Log.e(TAG, "call setRequestCode fail", e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 拼绝对地址
	 */
	public String helper_getAbsolutePath(String url) {
		// Returns the input unchanged after release, when there is no view, or when resolution
		// throws.
		if (peer == null || view == null)
			return url;
		try{
			url = view.getUrlPath(url);
		}catch(Exception e){
			Log.e(TAG, "call getAbsolutePath fail", e);
			e.printStackTrace();
		}
		return url;
	}
}
