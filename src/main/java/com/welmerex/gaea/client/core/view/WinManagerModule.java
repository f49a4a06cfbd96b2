/*
 * Keeps the open windows in a list with the index of the front one, and handles the page and
 * window events sent to module 0. An opened page either goes on top of the active window or starts
 * a new window, which becomes active; popups always go on top of the active window. Closing a page
 * removes and releases it and closes its window once the window is empty; closing the last window
 * ends the page activity through GaeaMain. After each change, showActivePage hands the active
 * window's top page to the activity's screen view. The module also tracks the native views of
 * pages so that they can be hidden and forgotten with their page.
 */
package com.welmerex.gaea.client.core.view;

import android.content.Context;
import android.view.KeyEvent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.CloseApplicationEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

/**
 * Module 0: the windows of the open apps and their pages, shown in the page activity
 * (GaeaAndroid). It opens and closes pages and windows and shows the client's dialogs.
 */
public class WinManagerModule implements EventManager.Module {
	public ArrayList<Window> windows_ = new ArrayList<Window>();
	/**
	 * -1 means no window. closeWindow always resets it to the last window, so the newest remaining
	 * window becomes the active one.
	 */
	public int activeWindowIndex_ = -1;

	/**
	 * @return the window in front, or null when no app is open
	 */
	public Window getActiveWindow() {
		// The bounds check turns an index that no longer fits the list into null rather than an
		// exception.
		return activeWindowIndex_ >= 0 && activeWindowIndex_ < windows_.size()
				? windows_.get(activeWindowIndex_) : null;
	}

	@Override
	public void processEvent(EventObj event, Context context) {
		if (event instanceof OpenPageEvent) {
			OpenPageEvent open = (OpenPageEvent) event;
			Window window = getActiveWindow();
			// A page that arrives while no window is open also starts one, whatever isNewWindow_
			// says.
			if (open.isNewWindow_ || window == null) {
				window = new Window(open.appId_);
				windows_.add(window);
				activeWindowIndex_ = windows_.size() - 1;
			}
			// HtmlGroup.of wraps the page only when its body names side pages. The push id and
			// channel are set before showPage loads the page, so a group's load can copy them onto
			// its pages.
			HtmlPage page = HtmlGroup.of(new HtmlPage(open.appId_, open.xhtml_, open.pageLocation_, pageContext(context)));
			page.pushidentifier_ = open.pushidentifier_;
			page.channelid_ = open.channelid_;
			showPage(window, page);
		} else if (event instanceof PopupPageEvent && getActiveWindow() != null) {
			HtmlPage active = getActiveWindow().getActivePage();
			AlertPage popup = new AlertPage(getActiveWindow().appId_, ((PopupPageEvent) event).xhtml,
					active == null ? "" : active.pageLocation_, pageContext(context));
			popup.clickModule_ = ((PopupPageEvent) event).clickModule_;
			showPage(getActiveWindow(), popup);
		} else if (event instanceof ClosePageEvent) {
			HtmlPage page = ((ClosePageEvent) event).htmlPage_;
			Window window = getActiveWindow();
			// A null page means the active window's top page. With no window at all, closePage
			// gets null and does nothing.
			closePage(page != null ? page : window == null ? null : window.getActivePage(), context);
		} else if (event instanceof CloseApplicationEvent) {
			closeWindow(((CloseApplicationEvent) event).closeAppIndex_);
		} else if (event instanceof AlertShowEvent) {
			showAlert((AlertShowEvent) event, context);
		}
	}

	private static Context pageContext(Context context) {
		GaeaAndroid activity = GaeaMain.getGaeaAndroidActivity();
		// Pages get the page activity as their context whenever it exists; HtmlPage.getScreenView
		// returns a screen only for that case.
		return activity != null ? activity : context;
	}

	private void showPage(Window window, HtmlPage page) {
		// Adding before load matters, because addPage sets the page's window, and HtmlGroup.load
		// copies that window to its pages and uses it to resolve their paths.
		window.addPage(page);
		page.load();
		showActivePage();
	}

	/**
	 * Shows the active page of the active window in the page activity.
	 */
	private void showActivePage() {
		GaeaAndroid activity = GaeaMain.getGaeaAndroidActivity();
		Window window = getActiveWindow();
		if (activity != null) {
			activity.getScreenView().hideWebView(false); // the page that shows places its own again
			activity.getScreenView().setPage(window == null ? null : window.getActivePage());
		}
	}

	/**
	 * Closes the page; the window closes with its last page.
	 */
	public void closePage(HtmlPage page, Context context) {
		for (int i = 0; page != null && i < windows_.size(); i++) {
			Window window = windows_.get(i);
			if (window.getHtmlPages().contains(page)) {
				window.removePage(page);
				// The page is released after it leaves the window, and release also forgets the
				// native views that belong to it.
				release(page);
				if (window.getHtmlPages().isEmpty()) {
					// i is the index of the window that held the page, which need not be the
					// active window.
					closeWindow(i);
				} else {
					showActivePage();
				}
				return;
			}
		}
	}

