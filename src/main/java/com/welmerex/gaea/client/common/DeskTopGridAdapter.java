package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * The desktop's app cells, one app each; a tap on a cell opens its app.
 */
public class DeskTopGridAdapter extends DeskTopAppListView {

	public DeskTopGridAdapter(Context context, int type) {
		super(context, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = bindView(position, convertView, parent, "R.layout.exmobi_desktop_grid_item");
		final AppDataInfo app = (AppDataInfo) getItem(position);
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.openApp(app.appid_, mContext, false);
			}
		});
		return cell;
	}
}
