/*
 * Wraps a fixed list of prebuilt grids. The pager adds and removes those same grid objects instead
 * of creating views. Each grid also serves as its own page key, which isViewFromObject compares by
 * identity.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The pages of the middle button's popup: one grid each.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private final ArrayList<GridView> array;

	public MyViewPagerAdapter(Context context, ArrayList<GridView> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(array.get(position));
		return array.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the grid at this position, which is the same object that instantiateItem
		// returned.
		container.removeView(array.get(position));
	}
}
