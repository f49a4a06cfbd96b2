package com.welmerex.gaea.client.html.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.ShowSysViewEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSWebviewViewValue;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.mam.html5.ECListDialog;
import com.welmerex.gaea.client.mam.html5.HomeActivity;
import com.welmerex.gaea.client.mam.html5.MamHtml5NativeView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.ProcessModeHandler;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PluginDecodeUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;
import com.selrelio.locus.DrawPatternActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

/**
 * A View subclass that also implements ProcessModeHandler; its processModeEvent does nothing, and
 * handleEvent consumes every event without acting on it.
 */
@SuppressLint("NewApi")
public class ExmobiWebView extends View implements ProcessModeHandler {

	/**
	 * Base URL given to loadDataWithBaseURL when baseUrl_ is empty, so relative links in inline
	 * HTML resolve against file: URLs.
	 */
	final String defaultBase = "file:";

	/**
	 * Created by getJsView, which runs from setParent or from paint when it is still null, and set
	 * back to null by dispose. Methods such as hideWebview, clearCache and onBackPressed
	 * dereference it directly, so they may only run between those two points.
	 */
	public WebView webview;

	/**
	 * Read from the element, but getJsView replaces it with the html5title view's setting when
	 * that view exists; its only use is setBuiltInZoomControls.
	 */
	boolean isSupportZoom = false;
	/**
	 * When true, this view becomes the page's back-key view, and handleBindKeyEvent turns Back
	 * into a 'backmonitor' DOM event.
	 */
	boolean backMonitor = false;
	public boolean pushMonitor = false;
	/**
	 * onProgressChanged overwrites this with the html5title view's choice on every callback when
	 * that view exists; showerrorpage is overwritten the same way in onReceivedError.
	 */
	public boolean showprogress = true;
	public boolean showerrorpage = false;
	/**
	 * Makes getJsView give the WebView background color 0, fully transparent.
	 */
	public boolean transparent;
	/**
	 * onReceivedSslError cancels the load on any certificate error while this is true and proceeds
	 * past the error while it is false.
	 */
	public boolean checkSsl = true;// 是否进行证书校验

	public boolean isLocalFile;// 是否是加载本地文件
	/**
	 * Maps a bridge call id to the SyncNode its caller waits on. Hashtable methods are
	 * synchronized, which matters because callRetStr runs on the WebView's JavaScript thread and
	 * not on the handler thread.
	 */
	private Hashtable<Long, SyncNode> bridgeSyncLocks = new Hashtable<Long, SyncNode>();
	/**
	 * Resolved from loadUrl through getUrlPath; isOwnPage compares the current page's host against
	 * this URL's host.
	 */
	public String fullUrl;// 拼接出来的url
	public String loadUrl;
	/**
	 * At most one of these two is set after a chooser request, because each setter clears the
	 * other. Being static, they are shared by every instance and can be reached without one.
	 */
	public static ValueCallback<Uri> mUploadFile = null;
	public static ValueCallback<Uri[]> mFilePathCallback = null;
	/**
	 * Inline HTML taken from the element; loadData replaces it with the first child element's
	 * value when a child exists.
	 */
	private String value = "";
	/**
	 * Read from data/sys when attributes are parsed; insertJs runs it only when bridging is
	 * enabled.
	 */
	String bridgeJs;
	String bridgeClientJs;// bridgeclient.js
	/**
	 * Found lazily by getHtml5NativeView from the page element with id html5title. It stays null
	 * when the page has no such element, and callers retry the lookup each time they find it null.
	 */
	MamHtml5NativeView html5NativeView = null;

	/**
	 * Full-screen custom view state: frameLayout is the WebView's parent, captured on first use;
	 * myView is the custom view now shown; myCallBack is the callback to notify when that view is
	 * hidden.
	 */
	private ViewGroup frameLayout = null;
	private android.view.View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	/**
	 * True while a custom view such as full-screen video is shown; being static, it covers all
	 * instances.
	 */
	public static boolean isVideoFullScreen = false;

	/**
	 * URL recorded by onPageStarted; onPageFinished ignores finishes while it is empty and clears
	 * it afterwards.
	 */
	String loadUlr = "";
	/**
	 * Names of page-engine functions: plusready runs when progress reaches 100, onfailload gets
	 * {url} on load errors, and onreceivedtitle gets {title} when a title arrives.
	 */
	String plusready, onfailload, onreceivedtitle;
	/**
	 * Set by onPageStarted after the first http or https load registers the page through
	 * addWebviewScreen, so that call registers it only once.
	 */
	boolean hasAdd;
	/**
	 * Base URL for the inline HTML in loadData; when it is empty, defaultBase is used.
	 */
	public String baseUrl_ = "";

	long lastVisibilityChangeTime = -1;

	/**
	 * Starts as a fixed green in loadSkinStyle, may be replaced by the skin's progress-color and
	 * then by the CSS table in setParent, and reaches the bar through tileify.
	 */
	private int progressColor;// 进度条颜色
	/**
	 * Three pixels tall and added as a child of the WebView itself, which is why onScrollChanged
	 * has to move it.
	 */
	ProgressBar progressbar;// 进度条
	/**
	 * Inflated once by initErrorPage and added to the WebView's parent by each showErrorPage call;
	 * mIsErrorPage records whether it is attached at the moment.
	 */
	android.view.View mErrorView = null;// 错误界面
	boolean mIsErrorPage = false;// 是否出错的标记字段

	/**
	 * Page captured in setParent. isNeedHide compares the active page against it, and dispose
	 * clears it.
	 */
	public HtmlPage pPage_ = null;

	/**
	 * Sent as the URL field of the WebViewInfo that showWindow hands to showSysView.
	 */
	private String homeUrl_ = "";

	/**
	 * clipRect_ is the visible rectangle of the nearest clipping ancestor found by getParentRect;
	 * coveredRect_ is the part of the allocated rectangle that paint places the WebView into.
	 */
	private Rect_ coveredRect_ = new Rect_();
	private Rect_ clipRect_ = new Rect_();

	private boolean isLocalFile_ = true;
	/**
	 * Set when the WebView is hidden behind the cached bitmap or by hideWindow; paint calls
	 * showWindow again once this is set and no context menu is open.
	 */
	private boolean isHideWindow_ = false;

	public ExmobiWebView(Element pElem) {
		// Skin colors are read before the attributes, and both steps only fill fields; the WebView
		// is not built until setParent supplies a Context.
		super(pElem);
		// 换肤
		loadSkinStyle();
		setPropertiesFromAttributes();
	}

	/**
	 * Run by insertJs at every page start and at every plusReady, before the bridge scripts.
	 */
	String injectJs;
	/**
	 * Makes loadData run once per instance.
	 */
	boolean hasLoadData;

