/*
 * Adapts one AppManager list to a list view by its type number, reading count and rows from
 * AppManager on each call rather than keeping a copy. Layouts and view ids are found by name
 * through Utils.getResourcesIdentifier. Observers that the list view registers are also registered
 * with AppManager, so each rebuild of the app lists redraws the list.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * A vertical list of the apps of one AppManager type: icon, name and version per row.
 */
public class DeskTopAppListView extends BaseAdapter {
	protected Context mContext;
	/**
	 * The AppManager type, 1 to 4; another number shows an empty list.
	 */
	protected int type_;

	public DeskTopAppListView(Context context, int type) {
		mContext = context;
		type_ = type;
	}

	@Override
	public int getCount() {
		return AppManager.getInstance().size(type_);
	}

	@Override
	public Object getItem(int position) {
		return AppManager.getInstance().get(position, type_);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Subclasses can pass another layout name to bindView; it needs the icon and name views,
		// while the version view is optional.
		return bindView(position, convertView, parent, "R.layout.exmobi_desktop_app_list_item");
	}

	/**
	 * Inflates the layout when no view is offered, and shows the app's icon (or the default
	 * icon), name and version in it.
	 */
	protected View bindView(int position, View convertView, ViewGroup parent, String layout) {
		// A recycled row is reused as it is; only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					Utils.getResourcesIdentifier(mContext, layout), parent, false);
		}
		AppDataInfo app = (AppDataInfo) getItem(position);
		Drawable icon = FileUtils.getDrawable(app.icon_, mContext);
		ImageView image = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(
				mContext, "R.id.exmobi_desktop_app_icon"));
		if (icon != null) {
			image.setImageDrawable(icon);
		} else {
			// When getDrawable returns null for the app's icon the default drawable is shown.
			image.setImageResource(Utils.getResourcesIdentifier(mContext,
					"R.drawable.exmobi_desktop_app_icon"));
		}
		((TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.exmobi_desktop_app_name"))).setText(app.name_);
		TextView version = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(
				mContext, "R.id.exmobi_desktop_app_version"));
		if (version != null) {
			// An app without a local version, such as a server app that is not installed, shows
			// the server's version.
			version.setText(app.version_.length() > 0 ? app.version_ : app.serversion_);
		}
		return convertView;
	}

	/**
	 * The list that shows this adapter hears of each change of AppManager's apps.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		// The same observer is kept by the adapter and by AppManager, so it hears the adapter's
		// own notifications and each rebuild of the app lists.
		AppManager.getInstance().addObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		// It must leave AppManager too, else AppManager keeps notifying a list that has gone.
		AppManager.getInstance().removeObserver(observer);
	}
}
