/*
 * Keeps static client-wide state: the context of the screen in front, the open activities in the
 * order they were added, and the one GaeaAndroid page activity. Screens add themselves when
 * created and leave through removeActivity, so getTopActivity gives the newest still listed. The
 * instance members place a page's web view on its ScreenView, take its picture, and end the client
 * through the event manager.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.event.ShowSysViewEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Rect_;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;

import com.welmerex.gaea.client.html.view.ImageManager;

import java.util.ArrayList;

/**
 * The client's registry: the current foreground context and the activities that the client has
 * open, oldest first.
 */
public class GaeaMain {
	/**
	 * The context of the screen in front; screens set it when they are created and resumed.
	 */
	public static Context context_;

	/**
	 * Oldest first; no activity appears twice.
	 */
	private static final ArrayList<Activity> activities_ = new ArrayList<Activity>();
	private static final GaeaMain instance_ = new GaeaMain();

	/**
	 * @return the one registry, for its instance members
	 */
	public static GaeaMain getInstance() {
		return instance_;
	}

	public static void setContext(Context context) {
		context_ = context;
	}

	public static Context getContext() {
		return context_;
	}

	public static void addActivity(Activity activity) {
		// A duplicate add is ignored, so each activity is listed once.
		if (!activities_.contains(activity)) {
			activities_.add(activity);
		}
	}

	/**
	 * Takes the activity off the list and finishes it; screens close themselves through this.
	 */
	public static void removeActivity(Activity activity) {
		activities_.remove(activity);
		// An activity already finishing, as in its own onDestroy, is only taken off the list; a
		// null one is only removed.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * @return the activity added last, or null when none is open
	 */
	public static Activity getTopActivity() {
		return activities_.isEmpty() ? null : activities_.get(activities_.size() - 1);
	}

	/**
	 * Finishes every activity on the list, newest first, and empties it.
	 */
	public static void finishAllActivities() {
		while (!activities_.isEmpty()) {
			// Each pass removes the newest entry, so the list shrinks and the loop ends.
			removeActivity(activities_.get(activities_.size() - 1));
		}
	}

	// ---- the page activity ----

	private static GaeaAndroid gaeaAndroid_;

	/**
	 * @return the page activity while it is open, else null
	 */
	public static GaeaAndroid getGaeaAndroidActivity() {
		return gaeaAndroid_;
	}

	public static void setGaeaAndroidActivity(GaeaAndroid activity) {
		gaeaAndroid_ = activity;
	}

	// ---- members of the exported engines ----

	/**
	 * Ends the client as "script:exit_" does. The flag is not read: the one caller (the MAM wipe)
	 * passes false, and no caller tells what true would ask for.
	 */
	public void exitExMobi(Context context, boolean flag) {
		ExecuteScriptEvent exit = new ExecuteScriptEvent();
		exit.script_ = "script:exit_";
		// The exit script goes to event module 2 with the given context.
		EventManager.getInstance().sendEvent(2, exit, context);
	}

	// ---- the native views of the pages ----

	/**
	 * Places the event's web view on the page's screen at the event's rectangle and shows it.
	 */
	@SuppressWarnings("deprecation")
	public void showSysView(View view, ShowSysViewEvent event, HtmlPage page) {
		ScreenView screen = page.getScreenView();
		WebView web = event.webviewinfo_ == null ? null : event.webviewinfo_.webView;
		// With no screen or no web view in the event the call does nothing.
		if (screen == null || web == null) {
			return;
		}
		Rect_ r = event.rect_;
		// AbsoluteLayout.LayoutParams takes width, height, x, y in that order, so a rect at (10,
		// 20) of 300 by 200 gives (300, 200, 10, 20).
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(r.width_, r.height_, r.x_, r.y_);
		// A web view held by another parent is removed from it first, since a view can have one
		// parent only; one already on this screen only gets the new rectangle.
		if (web.getParent() != screen) {
			if (web.getParent() != null) {
				((ViewGroup) web.getParent()).removeView(web);
			}
			screen.addView(web, params);
		} else {
			web.setLayoutParams(params);
		}
		// The view is shown in either case, even if it was hidden before.
		web.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Takes the picture of the page's web view that stands in for it while it is hidden (a page
	 * switch, a dialog), once its content has loaded.
	 */
	public void addWebviewScreen(HtmlPage page) {
		// Nothing is taken when the page shows no web view.
		if (page.currentShowWebview != null && page.currentShowWebview.webview != null) {
			page.currentShowWebview.createCache();
		}
	}

	// ---- download, upload and push ----

	/**
	 * The images of pages and skins.
	 */
	public static ImageManager imagemanager_ = ImageManager.getInstance();
}