	public void setPropertiesFromAttributes() {
		// 读取bridge.js
		bridgeJs = FileUtils.readFile("data/sys/bridge.js",
				GaeaMain.getContext());
		// 读取bridgeclient.js
		bridgeClientJs = FileUtils.readFile("data/sys/bridgeclient.js",
				GaeaMain.getContext());
		// 读取注入的js方法
		injectJs = FileUtils.readFile("data/sys/injectBrowser.js",
				GaeaMain.getContext());
		AttributeSet attSet = getAttributes();
		transparent = attSet.getAttribute_Bool(829, false);
		checkSsl = attSet.getAttribute_Bool(853, checkSsl);

		id_ = attSet.getAttribute_Str(228, "");
		isSupportZoom = attSet.getAttribute_Bool(734, false);
		name_ = attSet.getAttribute_Str(200, "");
		loadUrl = attSet.getAttribute_Str(288, "");
		plusready = attSet.getAttribute_Str(806, "");
		onfailload = attSet.getAttribute_Str(831, "");
		onreceivedtitle = attSet.getAttribute_Str(832, "");
		showerrorpage = attSet.getAttribute_Bool(848, false);
		// 解析url
		fullUrl = getUrlPath(loadUrl);

		// This is a substring test, so a URL containing 'http' anywhere, https included, counts as
		// remote.
		if (fullUrl.contains("http") || fullUrl.contains("cache@")) {
			isLocalFile = false;
		} else {
			isLocalFile = true;
		}
		value = attSet.getAttribute_Str(201, "");// 增加对“值”的支持

		backMonitor = attSet.getAttribute_Bool(800, false);

		pushMonitor = attSet.getAttribute_Bool(811, false);

		showprogress = attSet.getAttribute_Bool(817, true);
		// 如果有backmonitor这个属性并且为true,注册back键
		if (backMonitor) {
			// From now on the page routes Back to handleBindKeyEvent on this view; dispose removes
			// the binding.
			getPage().bindBackKeyView_ = this;
		}

	}

	@Override
	public void setParent(View parent, Context context) {
		// Runs first because getPage, the CSS table and the parent chain used below are only
		// available once a parent is set.
		super.setParent(parent, context);

		// The current color is passed as the default, so a CSS progress bar color overrides the
		// skin color and a missing one keeps it.
		progressColor = cssTable_.getProgressbarColor(progressColor, false);// 获取进度条颜色属性

		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		pPage_ = getPage();
		View pR = getParent();
		// Walks every ancestor rather than stopping at the first PageView, so nested tab pages are
		// all marked.
		while (pR != null) {
			// 判断是不是页签
			if (pR instanceof PageView) {
				PageView pageView = (PageView) pR;
				pageView.hasSystemView = true;
			}
			pR = pR.getParent();
		}
		pPage_.hasWebview = true;
		// Registers with the window manager module; dispose undoes this with removeHtmlView.
		wmm.putHtmlView(this);
		getJsView(context);
		// hasWebview is set in every case, while hasExmobiWebview is set only for a control that
		// is displayed.
		if (isCSSDisplay()) {
			pPage_.hasExmobiWebview = true;
		}
	}

	/**
	 * Takes the skin entry for this tag, the page's app id and the class attribute, and uses its
	 * progress-color if present; CSSUtil.parseColor falls back to the green when that value does
	 * not parse.
	 */
	private void loadSkinStyle() {

		progressColor = Color.parseColor("#00bf12");

		int tagId = SkinManager.getInstance().getTagid(this);// 先取tag的换肤信息

		String className = this.getAttributes().getAttribute_Str(203, "");
		SkinManager.SkinInfo skinInfo = SkinManager.getInstance().getControlSkinInfo(tagId,
				getPage().appid_, className);// 根据appid和class属性的值获取最终信息
		if (skinInfo != null) {
			progressColor = CSSUtil.parseColor(skinInfo.cssTable
					.getCdfBykey("progress-color"),
					progressColor);
		}
	}

	public void resetExmobiCookie() {
		Global g = Global.getGlobal();
		String strcookie = g.cookie_;
		g.getBcsServerUrl();
	}

