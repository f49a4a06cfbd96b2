/*
 * Owns the menu model that the more popup shows: menus_ keeps every item in order and hiddenMenus_
 * holds the ids to leave out. getMenuCount and getItem read the two together, so hiding never
 * removes an item. The hide, show, add and delete methods each take JSON text and then tell an
 * existing popup to refresh. The popup is made on first use and keeps the web view it was given
 * then.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The HTML5 title bar, MamHtml5NativeView's view: back (the web view's history, else the page
 * closes), close, the web page's title and the "more" menu (MorePopWindow: refresh, home, close,
 * share, copyUrl, open). Its settings are the title element's attributes bridge, supportzoom,
 * showprogress, showerrorpage and hometype; extras of those names in the page activity's intent
 * replace them.
 */
public class MamHtml5MainRelayout extends RelativeLayout implements View.OnClickListener {
	public boolean isBridge;
	public boolean isSupportZoom;
	public boolean showprogress = true;
	public boolean showerrorpage;
	public int hometype;
	public MamHtml5NativeView nativeView_;
	private final TextView title_;
	private final View back_;
	private final View close_;
	private final View more_;
	private MorePopWindow morePopWindow_;
	private final ArrayList<PopListAdapter.Menu> menus_ = new ArrayList<PopListAdapter.Menu>();
	private final HashSet<String> hiddenMenus_ = new HashSet<String>();

	public MamHtml5MainRelayout(Context context, MamHtml5NativeView nativeView) {
		super(context);
		nativeView_ = nativeView;
		inflate(context, Utils.getResourcesIdentifier(context, "R.layout.exmobi_mam_html5_titlebar"), this);
		title_ = (TextView) findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_titlebar_title"));
		back_ = findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_titlebar_back"));
		close_ = findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_titlebar_close"));
		more_ = findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_titlebar_more"));
		back_.setOnClickListener(this);
		close_.setOnClickListener(this);
		more_.setOnClickListener(this);
		// The six built-in items. Their text comes from resources named after the id in lower
		// case, so copyUrl reads exmobi_mam_html5_menu_copyurl.
		for (String id : new String[] { "refresh", "home", "close", "share", "copyUrl", "open" }) {
			menus_.add(menu(id, ResMng.getResString("exmobi_mam_html5_menu_" + id.toLowerCase(), context)));
		}
	}

	private static PopListAdapter.Menu menu(String id, String text) {
		PopListAdapter.Menu menu = new PopListAdapter.Menu();
		menu.menuId = id;
		menu.menuText = text;
		menu.textColor = Color.rgb(0x33, 0x33, 0x33);
		menu.lineColor = Color.rgb(0xdd, 0xdd, 0xdd);
		menu.menuBgColor = Color.WHITE;
		menu.menuBgClickColor = Color.rgb(0xbb, 0xde, 0xfb);
		return menu;
	}

	/**
	 * Takes the settings from the title element and the intent.
	 */
	public void onCreate(Intent intent) {
		// Each intent extra wins over the title attribute; a null intent counts as one with no
		// extras.
		AttributeSet a = nativeView_.getAttributes();
		Intent in = intent != null ? intent : new Intent();
		isBridge = in.getBooleanExtra("bridge", a.getAttribute_Bool(2010, false));
		isSupportZoom = in.getBooleanExtra("supportzoom", a.getAttribute_Bool(734, false));
		showprogress = in.getBooleanExtra("showprogress", a.getAttribute_Bool(817, true));
		showerrorpage = in.getBooleanExtra("showerrorpage", a.getAttribute_Bool(848, false));
		// An attribute that does not parse as a number gives 0.
		hometype = in.getIntExtra("hometype", Utils.parseToInt(a.getAttribute_Str(2011, ""), 0));
		title_.setText(a.getAttribute_Str(382, ""));
	}

	@Override
	public void onClick(View v) {
		WebView web = nativeView_.getHtml5WebView();
		// Back first steps back through the web history; only when none is left does it close the
		// page, as close does.
		if (v == back_ && web != null && web.canGoBack()) {
			web.goBack();
		} else if (v == back_ || v == close_) {
			closePage();
		} else if (v == more_) {
			morePopWindow().showPopupWindow(this);
		}
	}

