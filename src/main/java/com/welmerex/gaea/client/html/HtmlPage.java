/*
 * One page of an app. The constructor parses the file's text into an HtmlDocument. load then
 * builds a view tree from the body through the VIEW_CLASSES table and runs every script element
 * through a JScript made for the page. paint, onTouch and the lookup methods all work over
 * intIdMap_, which holds the views in the order they were built. Links turn into events for the
 * event manager, and all pages of an app share a static key-value cache through set and get.
 */
package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.Option;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.ScrollView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.mam.html5.MamHtml5NativeView;
import com.welmerex.gaea.client.html.view.indexbar.IndexbarView;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuView;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A page of an app: its document, the views of its body and its script. A page is made from
 * its file's text, put into a window, then loaded: its views are made and its scripts run.
 */
public class HtmlPage {

	/**
	 * The page tags that have a view, and their view classes; each view class has a public
	 * constructor (Element). A later control adds one line.
	 */
	public static final HashMap<String, Class<? extends View>> VIEW_CLASSES = new HashMap<String, Class<? extends View>>();
	static {
		// Tags must equal Element.name_ exactly. An element whose tag is missing gets no view, but
		// its children are still visited.
		VIEW_CLASSES.put("body", BodyView.class);
		VIEW_CLASSES.put("div", BlockView.class);
		VIEW_CLASSES.put("scroll", ScrollView.class);
		VIEW_CLASSES.put("page", PageView.class);
		VIEW_CLASSES.put("webview", ExmobiWebView.class);
		VIEW_CLASSES.put("html5title", MamHtml5NativeView.class);
		VIEW_CLASSES.put("contextmenu", ContextMenuView.class);
		VIEW_CLASSES.put("option", Option.class);
		VIEW_CLASSES.put("component", NativeComponentView.class);
		VIEW_CLASSES.put("tabbarmenu", TabbarmenuView.class);
		VIEW_CLASSES.put("indexbar", IndexbarView.class);
		VIEW_CLASSES.put("gps", GpsView.class);
		VIEW_CLASSES.put("album", com.welmerex.gaea.client.html.view.AlbumView.class);
		VIEW_CLASSES.put("photoupload", com.welmerex.gaea.client.html.view.PhotoUpLoadView.class);
		VIEW_CLASSES.put("video", com.welmerex.shortvideo.VideoPlayView.class);
		VIEW_CLASSES.put("filepreview", com.welmerex.gaea.client.html.view.FilePreview.class);
		VIEW_CLASSES.put("photopreview", com.welmerex.gaea.client.html.view.imgpreview.PhotoPreview.class);
		VIEW_CLASSES.put("handwriting", com.welmerex.gaea.client.html.view.HandWritingView.class);
		VIEW_CLASSES.put("signature", com.welmerex.gaea.client.html.view.SignatureView.class);
		VIEW_CLASSES.put("record", com.welmerex.gaea.client.html.view.RecordView.class);
		VIEW_CLASSES.put("fileselect", com.welmerex.gaea.client.html.view.FileSelectView.class);
	}

	/**
	 * Raised once per page when each uniqueIdentifier_ is made, so the first page gets "1"; it is
	 * not synchronized.
	 */
	private static int lastUID_;
	/**
	 * The cache of each app (set/get): texts and text arrays by key.
	 */
	private static final HashMap<String, HashMap<String, Object>> caches_ = new HashMap<String, HashMap<String, Object>>();

