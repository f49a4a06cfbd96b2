/*
 * Hands a fixed list of ready-made image views to a gallery, returning each view itself rather
 * than inflating or recycling rows.
 */
package com.welmerex.gaea.client.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a list of image views, one for each item, each as large as the gallery.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {
	/**
	 * The caller's own list is kept, not a copy, so later changes to it show once the adapter is
	 * told the data changed.
	 */
	private final ArrayList<ImageView> views_;

	public ImageAdapter(ArrayList<ImageView> views) {
		views_ = views;
	}

	@Override
	public int getCount() {
		return views_.size();
	}

	@Override
	public Object getItem(int position) {
		return views_.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, because each position always has its own prepared view.
		ImageView view = views_.get(position);
		// Only views without layout params get the full-size gallery params, so params the caller
		// set are kept.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return view;
	}
}