	private MorePopWindow morePopWindow() {
		if (morePopWindow_ == null) {
			// getContext() must be an Activity here. The web view is read now, so the popup keeps
			// the one present at first use.
			morePopWindow_ = new MorePopWindow((Activity) getContext(), nativeView_.getHtml5WebView(), title_, this);
		}
		return morePopWindow_;
	}

	/**
	 * Closes the page of the title bar.
	 */
	public void closePage() {
		nativeView_.getPage().closeWindow(getContext(), true);
	}

	public void hideMenu() {
		more_.setVisibility(View.GONE);
	}

	public void showMenu() {
		more_.setVisibility(View.VISIBLE);
	}

	public void showBack() {
		back_.setVisibility(View.VISIBLE);
	}

	public void hideBack() {
		back_.setVisibility(View.GONE);
	}

	public void showClose() {
		close_.setVisibility(View.VISIBLE);
	}

	public void hideClose() {
		close_.setVisibility(View.GONE);
	}

	/**
	 * @param json a JSON array of menu ids, such as ["share","open"]
	 */
	public void hideMenuItems(String json) {
		// Ids are hidden even when no item has them yet, so an item added later with such an id
		// stays hidden.
		hiddenMenus_.addAll(ids(json));
		menusChanged();
	}

	/**
	 * @param json a JSON array of menu ids
	 */
	public void showMenuItems(String json) {
		hiddenMenus_.removeAll(ids(json));
		menusChanged();
	}

	/**
	 * @param json a JSON object: menuId, menuText and callFunction of the new last item
	 */
	public void addMenuItem(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// menuId is required: without it getString throws, the error is logged and nothing is
			// added. menuText and callFunction default to "".
			PopListAdapter.Menu menu = menu(o.getString("menuId"), o.optString("menuText"));
			menu.callFunction = o.optString("callFunction");
			menus_.add(menu);
			menusChanged();
		} catch (Exception e) {
			com.welmerex.gaea.client.util.Log.e("MamHtml5MainRelayout", "addMenuItem " + json + ": " + e);
		}
	}

	/**
	 * @param json a JSON array of the ids of the menus to take away
	 */
	public void deleteMenuItem(String json) {
		ArrayList<String> ids = ids(json);
		// Runs backwards, so a removal does not shift the items not yet visited; every item with a
		// listed id is removed, duplicates included.
		for (int i = menus_.size() - 1; i >= 0; i--) {
			if (ids.contains(menus_.get(i).menuId)) {
				menus_.remove(i);
			}
		}
		menusChanged();
	}

	private static ArrayList<String> ids(String json) {
		ArrayList<String> ids = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				ids.add(array.getString(i));
			}
		} catch (Exception e) {
			// On bad JSON only the ids read before the failure are kept, often none, so the change
			// does nothing.
			com.welmerex.gaea.client.util.Log.e("MamHtml5MainRelayout", "not a JSON array of menu ids: " + json);
		}
		return ids;
	}

	private void menusChanged() {
		// Only an existing popup is told; none is made for this.
		if (morePopWindow_ != null) {
			morePopWindow_.notifyDataSetChanged();
		}
	}

	/**
	 * @return the number of the menus that show
	 */
	public int getMenuCount() {
		int count = 0;
		for (PopListAdapter.Menu menu : menus_) {
			count += hiddenMenus_.contains(menu.menuId) ? 0 : 1;
		}
		return count;
	}

	/**
	 * @return the menu that shows at the place
	 */
	public PopListAdapter.Menu getItem(int position) {
		for (PopListAdapter.Menu menu : menus_) {
			// Counts down only over shown items. With share hidden, position 3 passes refresh,
			// home and close, skips share, and returns copyUrl; past the last shown item the
			// method returns null.
			if (!hiddenMenus_.contains(menu.menuId) && position-- == 0) {
				return menu;
			}
		}
		return null;
	}

	/**
	 * Shows the web page's title.
	 */
	public void setTitleText(String title, WebView webView) {
		// A null or empty title leaves the shown text unchanged.
		if (title != null && title.length() > 0) {
			title_.setText(title);
		}
	}

	/**
	 * Shows what went wrong in place of the title.
	 */
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		title_.setText(description);
	}

	public void onPageFinished(WebView webView, String url) {
		// Takes the loaded page's title; an empty one keeps the text already shown, such as an
		// error description.
		setTitleText(webView.getTitle(), webView);
	}

	public void showShareMenu() {
		morePopWindow().showPopWindow(this);
	}
}
