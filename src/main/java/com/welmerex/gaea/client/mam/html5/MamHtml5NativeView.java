/*
 * Embeds an HTML5 title-bar layout, MamHtml5MainRelayout, as a native component of a page. The
 * constructor parses the element's attributes, and that step builds the layout and stores it as
 * nativeView. Almost every public method then forwards to the layout, and the flag getters return
 * false when it is absent. The page's web view is found through the element id html5browser.
 * setParent registers the component with window-manager module 0, getPreferredSpan sizes it, and
 * dispose removes it from the screen on a handler.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.webkit.WebView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

public class MamHtml5NativeView extends NativeComponentView {
	public static final String html5NativeViewId = "html5title";
	/**
	 * Element id through which the page's ExmobiWebView is looked up in getHtml5WebView and
	 * getExmobiWebView.
	 */
	public static final String html5WebViewId = "html5browser";
	public MamHtml5MainRelayout layoutview = null;

	public MamHtml5NativeView(Element pElem) {
		super(pElem);
		// 分析属性
		setPropertiesFromAttributes();
		// 加载皮肤
		loadSkinStyle();
	}

	@Override
	public void setPropertiesFromAttributes() {
		parseBaseAttribute();
		getAttributes();
		getMamHtml5View(GaeaMain.getContext());
	}

	public WebView getHtml5WebView() {
		WebView webview = null;
		View compt = this.getPage().getElementById(html5WebViewId);
		if (compt != null) {
			// The element with this id is assumed to be an ExmobiWebView, and any other type
			// throws ClassCastException; when no element exists the method returns null.
			ExmobiWebView mExmobiWebview = (ExmobiWebView) compt;
			webview = mExmobiWebview.webview;
		}
		return webview;
	}

	public ExmobiWebView getExmobiWebView() {
		ExmobiWebView mExmobiWebview = null;
		View compt = this.getPage().getElementById(html5WebViewId);
		if (compt != null) {
			mExmobiWebview = (ExmobiWebView) compt;
		}
		return mExmobiWebview;
	}

	private void getMamHtml5View(Context c) {

		// The layout is built from the page's intent and is also assigned to nativeView, which
		// getPreferredSpan and dispose test before use.
		layoutview = new MamHtml5MainRelayout(c, this);
		layoutview.onCreate(this.getPage().intent_);
		nativeView = layoutview;

	}

	/**
	 * These forwards have no null check and depend on the layout already being built by the
	 * constructor.
	 */
	public void hideMenu() {
		layoutview.hideMenu();
	}

	public void showMenu() {
		layoutview.showMenu();
	}

	/**
	 * Each flag reads a field of the layout and is false until the layout exists.
	 */
	public boolean isBridge() {
		if(layoutview!=null){
			return layoutview.isBridge;
		}
		return false;
	}

	public boolean isSupportZoom() {
		if(layoutview!=null){
			return layoutview.isSupportZoom;
		}
		return false;
	}

	public boolean showprogress() {
		if(layoutview!=null){
			return layoutview.showprogress;
		}
		return false;
	}

	public boolean showerrorpage() {
		if(layoutview!=null){
			return layoutview.showerrorpage;
		}
		return false;
	}

	public void showBack() {
		layoutview.showBack();
	}

	public void hideBack() {
		layoutview.hideBack();
	}

	public void showClose() {
		layoutview.showClose();
	}

	public void hideClose() {
		layoutview.hideClose();
	}

	public void hideMenuItems(String jsontext) {
		layoutview.hideMenuItems(jsontext);
	}

	public void showMenuItems(String jsontext) {
		layoutview.showMenuItems(jsontext);
	}

	public void addMenuItem(String jsontext) {
		layoutview.addMenuItem(jsontext);
	}

	public void deleteMenuItem(String jsontext) {
		layoutview.deleteMenuItem(jsontext);
	}

	public void setWebViewTitle(WebView mWebView, String title) {
		if (layoutview != null) {
			layoutview.setTitleText(title, mWebView);
		}
	}

	public void onReceivedError(WebView webview, int errorCode,
			String description, String failingUrl) {
		if (layoutview != null) {
			layoutview.onReceivedError(webview, errorCode, description,
					failingUrl);
		}
	}

	public void onPageFinished(WebView webview, String url) {
		if (layoutview != null) {
			layoutview.onPageFinished(webview, url);
		}
	}

	@Override
	public void setParent(View p, Context c) {
		super.setParent(p, c);
		// 读取CSS配置
		initialViewCSS();

		// Module index 0 is cast to WinManagerModule; this view is registered with it at the end
		// of setParent.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		HtmlPage pPage_ = this.getPage();
		PageView page = null;
		View parent = this.getParent();
		// Only a PageView parent is marked as holding a system view; with any other parent, page
		// stays null and null is registered.
		if (parent instanceof PageView) {
			page = (PageView) parent;
			page.hasSystemView = true;
		}

		// The owning page is flagged as having a web view whatever the parent type.
		pPage_.hasWebview = true;
		wmm.putNativeView(this, page);

	}

	@Override
	public int getPreferredSpan(int axis, Context c) {

		// Both axes report 0 when there is no native view or when the inherited isMamIm flag is
		// set.
		if (nativeView == null || isMamIm) {
			return 0;
		}

		switch (axis) {
		case 0:

			// Width starts at the screen width and loses the enclosing body view's top and bottom
			// padding; e.g. 1080 with paddings 10 and 10 gives 1060.
			viewWidth_ = Utils.getScreenWidth();
			View parent = this.getParent();
			// Step over the page view to reach the enclosing body view
			if (parent instanceof PageView) {
				parent = parent.getParent();
			}

			if (parent != null && parent instanceof BodyView) {

				BodyView parentBodyview = (BodyView) parent;
				viewWidth_ -= (parentBodyview.viewPadding.topPadding + parentBodyview.viewPadding.bottomPadding);
			}
			return viewWidth_;

		case 1:
			// Height is fixed at 47 dp converted to pixels; any axis other than 0 or 1 reaches the
			// final return 0.
			viewHeight_ = Utils.changeDipToPx(47);
			return viewHeight_;
		}

		return 0;
	}

	public void showShareMenu() {
		layoutview.showShareMenu();
	}

	private void loadSkinStyle() {

	}

	private void initialViewCSS() {

	}

	@Override
	public void dispose() {
		
		// Removal is posted to the page handler instead of run inline, and nativeView is nulled
		// after it, so a second dispose finds null and does nothing.
		Utils.getOpenPageHander().post(new Runnable() {

			@Override
			public void run() {
				
				if (nativeView != null) {
					getPage().getScreenView().removeView(nativeView);
					nativeView = null;
				}
			}

		});
		
	}

}
