package com.welmerex.gaea.client.common;

import android.content.Context;

/**
 * The app-manager drawer's list: type 1 the installed apps, 4 the server's apps that are not
 * installed.
 */
public class DeskTopAppManageAdapter extends DeskTopAppListView {

	public DeskTopAppManageAdapter(Context context, int type) {
		super(context, type);
	}
}