	/**
	 * Closes the window and its pages; with the last window the page activity ends.
	 */
	public void closeWindow(int index) {
		if (index < 0 || index >= windows_.size()) {
			return;
		}
		for (HtmlPage page : windows_.remove(index).getHtmlPages()) {
			release(page);
		}
		// Whichever window closed, the last remaining one becomes active, or -1 when none remain.
		activeWindowIndex_ = windows_.size() - 1;
		if (windows_.isEmpty() && GaeaMain.getGaeaAndroidActivity() != null) {
			GaeaMain.removeActivity(GaeaMain.getGaeaAndroidActivity());
		} else {
			showActivePage();
		}
	}

	/**
	 * BACK in the page activity: the view that bound the key takes it, else the active page
	 * closes.
	 */
	public void onBackKey(Context context) {
		Window window = getActiveWindow();
		HtmlPage page = window == null ? null : window.getActivePage();
		if (page == null) {
			// With no page, the active window closes; when the index is -1, closeWindow returns at
			// once.
			closeWindow(activeWindowIndex_);
		} else if (page.bindBackKeyView_ == null
				|| !page.bindBackKeyView_.handleBindKeyEvent(KeyEvent.KEYCODE_BACK, context)) {
			// The page closes when no view is bound to BACK or when the bound view returns false
			// for the key.
			closePage(page, context);
		}
	}

	/**
	 * Hides the native views of the other pages while the view's page shows its own.
	 */
	public void setSystemViewHidden(View view) {
		for (ExmobiWebView web : htmlViews_) {
			// Pages are compared by reference. This method only hides views; the views of the
			// given page keep whatever visibility they have.
			if (web.getPage() != view.getPage() && web.webview != null) {
				web.webview.setVisibility(android.view.View.GONE);
			}
		}
		for (NativeComponentView component : nativeViews_) {
			if (component.getPage() != view.getPage() && component.nativeView != null) {
				component.nativeView.setVisibility(android.view.View.GONE);
			}
		}
	}

	private void showAlert(final AlertShowEvent alert, Context context) {
		Window window = getActiveWindow();
		// The dialog belongs to the alert's own page, else to the active window's top page, else
		// to no page.
		final HtmlPage page = alert.page_ != null ? alert.page_ : window == null ? null : window.getActivePage();
		// The page's context is used when there is a page, so the dialog opens in the same context
		// the page shows in.
		final Context c = page != null ? page.getContext() : context;
		AlertCustomDialog dialog = new AlertCustomDialog(c, alert.type_, alert.message_, alert.title_,
				page == null ? "" : page.appid_);
		dialog.setOkClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// Only a non-empty okAction_ is run; it is sent to module 2 as a script event with
				// the dialog's context.
				if (alert.okAction_ != null && alert.okAction_.length() > 0) {
					ExecuteScriptEvent script = new ExecuteScriptEvent();
					script.script_ = alert.okAction_;
					EventManager.getInstance().sendEvent(2, script, c);
				}
			}
		});
		if (page != null) {
			// Set before show and cleared on any dismiss, so isHasDialogShow reports true exactly
			// while this dialog is up.
			page.hasDialog_ = true;
			dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface d) {
					page.hasDialog_ = false;
				}
			});
		}
		dialog.show();
	}

	// ---- the native views of the pages: web views and plug-in components ----

	public ArrayList<ExmobiWebView> htmlViews_ = new ArrayList<ExmobiWebView>();
	public ArrayList<NativeComponentView> nativeViews_ = new ArrayList<NativeComponentView>();

	public void putHtmlView(ExmobiWebView view) {
		// The check keeps each view in the list once, so a single removeHtmlView call drops it.
		if (!htmlViews_.contains(view)) {
			htmlViews_.add(view);
		}
	}

	public void removeHtmlView(ExmobiWebView view) {
		htmlViews_.remove(view);
	}

	/**
	 * @param pageView the page view that holds the view, or null
	 */
	public void putNativeView(NativeComponentView view, PageView pageView) {
		// Like putHtmlView, the check keeps each view in the list once.
		if (!nativeViews_.contains(view)) {
			nativeViews_.add(view);
		}
	}

	public void removeNativeView(NativeComponentView view) {
		nativeViews_.remove(view);
	}

	/**
	 * Releases the closed page and forgets its native views.
	 */
	private void release(HtmlPage page) {
		page.release();
		// The loop walks backwards so that removing an entry never shifts an entry not yet
		// checked. Web views in htmlViews_ are not touched here; they leave only through
		// removeHtmlView.
		for (int i = nativeViews_.size() - 1; i >= 0; i--) {
			if (nativeViews_.get(i).getPage() == page) {
				nativeViews_.remove(i);
			}
		}
	}

	// ---- the about screen ----

	/**
	 * Whether the start-up view that covers the client while it initialises is closed. The client
	 * shows none, so it stays closed.
	 */
	private boolean initializationMapClosed_ = true;

	public boolean isCloseInitializationMap() {
		return initializationMapClosed_;
	}

	public void closeInitializationMap() {
		initializationMapClosed_ = true;
	}
}
