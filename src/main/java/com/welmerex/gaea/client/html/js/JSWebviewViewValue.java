/*
 * Wraps an ExmobiWebView for scripts, with loading, history navigation, refresh, cache clearing
 * and JavascriptBridge replies. setView must run before any script method, because each one goes
 * through browserView.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Log;

public class JSWebviewViewValue extends JSCtrlValue{
	private static final long serialVersionUID = -8780686488363014032L;
	private ExmobiWebView browserView;
	
	@Override
	public void setView(View view) {
		super.setView(view);
		// Throws ClassCastException if the view is not an ExmobiWebView.
		browserView=(ExmobiWebView)view;
	}
	
	//执行js脚本
	public void jsFunction_executeScript(Object[] params) {
		browserView.executeScript(JSUtil.getParamString(params, 0));
	}
	
	@Override
	public String getClassName() {
		return "JSWebviewViewValue";
	}

	public String jsGet_objName() {
		return "webview";
	}

	@Override
	public Object jsGet_style() {
		return super.jsGet_style();
	}
	
	//JavascriptBridge返回值给js
	public void jsFunction_bridgeReturnStr(Object[] params){
		// Calls with any other argument count are silently ignored.
		if(params.length==2){
			// A non-numeric id throws NumberFormatException.
			long id=Long.parseLong(JSUtil.getParamString(params, 0));
			String retValue=JSUtil.getParamString(params, 1);
			Log.i("webviewtest", "JSHtmlViewValue----jsFunction_bridgeReturnStr  id:" + id + " retValue:" + retValue);
			browserView.jsFunction_bridgeReturnStr(id,retValue);
		}
	}
	
	//JavascriptBridge通知js
	public void jsFunction_bridgeNotify(Object[] params){
		// String.valueOf turns a null argument into the text "null"; an empty argument array
		// throws.
		String parameters = String.valueOf(params[0]);
		Log.i("webviewtest", "JSHtmlViewValue----jsFunction_bridgeNotify  parameters:" + parameters);
		browserView.jsFunction_bridgeNotify(parameters);
	}
	
	
	//加载某个url
	public void jsFunction_loadUrl(Object[] params){
		String url  = JSUtil.getParamString(params, 0);
		browserView.loadJsUrl(url);
	}
	
	//是否能goBack
	public boolean jsFunction_canBack(){
		// These history methods act on the inner webview directly rather than through
		// ExmobiWebView.
		return browserView.webview.canGoBack();
	}
	
	//是否能goForward
	public boolean jsFunction_canForward(){
		return browserView.webview.canGoForward();
	}
	
	//goBack
	public void jsFunction_back(){
		 browserView.webview.goBack();
	}
	
	//goForward
	public void jsFunction_forward(){
		 browserView.webview.goForward();
	}
	
	//刷新
	public void jsFunction_refresh(){
		 browserView.webview.reload();
	}

	//清除缓存
	public void jsFunction_clearCache(){
		 // Unlike the history methods, clearing the cache goes through the wrapper.
		 browserView.clearCache();
	}
	
	//得到url
	public String jsFunction_getUrl(){
		return browserView.webview.getUrl();
	}
	
}