	public String appid_;
	public String pageLocation_;
	public String pushidentifier_ = "";
	public String channelid_ = "";
	public String groupName = "";
	public String orientation_ = "";
	/**
	 * The body's onpush script, run when a push message arrives for the page.
	 */
	public String onpush = "";
	public String charset_ = "UTF-8";
	/**
	 * The page's number, unique in the process.
	 */
	public final String uniqueIdentifier_ = String.valueOf(++lastUID_);
	/**
	 * Set by Window.addPage, and copied by HtmlGroup onto the pages of a group.
	 */
	public Window pWindow_;
	public JScript js_;
	public Context context_;
	/**
	 * Stays null unless the page's context is an Activity.
	 */
	public Intent intent_;
	public HtmlDocument document_;
	/**
	 * The views of the page by their viewId, in document order.
	 */
	public LinkedHashMap<Integer, View> intIdMap_ = new LinkedHashMap<Integer, View>();
	/**
	 * The view that takes the BACK key before the page closes.
	 */
	public View bindBackKeyView_;
	public View clickModule_;
	public HtmlPage leftPage_;
	public HtmlPage rightPage_;
	public HtmlPage mainPage_;
	public boolean hasWebview;
	public boolean hasExmobiWebview;
	public boolean isPageactive;
	public boolean softInputShow;
	public boolean isTopbgPage;
	public boolean isPopPage_;
	public boolean isbridge;
	/**
	 * True while a dialog of the client shows over the page.
	 */
	public boolean hasDialog_;
	/**
	 * The first BodyView built; paint and release work through it, and a page without one paints
	 * nothing.
	 */
	private BodyView body_;
	/**
	 * Holds the last rectangle the page was painted in; a width of 0 means the page has not been
	 * painted yet.
	 */
	private final Rect_ bodyRect_ = new Rect_();
	private Bitmap catchBitmap_;
	private Canvas catchCanvas_;

	public HtmlPage(String appid, String xhtml, String pageLocation, Context context) {
		appid_ = appid;
		pageLocation_ = pageLocation;
		context_ = context;
		if (context instanceof Activity) {
			intent_ = ((Activity) context).getIntent();
		}
		document_ = new HtmlDocument(this);
		// A failed parse is only logged. The page is still made, and load then finds no body and
		// builds no views.
		if (!document_.loadXHtml(xhtml)) {
			Log.e("HtmlPage", "not a page: " + pageLocation);
		}
	}

	/**
	 * Makes the views of the body and runs the page's scripts in document order.
	 */
	public void load() {
		Element body = document_.findElement("body");
		if (body != null) {
			// Attribute 900 of the body; when it is missing, onpush keeps its current value.
			onpush = body.attributes_.getAttribute_Str(900, onpush);
			// Views are built before any script runs, so scripts can reach the views.
			buildViews(body, null);
		}
		js_ = new JScript(this);
		runScripts(document_.root_);
	}

	private void buildViews(Element e, View parent) {
		Class<? extends View> c = VIEW_CLASSES.get(e.name_);
		if (c != null) {
			try {
				// Each view class needs a public constructor taking an Element; the new view joins
				// its parent before it is put in intIdMap_ under its viewId.
				View view = c.getConstructor(Element.class).newInstance(e);
				view.setParent(parent, context_);
				intIdMap_.put(view.viewId, view);
				if (body_ == null && view instanceof BodyView) {
					body_ = (BodyView) view;
				}
				// Children attach to this view. Under a tag that has no view, parent stays the
				// nearest enclosing view.
				parent = view;
			} catch (Exception ex) {
				Log.e("HtmlPage", "no view for <" + e.name_ + ">: " + ex);
				// On failure the method returns without visiting the children, so the whole
				// subtree gets no views.
				return;
			}
		}
		for (int i = 0; i < e.getElementCount(); i++) {
			buildViews(e.getElement(i), parent);
		}
	}

	private void runScripts(Element e) {
		if (e == null) {
			return;
		}
		if (e.name_.equals("script")) {
			// Scripts run depth first in document order, including those outside the body, each
			// with pageLocation_ as its location.
			js_.runScript(e.getText(), pageLocation_);
		}
		for (int i = 0; i < e.getElementCount(); i++) {
			runScripts(e.getElement(i));
		}
	}

	/**
	 * Paints the body into the rectangle.
	 */
	public void paint(Graphic g, Rect_ rect) {
		// The rectangle is recorded even when there is no body, so getBodyRect still reports it.
		bodyRect_.copy(rect);
		if (body_ != null) {
			body_.paint(g, rect, context_, new EventObj.DrawViewEvent());
		}
	}

