/*
 * Each adapter is a window onto the shared cell list, starting at pageIndex × APP_PAGE_SIZE, and
 * positions are offsets into that window. getView inflates the popup item layout by its resource
 * name, then fills in the icon and text and applies the menu's font colour and size.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * One page of the middle button's popup grid: the cells of page pageIndex, at most
 * TabbarmenuLayout.APP_PAGE_SIZE of them.
 */
public class AppAdapter extends BaseAdapter {
	private final Context context_;
	private final ArrayList<TabbarMenuCell> cells_;
	/**
	 * Index in cells_ of this page's first cell.
	 */
	private final int first_;
	private final TabbarmenuView menuView_;

	public AppAdapter(Context context, ArrayList<TabbarMenuCell> cells, int pageIndex, TabbarmenuView menuView) {
		context_ = context;
		cells_ = cells;
		first_ = pageIndex * TabbarmenuLayout.APP_PAGE_SIZE;
		menuView_ = menuView;
	}

	@Override
	public int getCount() {
		// With a page size of 8 and 19 cells, page 2 starts at 16 and shows 3 cells. Page 3 would
		// give −5 and is clamped to 0.
		return Math.max(0, Math.min(TabbarmenuLayout.APP_PAGE_SIZE, cells_.size() - first_));
	}

	@Override
	public Object getItem(int position) {
		return cells_.get(first_ + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the cell's index in the whole list, so ids stay distinct across pages.
		return first_ + position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Recycled views are reused, and their content is reset below.
		if (view == null) {
			view = LayoutInflater.from(context_).inflate(
					Utils.getResourcesIdentifier(context_, "R.layout.exmobi_tabbar_pop_item"), parent, false);
		}
		TabbarMenuCell cell = cells_.get(first_ + position);
		ImageView icon = (ImageView) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.ivAppIcon"));
		TextView name = (TextView) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.tvAppName"));
		icon.setImageDrawable(cell.icon_img);
		name.setText(cell.text);
		name.setTextColor(menuView_.fontColor_);
		// font_ is applied in sp, so the style's font-size scales with the user's text-size
		// setting.
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, menuView_.font_);
		return view;
	}
}
