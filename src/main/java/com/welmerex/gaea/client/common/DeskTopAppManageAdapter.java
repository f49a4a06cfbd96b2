/*
 * Builds the app-manager rows on top of the parent's rows and gives each row a tap handler. The
 * handler opens the app's detail screen with extras worked out from this list's type and
 * AppManager's lists.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

/**
 * The app-manager drawer's list: type 1 the installed apps, 4 the server's apps that are not
 * installed. A tap on a row opens the app's detail (AppViewActivity; on a pad it slides in on the
 * pad desktop), where it is installed, updated or uninstalled.
 */
public class DeskTopAppManageAdapter extends DeskTopAppListView {

	public DeskTopAppManageAdapter(Context context, int type) {
		super(context, type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds or reuses the row. The listener is set again on every bind, so a
		// recycled row opens the app now at this position.
		View row = super.getView(position, convertView, parent);
		// Final so that the listener keeps the app of this bind, not the app of a later bind of
		// the same row.
		final AppDataInfo app = (AppDataInfo) getItem(position);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Global.isPAD) {
					DeskTopPadActivity.desktopInstance.showAppDetial(detailIntent(app));
				} else {
					mContext.startActivity(detailIntent(app));
				}
			}
		});
		return row;
	}

	/**
	 * The detail's extras: "type" 2 for an app that is not installed, 3 (with "updatetype"
	 * "update" when the server's version is newer, else "sync") for an installed app of which the
	 * server offers another version, else 1; "item" the app's position in that type's list.
	 */
	private Intent detailIntent(AppDataInfo app) {
		AppManager apps = AppManager.getInstance();
		// A type 4 list always gives 2. In any other list, an app that AppManager also finds in
		// list 3 (index not below zero) gives 3, and every other app gives 1.
		int type = type_ == 4 ? 2 : apps.indexOf(app, 3) >= 0 ? 3 : 1;
		Intent intent = new Intent(mContext, AppViewActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("item", apps.indexOf(app, type));
		if (type == 3) {
			intent.putExtra("updatetype",
					Utils.compareVersion(app.serversion_, app.version_) > 0 ? "update" : "sync");
		}
		return intent;
	}
}