	public void loadUrl(String url) {
		if (url == null || url.length() <= 0) {
			return;
		}
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				if (isLocalFile) {
					webview.loadUrl("file://" + url);
				} else {
					webview.loadUrl(url);
				}
			}
		});
	}

	/**
	 * Unlike loadUrl, this resolves url with getUrlPath, updates fullUrl and isLocalFile from the
	 * result and loads the resolved form. The runnable reads fullUrl only when it runs, so a later
	 * call that comes before it changes the URL it loads.
	 */
	public void loadJsUrl(String url) {
		fullUrl = getUrlPath(url);
		isLocalFile = Utils.isLocalUlr(fullUrl);
		if (url == null || url.length() <= 0) {
			return;
		}
		Utils.openPageHander.post(new Runnable() {
			@Override
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}

			@Override
			public void run() {
				if (isLocalFile) {
					webview.loadUrl("file://" + fullUrl);
				} else {
					webview.loadUrl(fullUrl);
				}
			}
		});
	}

	/**
	 * Axis 0 gives the screen width and axis 1 the visible body height less the vertical margins.
	 * Both subtract the top and bottom padding of an enclosing BodyView, looking past one
	 * PageView. Example: visible height 1600, padding 0 and 0, margins 20 and 30 give 1550.
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		switch (axis) {
		case 0: {
			int tempWidth = viewWidth_;
			viewWidth_ = Utils.getScreenWidth();
			View blk = getParent();
			if (blk instanceof PageView) {
				blk = blk.getParent();
			}

			if (blk != null && blk instanceof BodyView) {
				BodyView bBV = (BodyView) blk;
				viewWidth_ -= (bBV.viewPadding.topPadding + bBV.viewPadding.bottomPadding);
			}

			// A changed size clears isInitial_, so the next paint runs its setup block again.
			if (tempWidth != viewWidth_) {
				isInitial_ = false;
			}
			return viewWidth_;
		}
		case 1: {
			int tempHeight = viewHeight_;
			viewHeight_ = getBodyVisibleSize(false);

			View blk = getParent();
			if (blk instanceof PageView) {
				blk = blk.getParent();
			}

			if (blk != null && blk instanceof BodyView) {
				BodyView bBV = (BodyView) blk;
				viewHeight_ -= (bBV.viewPadding.topPadding + bBV.viewPadding.bottomPadding);
			}
			int topmargin = cssTable_.getMarginTop(0, 0, 0);
			int bottommargin = cssTable_.getMarginBottom(0, 0, 0);
			viewHeight_ -= topmargin;
			viewHeight_ -= bottommargin;

			if (tempHeight != viewHeight_) {
				isInitial_ = false;
			}
			return viewHeight_;
		}
		}
		// Any other axis gives 0.
		return 0;
	}

	@Override
	public void setSize(int width, int height, int cssWidth, int cssHeight,
			Context context) {
		super.setSize(width, height, cssWidth, cssHeight, context);
	}

	private boolean isHideHtmlGroupWeb(HtmlGroup page) {
		int status = page.getStatus();
		if (status != 0) {
			if (page.groupName.length() > 0
					&& page.groupName.equals("main")) {
				return true;
			}
		}
		if (page.showAnimation)
			return true;

		return false;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context,
			EventObj.DrawViewEvent drawEvent) {

		// Copied first because showWindow, called in the setup block, sends viewRc as the
		// WebView's rectangle.
		viewRc.copy(alloc);
		// Setup runs on the first paint and after each size change: it builds the WebView if
		// missing, refreshes the page snapshot, loads inline HTML once, shows the native view and
		// reports this view through setSystemViewHidden.
		if (!isInitial_) {
			if (webview == null) {
				getJsView(context);
			}

			// 切页或者跳转动画效果之后生成图片
			getPage().getHtmlCatchBitmap(alloc);
			loadData();// 加载数据

			showWindow();

			WinManagerModule wmg = (WinManagerModule) EventManager
					.getInstance().getModule(0);
			wmg.setSystemViewHidden(this);

			isInitial_ = true;
		}

		// Refreshes clipRect_ before the clipping arithmetic below uses it.
		getParentRect();

		HtmlPage page = getPage();
		boolean isRefrehs = true;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmm.getActiveWindow().getActivePage() instanceof HtmlGroup
				|| page.isPageactive) {
			isRefrehs = true;
		}
		// 如果通过截图显示，这个时候不要显示在webview上
		if ((isRefrehs
				&& !getPage().softInputShow
				&& !isHasDialogShow()
				&& page.currentShowContextMenu == null && !drawEvent.isPageSwitch && !(page.isTopbgPage))
				|| getPage().getHtmlCatchBitmap(alloc) == null) {
			// 非当前页面不展示webview
			HtmlPage activityPage = getPage().pWindow_.getActivePage();
			if (activityPage != null && activityPage instanceof HtmlGroup) {
				activityPage = ((HtmlGroup) activityPage).getHtmlGroupShowPage();
			}
			// While another page is active, unless it is a popup page, the WebView is left
			// untouched and nothing is drawn.
			if (activityPage != null && activityPage != getPage()
					&& !activityPage.isPopPage_) {
				return;
			}

			if (webview.getVisibility() == android.view.View.GONE
					|| webview.getVisibility() == android.view.View.INVISIBLE) {
				showWindow();
			}
			if (isHideWindow_ && getPage().currentShowContextMenu == null) {
				showWindow();
			}
			// WebView定位错误报错处理
			if (getPage().getScreenView() != null && webview != null) {
				page.currentShowWebview = this;
				Rect_ ClipRect = new Rect_(clipRect_);

				// 条件判读webView在Body以外的条件 1：ScrollY，2:ScrollHeight,3:
				// ScrollY+ScrollHeight
				if (alloc.y_ < ClipRect.y_) {
					coveredRect_.copy(alloc);
					coveredRect_.height_ = alloc.y_ + alloc.height_
							- ClipRect.y_;
					coveredRect_.y_ = ClipRect.y_;
				} else if (alloc.y_ + alloc.height_ > ClipRect.y_
						+ ClipRect.height_) {
					coveredRect_.copy(alloc);
					coveredRect_.height_ = ClipRect.y_ + ClipRect.height_
							- alloc.y_;
				} else {
					coveredRect_.copy(alloc);
				}
				AbsoluteLayout.LayoutParams localLayoutParams = null;
				if (webview.getLayoutParams() != null) {
					localLayoutParams = (AbsoluteLayout.LayoutParams) webview
							.getLayoutParams();
				}

				// The WebView moves when its current layout params differ from coveredRect_, or,
				// when it has no params, when clipping changed the rectangle.
				if (localLayoutParams != null
						&& !coveredRect_.equals(new Rect_(
								localLayoutParams.x, localLayoutParams.y,
								localLayoutParams.width,
								localLayoutParams.height))) {
					moveWebView(coveredRect_);
				} else if (!coveredRect_.equals(alloc)) {
					moveWebView(coveredRect_);
				}

				// Pages in the left or right group are repositioned on every paint, whatever their
				// current params are.
				if (page.groupName.length() > 0
						&& (page.groupName.equals("right")
								|| page.groupName
										.equals("left"))
						) {
					moveWebView(coveredRect_);
				}
			} else {// 屏幕视图还不可用时，稍后重绘
				// The screen view is not ready yet, so the control invalidates itself after 500 ms
				// to try again.
				Utils.openPageHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						ExmobiWebView.this.invalidate();
					}
				}, 500);
			}
		} else if (page.currentShowContextMenu == null) {
			// Setting isHideWindow_ lets the next live paint call showWindow to bring the WebView
			// back.
			isHideWindow_ = true;
			getPage().getScreenView().hideWebView(false);
			if (getPage().getHtmlCatchBitmap(alloc) != null) {
				g.drawImage(getPage().getHtmlCatchBitmap(alloc), alloc);
			}
		}
	}

	/**
	 * 创建cache
	 */
	public void createCache() {
		// Draws the live WebView into the page's cache canvas so paint has a current bitmap while
		// the WebView is hidden. It is skipped while the soft keyboard is up, and it runs on every
		// touch-down.
		if (!getPage().softInputShow && getPage().getHtmlCatchCanvas(null) != null) {
			webview.draw(getPage().getHtmlCatchCanvas(null));
		}
	}

	private void loadData() {
		// 加载value属性
		if (hasLoadData)
			return;

		// Set before the checks below, so an empty value or a missing WebView still counts as
		// loaded.
		hasLoadData = true;
		int n = pElement_.getElementCount();
		Element pElementChild;
		if (n > 0) {
			pElementChild = pElement_.getElement(0);
			value = pElementChild.attributes_
					.getAttribute_Str(201, "");
		}

		if (value != null) {
			if (value.length() > 0) {
				if (webview != null) {
					// Content made only of blank characters loads nothing.
					if (HtmlParser.trimStringBlank(value).length() == 0) {
						return;
					}
					if (baseUrl_ != null && baseUrl_.length() > 0) {
						// The content is loaded as UTF-8 HTML, and no history URL is given.
						webview.loadDataWithBaseURL(baseUrl_, value,
								"text/html", "utf-8", null);
					} else {
						webview.loadDataWithBaseURL(defaultBase, value,
								"text/html", "utf-8", null);

					}
					webview.invalidate();
				}
			}
		}

	}

	/**
	 * 获取html5NativeView
	 */
	private void getHtml5NativeView() {
		// Whatever the page returns for id html5title is cast to MamHtml5NativeView, so that id
		// must belong to such a view.
		View nativeView = getPage().getElementById("html5title");
		if (nativeView != null) {
			html5NativeView = (MamHtml5NativeView) nativeView;
		}
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	public void getJsView(Context context) {
		try {
			webview = new WebView(context) {
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					// Each touch-down refreshes the page's cached bitmap before the WebView
					// handles the event.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						createCache();
					}
					return super.onTouchEvent(event);
				}

				@Override
				protected void onAttachedToWindow() {
					super.onAttachedToWindow();
				}

				@Override
				protected void onDetachedFromWindow() {
					super.onDetachedFromWindow();
				}

				@Override
				protected void onVisibilityChanged(android.view.View changedView,
						int visibility) {
					super.onVisibilityChanged(changedView, visibility);
				}

				@Override
				protected void onWindowVisibilityChanged(int visibility) {
					super.onWindowVisibilityChanged(visibility);
				}

				/*
				 * 当webivew scroll的时候防止进度条乱动
				 */
				@Override
				protected void onScrollChanged(int l, int t, int oldl, int oldt) {
					// The bar is a child of the WebView and scrolls with the content, so it is
					// moved to the scroll offset to stay at the top of the visible area.
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar
							.getLayoutParams();
					lp.x = l;
					lp.y = t;
					progressbar.setLayoutParams(lp);
					super.onScrollChanged(l, t, oldl, oldt);
				}
			};

			if (transparent) {
				webview.setBackgroundColor(0); // 透明
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			android.view.View line = inflater.inflate(Utils.getResourcesIdentifier(context,
					"R.layout.exmobi_progressbar_webview"), null);

			progressbar = (ProgressBar) line;
			// tileify changes each layer drawable in place; this is what recolors the bar.
			Drawable progressDrawable = progressbar.getProgressDrawable();
			if (progressDrawable != null
					&& progressDrawable instanceof LayerDrawable) {
				LayerDrawable background = (LayerDrawable) progressDrawable;
				final int N = background.getNumberOfLayers();
				Drawable[] outDrawables = new Drawable[N];
				for (int i = 0; i < N; i++) {
					int id = background.getId(i);
					outDrawables[i] = tileify(
							background.getDrawable(i),
							(id == android.R.id.progress || id == android.R.id.secondaryProgress));
				}
			}

			// Full width and 3 pixels high; it stays hidden until onProgressChanged reports
			// progress below 100.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 3);
			webview.addView(progressbar, lp);
			progressbar.setVisibility(android.view.View.GONE);

			webview.setId(viewId);
			WebSettings webSettings = webview.getSettings();
			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setJavaScriptEnabled(true);// 本地或者特殊站点用到;
			webSettings.setAllowFileAccess(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setSupportZoom(true);
			webSettings.setUseWideViewPort(true);

			if (html5NativeView == null) {
				getHtml5NativeView();
			}
			if (html5NativeView != null) {
				isSupportZoom = html5NativeView.isSupportZoom();
			}
			webSettings.setBuiltInZoomControls(isSupportZoom);

			webSettings.setNeedInitialFocus(false);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// 设置useragent
			String agent = webSettings.getUserAgentString();
			agent += " ExMobi/";
			Global g = Global.getGlobal();
			agent += Global.softVersion_;
			agent += " Network/";
			agent += Utils.checkNetWorkState(context);
			webSettings.setUserAgentString(agent);

			webSettings.setLoadWithOverviewMode(true);
			// The interfaces are added before the first load is posted, so the first page can
			// already reach them.
			initJavaInterface();

			loadUrl(this.fullUrl);

			webview.setWebViewClient(new MyWebClient());
			webview.setWebChromeClient(new MyWebChromeClient());

			// 移除隐藏接口，防止安全漏洞
			webview.removeJavascriptInterface("accessibility");
			webview.removeJavascriptInterface("accessibilityTraversal");
			webview.removeJavascriptInterface("searchBoxJavaBridge");

			webSettings.setSavePassword(false);// 密码不保存到文件设置为false

			// Downloads go through the framework's request event and not through the WebView. An
			// existing file with the same name opens the download manager; otherwise a direct
			// request is sent with aSend, carrying the WebView's cookies for that URL. Example:
			// '.../get?filename=a.pdf' is saved in the download folder as 'a.pdf'.
			webview.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {

					Uri uri = Uri.parse(url);
					// 应用程序
					String appid = getAppId();
					String charset = "UTF-8";

					// 判断文件名
					if (url != null && url.length() > 0) {
						if (charset == null || charset.length() <= 0) {
							charset = "gb2312";
						}

						String filename = Utils.urlDecode(url, charset);// 先对url解码
						// Everything after the 'filename=' marker in the decoded URL is kept as
						// the name.
						int index_ = filename.indexOf("filename=");
						if (index_ >= 0) {
							filename = filename.substring(index_
									+ "filename=".length());
						}
						if (index_ < 0 || filename.length() <= 0) { // no "filename=": the url's own name
							filename = Utils.getFileName(url);
						}

						String filenamepath = Utils.getSysFilePath(
								"download", filename);

						File file = new File(filenamepath);
						// 已经下载过了
						if (file.exists()) {
							Utils.gotoDownloadManager(context, false);
						} else {
							GaeaReqEvent httpReq = new GaeaReqEvent(appid, 9);

							// 获取该地址的cookie信息
							CookieManager cookieManager = CookieManager
									.getInstance();
							String CookieStr = cookieManager.getCookie(url);
							if (CookieStr != null && CookieStr.length() > 0) {
								// Each cookie pair becomes its own string, so the download request
								// carries the same session as the page.
								String[] cookies = CookieStr.split(";");
								httpReq.appendCookies = cookies;
							}

							httpReq.downloadFilename_ = filename;
							httpReq.hashMap_.put("appid", appid);
							if (charset.length() > 0) {
								httpReq.hashMap_.put("charset", charset);
							}

							httpReq.hashMap_.put("url", "directurl:"
									+ url);
							httpReq.isDirectReq = true;
							httpReq.srcModule_ = 0;
							aSend(3, httpReq, context);
						}

					}

				}
			});
		} catch (IllegalStateException ex) {
			Log.e("HtmlView", "init web  ");
			ex.printStackTrace();
		}

	}

	/**
	 * ClipDrawable layers are tinted with progressColor using SRC_OVER, and GradientDrawable
	 * layers become transparent; any other drawable comes back unchanged.
	 */
	private Drawable tileify(Drawable drawable, boolean clip) {

		if (drawable instanceof ClipDrawable) {
			ClipDrawable clipDrawable = (ClipDrawable) drawable;
			clipDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_OVER);
		} else if (drawable instanceof GradientDrawable) {
			((GradientDrawable) drawable)
					.setColor(android.graphics.Color.TRANSPARENT);

		}
		return drawable;
	}

	Shape getDrawableShape() {

		Shape shape = new RoundRectShape(new float[] { 5, 5, 5, 5, 5, 5, 5, 5 },
				null, null);

		return shape;

	}

	/**
	 * @return true while the web view shows a page of the device or of the host of the url that
	 *         the control loaded: only such a page runs page script through the bridge
	 */
	private boolean isOwnPage() {
		String url = webview.getUrl();
		// A local URL passes whatever its host is.
		if (Utils.isLocalUlr(url)) {
			return true;
		}
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(fullUrl).getHost());
	}

	/**
	 * Registers four objects under the names page script uses. Their methods run on the WebView's
	 * JavaScript thread, so work that touches the page engine or the WebView is posted to the
	 * handler; adapterCache, however, calls the page directly on that thread.
	 */
	private void initJavaInterface() {
		webview.addJavascriptInterface(new Object() {// nativePage
					@JavascriptInterface
					public void executeScript(String str) {
						JScript js = getPage().js_;
						final String script = str;
						Utils.openPageHander.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (js != null && script != null
											&& script.length() > 0 && isOwnPage()) {
										js.callJSFunction(script);
									}
								} catch (Exception e) {
									Log.e("executeScript ERROR!",
											"onStart(): " + e.getMessage());
								}
							}
						});
					}

					@JavascriptInterface
					public void loadUrl(String url, String baseUrl) {
						Utils.openPageHander.post(new Runnable() {
							@Override
							public void run() {
								webview.loadUrl(url);
							}
						});
					}
				}, "nativePage");

		webview.addJavascriptInterface(new Object() {// adapterCache
					// Each method here passes straight through to the page's key-value store and
					// returns its result.
					@JavascriptInterface
					public boolean set(String key, String value) {
						return getPage().set(key, value);
					}

					@JavascriptInterface
					public boolean setArray(String key, String[] value) {
						return getPage().setArray(key, value);
					}

					@JavascriptInterface
					public String get(String key) {
						return getPage().get(key);
					}

					@JavascriptInterface
					public String getArray(String key) {
						return getPage().getArray(key);
					}

					@JavascriptInterface
					public boolean remove(String key) {
						return getPage().remove(key);
					}

					@JavascriptInterface
					public boolean removeArray(String key) {
						return getPage().removeArray(key);
					}

				}, "adapterCache");

		webview.addJavascriptInterface(new Object() {// NativeBridge
					@JavascriptInterface
					public String callRetStr(String strFunctionName,
							long callId, final String arg1, final String arg2,
							final String arg3, final String arg4,
							final String arg5, final String arg6,
							final String arg7) {
						Log.i("webviewtest",
								"HtmlView----call_retStr called, thread = "
										+ Thread.currentThread().getId());
						final String functionName = strFunctionName;
						final long callid = callId;
						SyncNode sync = new SyncNode();
						// 把同步对象放到哈希表中，用callid标识。
						bridgeSyncLocks.put(callId, sync);
						// 在同步对象上做同步。
						synchronized (sync) {
							Utils.openPageHander.post(new Runnable() {
								@Override
								public void run() {
									if (isOwnPage()) {
										_call_retStr_uithread(callid,
												functionName, arg1, arg2, arg3,
												arg4, arg5, arg6, arg7);
									}

								}
							});

							Log.i("webviewtest",
									"HtmlView----call_retStr start wait return value ...");
							try {
								sync.wait(2000);// wait for 2s
							} catch (Exception e) {
								Log.e("webviewtest",
										"HtmlView----call_retStr wait occur exception "
												+ e);
							} finally {
								// Removed in finally, so no node outlives its call; a reply that
								// arrives later finds no node and is only logged.
								bridgeSyncLocks.remove(callId);
							}
							Log.i("webviewtest",
									"HtmlView----call_retStr wait finished, value is "
											+ sync.retValue);
						}

						return sync.retValue;
					}

				}, "NativeBridge");

		webview.addJavascriptInterface(new Object() {// Log
					// Forwards web-page logging to the app log.
					@JavascriptInterface
					public void i(String tag, String msg) {
						Log.i(tag, msg);
					}

					@JavascriptInterface
					public void e(String tag, String msg) {
						Log.e(tag, msg);
					}
				}, "Log");
	}

	public void hideWebview() {
		// Not posted, so it must be called on the UI thread, as every WebView call must.
		webview.setVisibility(android.view.View.INVISIBLE);
	}

	/**
	 * Makes the WebView visible at once, then, unless another page is active, posts the new
	 * bounds. The runnable reads htmlrect only when it runs, and paint passes the shared
	 * coveredRect_, so a later paint may change it first. Params that are missing or not
	 * AbsoluteLayout params are caught and printed.
	 */
	private void moveWebView(final Rect_ htmlrect) {
		if (webview != null && webview.getVisibility() != android.view.View.VISIBLE) {
			webview.setVisibility(android.view.View.VISIBLE);
		}
		if (!isNeedHide()) {
			Utils.openPageHander.post(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try {
						if (webview != null) {
							AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) webview
									.getLayoutParams();
							param.x = htmlrect.x_;
							param.y = htmlrect.y_;
							param.width = htmlrect.width_;
							param.height = htmlrect.height_;
							webview.setLayoutParams(param);
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
	}

	public void showWebview() {
		// Posted to the handler, so it runs after work queued before it; it also gives the WebView
		// focus.
		Utils.openPageHander.post(new Runnable() {

			@Override
			public void run() {

				try {
					if (webview != null) {
						webview.setVisibility(android.view.View.VISIBLE);
						webview.requestFocus();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		});
	}

	/**
	 * Packs the WebView, viewRc, homeUrl_, isLocalFile_ and viewId into a ShowSysViewEvent for
	 * GaeaMain.showSysView, then clears isHideWindow_ so paint stops showing it again.
	 */
	public void showWindow() {
		if (webview != null && webview.getVisibility() != android.view.View.VISIBLE) {
			webview.setVisibility(android.view.View.VISIBLE);
		}

		ShowSysViewEvent webEvent = new ShowSysViewEvent();
		HtmlView.WebViewInfo webinfo = new HtmlView.WebViewInfo();
		webinfo.webView = webview;
		webinfo.fullUrl = homeUrl_;
		webinfo.isLocalFile = isLocalFile_;
		webinfo.viewId = viewId;
		webEvent.rect_.copy(viewRc);
		webEvent.webviewinfo_ = webinfo;
		GaeaMain.getInstance().showSysView(this, webEvent, getPage());
		isHideWindow_ = false;
	}

	/**
	 * True when a different page is active. For a group page this holds only when its left, right
	 * and main pages are all non-null and none of them is pPage_. Example: when the group's main
	 * page is pPage_, the result is false.
	 */
	private boolean isNeedHide() {
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
				.getModule(0);
		if (wmm != null) {
			Window window = wmm.getActiveWindow();
			if (window != null) {
				HtmlPage activePage = window.getActivePage();
				if (activePage instanceof HtmlGroup) {
					if ((activePage.leftPage_ != null && activePage.leftPage_ != pPage_)
							&& (activePage.rightPage_ != null && activePage.rightPage_ != pPage_)
							&& (activePage.mainPage_ != null && activePage.mainPage_ != pPage_)) {
						return true;
					}
				} else if (activePage != null && activePage != pPage_) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean handleEvent(EventObj evt) {

		return true;
	}

	@Override
	public void processModeEvent(String action, Object obj, int requestid) {
	}

	@Override
	public int getViewType() {
		return 147;
	}

	/**
	 * Walks up to the first ancestor with one of six tag types and copies its visible rectangle:
	 * the body's scroll rectangle for type 3, a ScrollView's scrollRect_, or else a BlockView's
	 * blockRect_. With no such ancestor, clipRect_ keeps its previous value.
	 */
	private void getParentRect() {
		View pView = getParent();
		while (pView != null) {
			int ID = pView.getTagType();
			if (ID == 3
					|| ID == 14
					|| ID == 15
					|| ID == 22
					|| ID == 23
					|| ID == 32) {
				if (ID == 3) {
					BodyView blockView = (BodyView) pView;
					clipRect_.copy(blockView.getScrollRect());
				} else if (pView instanceof ScrollView) {
					ScrollView scrollView = (ScrollView) pView;
					clipRect_.copy(scrollView.scrollRect_);
				} else {
					BlockView blockView = (BlockView) pView;
					clipRect_.copy(blockView.blockRect_);
				}
				break;
			}
			pView = pView.getParent();
		}
	}

	public String getID() {
		return id_;
	}

	public void setVisible(boolean b) {
		// Only hiding acts on the WebView; making the control visible just sets the flag.
		isVisible_ = b;

		if (!b) {
			hideWindow();
		}
	}

	public void hideWindow() {
		// Marks the control hidden so that a later live paint calls showWindow again.
		isHideWindow_ = true;
		if (getPage().getScreenView() != null) {
			getPage().getScreenView().hideWebView(false);
		}

	}

	@Override
	public boolean setFocus(boolean b) {

		// Gaining focus reloads the current page once the screen view exists; the method reports
		// true in every case.
		if (b && getPage().getScreenView() != null && webview != null) {
			webview.reload();
		}

		return true;
	}

	@Override
	public boolean handleBindKeyEvent(int keycode, Context context) {
		boolean canProcess = false;
		// 增加对back键的控制页面的监听
		if (keycode == KeyEvent.KEYCODE_BACK && backMonitor) {
			String backMonitorScript = "var e = document.createEvent('HTMLEvents');" + "var evt = '"
					+ "backmonitor" + "';" + "e.initEvent(evt, false, true);"// false表示不冒泡，true表示可取消
					+ "document.dispatchEvent(e);";
			excuteWebviewJs(backMonitorScript);
			canProcess = true;
		}
		return canProcess;
	}

	/**
	 * 增加对menu
	 */
	public void handleMenuKeyEvent() {
		// Dispatches 'menumonitor' to the document every time; no monitor flag guards it.
		String script = "var e = document.createEvent('HTMLEvents');"
				+ "var evt = '" + "menumonitor" + "';"
				+ "e.initEvent(evt, false, true);"// false表示不冒泡，true表示可取消
				+ "document.dispatchEvent(e);";
		excuteWebviewJs(script);
	}

	/**
	 * Escapes the payload for a single-quoted JavaScript string and calls the page's
	 * fhwebviewonpush, but only when pushMonitor is set.
	 */
	public void handleOnPushEvent(String string) {

		if (pushMonitor) {
			StringBuffer tmp = new StringBuffer();
			tmp.append("javascript:");

			// Backslashes are escaped first, so the backslashes added for quotes below are not
			// doubled. Example: a'b followed by a newline becomes fhwebviewonpush('a\'b'), because
			// line breaks are removed, not escaped.
			string = string.replace("\\", "\\\\");
			string = string.replace("\"", "\\\"");
			string = string.replace("'", "\\'");
			string = string.replace("\r", "");
			string = string.replace("\n", "");

			tmp.append("fhwebviewonpush('").append(string).append("')");
			String invokeStatement = tmp.toString();

			excuteWebviewJs(invokeStatement);

		}

	}

	/**
	 * Runs when a page reaches 100 % progress: it reinjects the scripts, calls the control's
	 * plusready handler, then dispatches 'plusready' to the document. Each step has its own catch,
	 * so a failure in one does not stop the other.
	 */
	void plusReady() {
		// 注入js对象
		insertJs();
		// 发送事件
		final String script = "var e = document.createEvent('HTMLEvents');" + "var evt = 'plusready';"
				+ "e.initEvent(evt, false, true);"// false表示不冒泡，true表示可取消
				+ "document.dispatchEvent(e);";
		try {
			JScript js = getPage().js_;
			if (js != null && plusready != null && plusready.length() > 0) {
				js.callJSFunction(plusready);
			}
		} catch (Exception e) {
		}
		try {
			excuteWebviewJs(script);
		} catch (Exception e) {
			// web加载错误
			e.printStackTrace();
		}
	}

	/**
	 * 执行webivew中js脚本
	 * 
	 * @param js
	 */
	@SuppressLint("NewApi")
	void excuteWebviewJs(String js) {
		// Uses evaluateJavascript when the platform is API 18 or newer and reflection finds the
		// method; otherwise it loads a javascript: URL. The result is discarded in both cases.
		final int version = Build.VERSION.SDK_INT;
		Method method = null;
		try {
			method = webview.getClass().getMethod("evaluateJavascript",
					new Class[] { String.class, ValueCallback.class });
		} catch (NoSuchMethodException e) {
		}
		if (version < 18 || method == null) {
			webview.loadUrl("javascript:" + js);

		} else {
			webview.evaluateJavascript(js, null);
		}
	}

	/**
	 * 将js对象注入
	 */
	void insertJs() {
		// injectJs always runs. bridgeJs and then bridgeClientJs run only when bridging is on, and
		// the html5title view's setting overrides the page flag.
		boolean isbridge = getPage().isbridge;

		if (html5NativeView == null) {
			getHtml5NativeView();
		}
		if (html5NativeView != null) {
			isbridge = html5NativeView.isBridge();
		}

		excuteWebviewJs(injectJs);

		if (isbridge) {
			excuteWebviewJs(bridgeJs);
			excuteWebviewJs(bridgeClientJs);
		}
	}

	protected void showErrorPage() {
		// Any previous error view is removed first so it is never added twice. The document body
		// is blanked, and the error view is then laid over the WebView inside its ScreenView
		// parent using the WebView's own layout params.
		if (mIsErrorPage) {
			hideErrorPage();
		}

		if (webview != null) {
			String errorPage = "";
			webview.loadUrl("javascript:document.body.innerHTML=\"" + errorPage
					+ "\"");

			ScreenView webParentView = (ScreenView) webview.getParent();
			initErrorPage();
			AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) webview
					.getLayoutParams();
			mErrorView.setVisibility(android.view.View.VISIBLE);
			webParentView.addView(mErrorView, param);
			mIsErrorPage = true;
		}
	}

	/**
	 * 处理返回键
	 * 
	 * @return
	 */
	public boolean onBackPressed() {
		// Goes back in the WebView history and removes any error view. It returns false when there
		// is no history, leaving Back to the caller.
		boolean handle = false;
		if (webview.canGoBack()) {
			webview.goBack();
			hideErrorPage();
			handle = true;
		}
		return handle;
	}

	/**
	 * 隐藏加载错误界面
	 */
	public void hideErrorPage() {

		// Does nothing before initErrorPage has run; afterwards it detaches the view from the
		// WebView's parent and clears mIsErrorPage.
		if (mErrorView != null) {
			mErrorView.setVisibility(android.view.View.GONE);

			ScreenView webParentView = (ScreenView) webview
					.getParent();

			mIsErrorPage = false;
			webParentView.removeView(mErrorView);
		}
	}

	/** 初始化错误界面及其刷新按钮 */
	protected void initErrorPage() {
		// The layout is inflated once and reused. The refresh button reloads the page and removes
		// the view.
		if (null == mErrorView) {
			mErrorView = android.view.View.inflate(
					GaeaMain.getContext(),
					Utils.getResourcesIdentifier(
							GaeaMain.getContext(),
							"R.layout.exmobi_mam_html5_activity_error"),
					null);
			Button refreshButton = (Button) mErrorView
					.findViewById(Utils.getResourcesIdentifier(
							GaeaMain.getContext(),
							"R.id.exmobi_mam_html5_fail_refresh_button_error"));
			refreshButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					webview.reload();
					hideErrorPage();
				}
			});
			// Setting even a null click listener makes the view clickable, so taps on the error
			// view are consumed and never reach the WebView underneath.
			mErrorView.setOnClickListener(null);
		}
	}

	/**
	 * 向页面派发onstart事件
	 */
	public void onStart() {
		// onstart, onstop and ondestroy are dispatched as cancelable, non-bubbling DOM events;
		// onStart and onStop do nothing while no WebView exists.
		if (webview != null) {
			final String script = "var e = document.createEvent('HTMLEvents');" + "var evt = 'onstart';"
					+ "e.initEvent(evt, false, true);"// false表示不冒泡，true表示可取消
					+ "document.dispatchEvent(e);";
			excuteWebviewJs(script);
			Log.e("ExmobiWebView", "onStart");
		}

	}

	public void onStop() {
		if (webview != null) {
			final String script = "var e = document.createEvent('HTMLEvents');" + "var evt = 'onstop';"
					+ "e.initEvent(evt, false, true);"
					+ "document.dispatchEvent(e);";
			excuteWebviewJs(script);
			Log.e("ExmobiWebView", "onStop");
		}
	}

	public void ondestory() {
		final String script = "var e = document.createEvent('HTMLEvents');" + "var evt = 'ondestroy';"
				+ "e.initEvent(evt, false, true);"
				+ "document.dispatchEvent(e);";
		excuteWebviewJs(script);
		Log.e("ExmobiWebView", "ondestory");
	}

	@Override
	public void dispose() {
		// The back-key binding and the rectangles are cleared at once; after this, paint and
		// getParentRect must not run, since they use viewRc and clipRect_.
		if (getPage().bindBackKeyView_ == this) {
			getPage().bindBackKeyView_ = null;
		}
		viewRc = null;
		clipRect_ = null;
		// The rest of the teardown runs on the handler after 100 ms: it removes the error view,
		// unregisters from the window manager, detaches and destroys the WebView, and drops the
		// page.
		Utils.getOpenPageHander().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mIsErrorPage) {
					hideErrorPage();
				}
				WinManagerModule wmm = (WinManagerModule) EventManager.getInstance()
						.getModule(0);
				wmm.removeHtmlView(ExmobiWebView.this);

				isHideWindow_ = true;
				if (webview != null) {
					if (getPage().getScreenView() != null) {
						getPage().getScreenView().removeView(webview);
					}
					webview.removeAllViews();
					webview.destroyDrawingCache();
					webview.destroy();
					webview = null;
				}
				pPage_ = null;
			}
		}, 100);
	}

	/**
	 * 清楚webview的cache
	 */
	public void clearCache() {
		// The true argument also deletes the cache files on disk.
		webview.clearCache(true);
	}

	public void executeScript(String str) {
		// Runs in the web document, unlike nativePage.executeScript, which runs in the page
		// engine.
		excuteWebviewJs(str);
	}

	public void clearStatus() {
		super.clearStatus();
	}

	/**
	 * _call_retStr_uithread
	 * 
	 * @param callId
	 *            调用id
	 * @param functionName
	 *            方法名
	 * @param arg1
	 *            参数1字符串
	 * @param arg2
	 *            参数2字符串
	 * @param arg3
	 *            参数3字符串
	 * @param arg4
	 *            参数4字符串
	 * @param arg5
	 *            参数5字符串
	 * @param arg6
	 *            参数6字符串
	 * @param arg7
	 *            参数7字符串
	 */
	public void _call_retStr_uithread(long callId, String functionName,
			String arg1, String arg2, String arg3, String arg4, String arg5,
			String arg6, String arg7) {
		// Calls functionName in the page engine with nine arguments: a JSWebviewViewValue wrapping
		// this view, the call id and the seven strings. callRetStr keeps waiting until
		// jsFunction_bridgeReturnStr receives the same id; with no engine nothing is called and
		// the wait times out.
		Log.i("webviewtest", "HtmlView----_call_retStr_uithread "
				+ arg1 + "," + arg2 + "," + arg3 + "," + arg4 + "," + arg5
				+ "," + arg6 + "," + arg7 + ", thread is "
				+ Thread.currentThread().getId());
		JScript js = getPage().js_;
		if (js != null) {
			JSWebviewViewValue browserObj = new JSWebviewViewValue();
			browserObj.setView(this);
			Object[] params = new Object[9];
			params[0] = browserObj;
			params[1] = callId;
			params[2] = arg1;
			params[3] = arg2;
			params[4] = arg3;
			params[5] = arg4;
			params[6] = arg5;
			params[7] = arg6;
			params[8] = arg7;
			js.callJSFunction(functionName, params);
		}
	}

	/**
	 * jsFunction_bridgeReturnStr
	 * 
	 * @param callId
	 *            调用id
	 * @param strRetValue
	 *            返回值
	 */
	public void jsFunction_bridgeReturnStr(long callId, String strRetValue) {
		Log.i("webviewtest", "HtmlView----jsFunction_bridgeReturnStr callId:"
				+ callId + " retValue:" + strRetValue);

		// Stores the value and wakes the waiting callRetStr while holding the node's monitor. A
		// reply after the 2 s timeout finds no node.
		SyncNode sync = bridgeSyncLocks.get(callId);
		if (sync == null) {
			Log.e("webviewtest",
					" HtmlView----jsFunction_bridgeReturnStr can not find sync lock, callid is "
							+ callId);
		} else {
			// 根据callid找到同步对象
			synchronized (sync) {
				// 先把结果设到同步对象中
				sync.retValue = strRetValue;
				// 然后唤醒同步对象上锁等待的线程
				sync.notify();
			}
		}
	}

	/**
	 * jsFunction_bridgeNotify
	 * 
	 * @param notifyParameters
	 *            通知数据，为json字符串
	 */
	public void jsFunction_bridgeNotify(String notifyParameters) {
		// notifyParameters is embedded as a JavaScript expression, so it must be a JSON literal;
		// line breaks are dropped and single quotes escaped. Example: {"a":1} gives
		// Bridge.bridgeNotify({"a":1});.
		String s = notifyParameters.replace("\n", "").replace("\r", "")
				.replace("'", "\\'");
		Log.i("webviewtest",
				"HtmlView----jsFunction_bridgeNotify notifyParameters:"
						+ s);
		String js = "Bridge.bridgeNotify(" + s + ");";
		Log.i("webviewtest",
				" HtmlView----jsFunction_bridgeNotify call js: " + js);
		excuteWebviewJs(js);
	}

	/**
	 * 重写webviewViewClient
	 * 
	 * 
	 */
	public class MyWebClient extends WebViewClient {
		/**
		 * Ignores a finish that has no matching onPageStarted URL. Otherwise it makes sure the
		 * page is registered as a web screen and tells the html5title view.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadUlr == null || loadUlr.length() == 0 || webview == null) {
				loadUlr = "";
				return;
			}
			if (!hasAdd) {
				GaeaMain.getInstance().addWebviewScreen(getPage());
			}
			if (html5NativeView == null) {
				getHtml5NativeView();
			}
			if (html5NativeView != null) {
				html5NativeView.onPageFinished(view, url);
			}

			loadUlr = "";
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer instead of loading, which needs the WebView's context to
			// be an Activity; every other URL gets the default handling.
			if (url.toLowerCase().startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity) view.getContext()).startActivity(intent);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			WebResourceResponse response = null;

			if (PluginDecodeUtils.isHtmlRes(url)) {
				String localUrl = url;
				if ((localUrl != null) && (localUrl.indexOf("?") >= 0)) {
					localUrl = localUrl.substring(0, localUrl.indexOf("?"));
				}
				if ((localUrl != null) && (localUrl.indexOf(".html#") > 0)) {
					localUrl = localUrl.substring(0, localUrl.indexOf("html#"))
							+ "html";
				}
				if ((localUrl != null) && (localUrl.indexOf(".htm#") > 0)) {
					localUrl = localUrl.substring(0, localUrl.indexOf("htm#"))
							+ "htm";
				}

				File file = new File(localUrl.replace("file://", ""));
				if (file.exists() && !file.isDirectory()
						&& PluginDecodeUtils.isFileEncode(file)) {
					try {

						DecodeFileInputStream inputStream = new DecodeFileInputStream(file, Global.getGlobal().currentOpenApp_);
						// 跳过文件多余字符的位置前缀（3个字节）
						inputStream.skip(3);

						if (url.contains(".html") || url.contains(".htm")) {
							response = new WebResourceResponse("text/html",
									"UTF-8", inputStream);
						} else if (url.contains(".js")) {
							response = new WebResourceResponse(
									"text/javascript", "UTF-8", inputStream);
						} else if (url.contains(".css")) {
							response = new WebResourceResponse("text/css",
									"UTF-8", inputStream);
						}

						return response;
					} catch (Exception e) {
						Log.e("shouldInterceptRequest(): " + e.getMessage());
					}
				}

			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				final String description, String failingUrl) {
			// 返回错误页面
			String url = view.getUrl();
			// The onfailload handler receives {url: failingUrl}, and the html5title view's
			// showerrorpage choice, when that view exists, decides whether the error view is
			// shown.
			JScript js = getPage().js_;
			if (js != null && onfailload != null && onfailload.length() > 0) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("url", failingUrl);
				} catch (JSONException e) {
				}
				NativeJson object = new NativeJson(jsonObj.toString());
				Object[] obj = new Object[1];
				obj[0] = object;
				js.callJSFunction(onfailload, obj);
			}

			if (html5NativeView == null) {
				getHtml5NativeView();
			}
			if (html5NativeView != null) {
				html5NativeView.onReceivedError(view, errorCode, description, failingUrl);
			}
			if (html5NativeView != null) {
				showerrorpage = html5NativeView.showerrorpage();
			}
			if (showerrorpage) {
				showErrorPage();
			}

		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			if (!checkSsl) {
				handler.proceed();
			} else {
				handler.cancel();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the URL for onPageFinished, registers the page as a web screen on the first
			// http or https load, and injects the scripts at every start; the 'http' prefix test
			// already covers https.
			boolean shouldadd = false;
			String loadurl = url;
			if (loadurl.startsWith("http") || loadurl.startsWith("https")) {
				shouldadd = true;
			}
			loadUlr = url;
			if (shouldadd && !hasAdd) {
				GaeaMain.getInstance().addWebviewScreen(getPage());
				hasAdd = true;
			}
			// 注入js对象
			insertJs();
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * 重写WebViewChromeClient
	 * 
	 * 
	 */
	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * URL of the last page that reached 100 % and ran plusReady; onProgressChanged uses it to
		 * skip repeated callbacks for that page.
		 */
		String lastUrl = "webviewtempurl";

		@SuppressWarnings("deprecation")
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				FileChooserParams fileChooserParams) {
			// Returning true keeps ownership of filePathCallback, which must later receive a
			// result or null.
			mFilePathCallback = filePathCallback;
			mUploadFile = null;
			openFileChooser();
			// 一定要返回True
			return true;
		}

		/**
		 * Overloads that take the single-Uri callback; both share the dialog below with the array
		 * form.
		 */
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadFile = uploadMsg;
			mFilePathCallback = null;
			openFileChooser();
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadFile = uploadMsg;
			mFilePathCallback = null;
			openFileChooser();
		}

		public void openFileChooser() {
			// Offers three choices: camera capture to a jpg under data/tmp with request code 2905,
			// a gallery pick with 2912, or the file activity. Cancelling the dialog answers
			// whichever callback is pending with null.
			final ECListDialog dialog = new ECListDialog(
					GaeaMain.getContext(),
					new String[] {
							GaeaMain.getContext()
									.getResources()
									.getString(
											Utils.getResourcesIdentifier(
													GaeaMain.getContext(),
													"R.string.exmobi_mam_html5_camera")),
							GaeaMain.getContext()
									.getResources()
									.getString(
											Utils.getResourcesIdentifier(
													GaeaMain.getContext(),
													"R.string.exmobi_mam_html5_photoupload")),
							GaeaMain.getContext()
									.getResources()
									.getString(
											Utils.getResourcesIdentifier(
													GaeaMain.getContext(),
													"R.string.exmobi_mam_html5_fileupload")) });
			dialog.setOnDialogItemClickListener(new ECListDialog.OnDialogItemClickListener() {
				public void onDialogItemClick(Dialog d, int position) {
					if (position == 0) {
						String path_ = Global.getFileRootPath() + "data/tmp/";
						// 打开照相机
						String datename = (path_ + "/" + Utils
								.getDateTimeFilename() + ".jpg").replace("//",
								"/");
						GaeaAndroid top = (GaeaAndroid) GaeaMain.getContext();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								android.provider.MediaStore.EXTRA_VIDEO_QUALITY,
								1);
						Global.photoUri = Uri.fromFile(new File(datename));
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Global.photoUri);
						if (top != null) {
							DrawPatternActivity.isShow = true;
							top.startActivityForResult(intent, 2905);
						}

					} else if (position == 1) {
						Activity top = GaeaMain.getTopActivity();
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						top.startActivityForResult(intent, 2912);
					} else if (position == 2) { // 文件上传
						HomeActivity.actionStart(GaeaMain.getTopActivity(),
								211001, "file");
					}
				}
			});

			dialog.setTitle(GaeaMain
					.getContext()
					.getResources()
					.getString(
							Utils.getResourcesIdentifier(
									GaeaMain.getContext(),
									"R.string.exmobi_mam_html5_selectupload")));
			// 根据Dialog生成Window，并对Window的样式进行设置
			android.view.Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);// 设置Window显示的位置
			window.setWindowAnimations(Utils
					.getResourcesIdentifier(
							GaeaMain.getContext(),
							"R.style.exmobi_mam_html5_AnimationList"));
			dialog.show();
			// Registered after show; that is still in time, because a cancel can only be handled
			// later on the same UI thread.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mUploadFile != null) {
						mUploadFile.onReceiveValue(null);
						mUploadFile = null;
					}
					if (mFilePathCallback != null) {
						mFilePathCallback.onReceiveValue(null);
						mFilePathCallback = null;
					}
				}
			});
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			// The onreceivedtitle handler receives {title}, and the title is also passed to the
			// html5title view.
			JScript js = getPage().js_;
			if (js != null && onreceivedtitle != null && onreceivedtitle.length() > 0) {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("title", title);
				} catch (JSONException e) {
				}
				NativeJson object = new NativeJson(jsonObj.toString());
				Object[] obj = new Object[1];
				obj[0] = object;
				js.callJSFunction(onreceivedtitle, obj);
			}

			if (html5NativeView == null) {
				getHtml5NativeView();
			}
			if (html5NativeView != null) {
				html5NativeView.setWebViewTitle(view, title);
			}
		}

		public void onShowCustomView(android.view.View view,
				WebChromeClient.CustomViewCallback callback) {
			// Takes the WebView out of its parent, puts the custom view there full size and forces
			// landscape. When a custom view is already shown, the new one is refused through its
			// callback.
			isVideoFullScreen = true;
			if (frameLayout == null) {
				frameLayout = (ViewGroup) webview.getParent();
			}

			((Activity) GaeaMain.getContext())
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
				view.getContext().getResources().getDisplayMetrics();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				if (webview != null) {
					frameLayout.removeView(webview);
				}
				try {
					frameLayout.addView(view, new AbsoluteLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
				} catch (Exception e) {
				}
				myView = view;
				myCallBack = callback;
			}
		}

		public void onHideCustomView() {
			isVideoFullScreen = false;
			if (frameLayout == null) {
				frameLayout = (ViewGroup) webview.getParent();
			}
			ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();

			// Restores the page's declared orientation, or else the previous one. addView without
			// params reuses the WebView's own AbsoluteLayout params, so the WebView returns to its
			// last position.
			if (getPage().orientation_ != null
					&& getPage().orientation_.length() > 0) {
				Utils.setPageOritentation(getPage().orientation_);
			} else {
				Utils.setPagePreOritentation();
			}
			if (myView != null) {
				frameLayout.removeView(myView);
				myView = null;
				if (webview != null) {
					frameLayout.addView(webview);
				}
				myCallBack.onCustomViewHidden();
			}

		}

		public void onProgressChanged(WebView view, int newProgress) {
			// Skips callbacks for the URL that already completed, including the same URL with a
			// fragment, so plusReady fires once per page. Example: after a.html completes,
			// a.html#s2 is skipped while b.html goes on.
			String url = view.getUrl();
			if (url != null && url.length() > 0
					&& url.indexOf(lastUrl) >= 0
					&& (url.indexOf("#") > 0 || url.equals(lastUrl))) {// 过滤同一地址（含#分隔）的重复回调
				super.onProgressChanged(view, newProgress);
				return;
			}
			if (url != null && url.length() > 0 && newProgress == 100) {
				lastUrl = view.getUrl();// 记录已触发plusready的地址
				plusReady();
			}
			if (html5NativeView == null) {
				getHtml5NativeView();
			}
			if (html5NativeView != null) {
				showprogress = html5NativeView.showprogress();
			}
			// The bar shows while progress is below 100 and hides at 100.
			if (showprogress) {// show the progressbar
				if (newProgress >= 100) {
					progressbar.setVisibility(android.view.View.GONE);
				} else {
					if (progressbar.getVisibility() == android.view.View.GONE) {
						progressbar.setVisibility(android.view.View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}
			} else {// disable the progressbar in any way
				progressbar.setVisibility(android.view.View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Shows page alerts as a native dialog titled with the tip resource. The WebView waits
			// on result, so every way out answers it: OK and Back confirm, cancel cancels, and
			// other keys are consumed.
			String tip = ResMng.getResString("exmobi_res_msg_tip",
					view.getContext());
			AlertDialog.Builder dlg = new AlertDialog.Builder(view.getContext());
			dlg.setMessage(message);
			dlg.setTitle(tip);
			dlg.setCancelable(true);
			dlg.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							result.confirm();
						}
					});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						result.confirm();
						return false;
					} else {
						return true;
					}
				}
			});
			dlg.create();
			dlg.show();

			return true;
		}
	}

	// jsFunction_bridgeReturnStr 用到的同步对象
	private static class SyncNode {
		public String retValue = "";
	}
}
