/*
 * Fills the desktop grid with one cell per app, using the parent's shared bindView with the grid
 * cell's layout name given as text.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The desktop's app cells, one app each; the desktop opens the app of a tapped cell.
 */
public class DeskTopGridAdapter extends DeskTopAppListView {

	public DeskTopGridAdapter(Context context, int type) {
		super(context, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView, parent, "R.layout.exmobi_desktop_grid_item");
	}
}