	/**
	 * @return the rectangle that the body was last painted in, else the screen's
	 */
	public Rect_ getBodyRect() {
		if (bodyRect_.width_ == 0) {
			// Before the first paint, the full screen stands in.
			return new Rect_(0, 0, Utils.getScreenWidth(), Utils.getScreenHeight());
		}
		return bodyRect_;
	}

	public Context getContext() {
		return context_;
	}

	/**
	 * @return the screen of the page activity, or null when the page shows in none
	 */
	public ScreenView getScreenView() {
		// Null unless the page's context is the page activity, which WinManagerModule gives to
		// pages whenever it exists.
		return context_ instanceof GaeaAndroid ? ((GaeaAndroid) context_).getScreenView() : null;
	}

	/**
	 * @return the view that the page paints on (its ScreenView), or null
	 */
	public android.view.View getRootView() {
		return getScreenView();
	}

	public JScript getJS() {
		return js_;
	}

	public boolean isHasDialogShow() {
		return hasDialog_;
	}

	/**
	 * @return the view with this id, or null
	 */
	public View getElementById(String id) {
		for (View view : intIdMap_.values()) {
			// A linear scan in document order, so the first view with the id wins.
			if (view.id_.equals(id)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * @return the views of the tag, in document order
	 */
	public ArrayList<View> getElmentsByTagName(String tag) {
		ArrayList<View> views = new ArrayList<View>();
		for (View view : intIdMap_.values()) {
			// Matches the element's tag exactly, case included.
			if (view.pElement_.name_.equals(tag)) {
				views.add(view);
			}
		}
		return views;
	}

	/**
	 * @return the page's picture of its native views, made in the rectangle's size on first use,
	 *         which stands in for them while they are hidden
	 */
	public Bitmap getHtmlCatchBitmap(Rect_ rect) {
		// The picture is made once, with the first usable rectangle, and later calls return it
		// whatever rectangle they pass. With a null or empty rectangle before that, the result is
		// null.
		if (catchBitmap_ == null && rect != null && rect.width_ > 0 && rect.height_ > 0) {
			catchBitmap_ = Bitmap.createBitmap(rect.width_, rect.height_, Bitmap.Config.ARGB_8888);
			catchCanvas_ = new Canvas(catchBitmap_);
		}
		return catchBitmap_;
	}

	/**
	 * @return the canvas that draws into the picture of getHtmlCatchBitmap, or null before it
	 */
	public Canvas getHtmlCatchCanvas(Rect_ rect) {
		getHtmlCatchBitmap(rect);
		return catchCanvas_;
	}

	/**
	 * Closes the page.
	 */
	public void closeWindow(Context context, boolean isAnimation) {
		((WinManagerModule) EventManager.getInstance().getModule(0)).closePage(this, context);
	}

	/**
	 * Opens a link of the page: "script:..." goes to module 2, "javascript:..." runs in the
	 * page's script, a page file opens on top of the page's window.
	 *
	 * @return false when there is nothing to open
	 */
	public boolean handleLinkOpen(AttributeLink link, View view, boolean isSelf, Context context) {
		// A null url is treated as "", which falls through to the file path below.
		String url = link.url_ == null ? "" : link.url_;
		if (url.startsWith("script:")) {
			ExecuteScriptEvent script = new ExecuteScriptEvent();
			script.script_ = url;
			// The whole url, "script:" prefix included, goes to module 2.
			EventManager.getInstance().sendEvent(2, script, context);
			return true;
		}
		if (url.startsWith("javascript:")) {
			// Only the text after "javascript:" is handed to the page's script.
			js_.callJSFunction(url.substring("javascript:".length()));
			return true;
		}
		// A non-empty appid on the link names the app whose file opens; otherwise the page's own
		// app is used.
		String appid = link.appid_ != null && link.appid_.length() > 0 ? link.appid_ : appid_;
		String path = Utils.getUrlPath(appid, url, pageLocation_, pushidentifier_, pWindow_);
		String xhtml = FileUtils.readFile(path, context);
		// An unreadable file sends no event.
		if (xhtml == null) {
			return false;
		}
		OpenPageEvent open = new OpenPageEvent();
		open.appId_ = appid;
		open.xhtml_ = xhtml;
		open.pageLocation_ = path;
		// Example: target "_blank" with another app opens a new window, while "_blank" with the
		// same app stacks the page on the current window. With no window open, WinManagerModule
		// starts one anyway.
		open.isNewWindow_ = "_blank".equals(link.target_) && !appid.equals(appid_);
		EventManager.getInstance().sendEvent(0, open, context);
		return true;
	}

	/**
	 * Releases the page's script objects and views when it closes.
	 */
	public void release() {
		// js_ and body_ are null when load never ran.
		if (js_ != null) {
			js_.release();
		}
		if (body_ != null) {
			body_.dispose();
		}
	}

	// ---- the app's cache ----

	private HashMap<String, Object> cache() {
		// One cache per appid_, shared by every page of that app and kept for the process, so
		// pages of an app see each other's values.
		HashMap<String, Object> cache = caches_.get(appid_);
		if (cache == null) {
			cache = new HashMap<String, Object>();
			caches_.put(appid_, cache);
		}
		return cache;
	}

	public boolean set(String key, String value) {
		if (key == null) {
			return false;
		}
		// A text replaces whatever the key held, an array included.
		cache().put(key, value);
		return true;
	}

	public boolean setArray(String key, String[] value) {
		if (key == null || value == null) {
			return false;
		}
		// The clone keeps later changes to the caller's array out of the cache.
		cache().put(key, value.clone());
		return true;
	}

	/**
	 * @return the text kept under the key, or null
	 */
	public String get(String key) {
		Object value = cache().get(key);
		// Each getter returns only its own kind, so get gives null for a key that holds an array.
		return value instanceof String ? (String) value : null;
	}

	/**
	 * @return the array kept under the key as JSON text, or null
	 */
	public String getArray(String key) {
		Object value = cache().get(key);
		// Example: a stored {"a", "b"} is returned as the text ["a","b"].
		return value instanceof String[] ? new JSONArray(Arrays.asList((String[]) value)).toString() : null;
	}

	public boolean remove(String key) {
		// Removes the entry only when it holds a text; an array under the key stays, and the
		// result is false.
		return cache().get(key) instanceof String && cache().remove(key) != null;
	}

	public boolean removeArray(String key) {
		// Removes the entry only when it holds an array; a text under the key stays.
		return cache().get(key) instanceof String[] && cache().remove(key) != null;
	}

	/**
	 * @return the uniqueIdentifier_ of the page that shows, "" when none does
	 */
	public static String getHtmlPageUID() {
		HtmlPage page = Utils.getPageButAlertPage();
		return page == null ? "" : page.uniqueIdentifier_;
	}

	// ---- native views and taps ----

	/**
	 * The web view that showed last on the page.
	 */
	public ExmobiWebView currentShowWebview;
	/**
	 * The context menu that shows over the page, null while none does.
	 */
	public ContextMenuView currentShowContextMenu;

	/**
	 * Offers a tap to the views under it, the last in document order first, until one takes it.
	 *
	 * @return true when a view took it
	 */
	public boolean onTouch(int x, int y) {
		// Works on a copy so that a handler changing intIdMap_ cannot disturb the loop.
		ArrayList<View> views = new ArrayList<View>(intIdMap_.values());
		for (int i = views.size() - 1; i >= 0; i--) {
			Rect_ r = views.get(i).viewRc;
			// The hit test is half-open and skips views without viewRc. Example: for r at 10,10 of
			// size 100x50, a tap at (109, 59) hits and a tap at (110, 59) misses.
			if (r != null && x >= r.x_ && x < r.x_ + r.width_ && y >= r.y_ && y < r.y_ + r.height_
					&& views.get(i).handleEvent(new EventObj.TouchEvent(x, y))) {
				return true;
			}
		}
		return false;
	}
}
