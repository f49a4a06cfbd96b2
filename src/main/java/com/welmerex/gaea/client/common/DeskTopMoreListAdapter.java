/*
 * Supplies a fixed seven-row menu to a list view. The constructor builds every row once through
 * getData, and getView binds them. Each row is a map with the keys icon, tipImg and textInfo,
 * whose values are resource ids looked up by name through Utils.getResourcesIdentifier. getView
 * reuses row views through a ViewHolder kept as the view's tag, so the three child views are
 * looked up only when a row is first inflated.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeskTopMoreListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Public, and read on every getCount, getItem and getView call. Each map must hold Integer
	 * values under all three keys, because getView casts them without checks.
	 */
	public List<Map<String, Object>> list;

	private static class ViewHolder {
		ImageView deskTopMoreListItemIcon;
		ImageView deskTopMoreListItemTip;
		TextView deskTopMoreListItemText;
	}

	public DeskTopMoreListAdapter(Context c) {
		mContext = c;
		// Resource ids are resolved here, once. mContext must be set first because getData reads
		// it.
		list = getData();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows never move, so the position itself serves as a stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// children are cached in a holder; otherwise the holder comes back from the tag set below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Utils.getResourcesIdentifier(
						mContext,"R.layout.exmobi_desktop_more_list_item")		, null);
			holder = new ViewHolder();
			holder.deskTopMoreListItemIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(
								mContext,
								"R.id.exmobi_desktop_more_list_item_icon"));
			holder.deskTopMoreListItemTip = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(
								mContext,
								"R.id.exmobi_desktop_more_list_tip"));
			holder.deskTopMoreListItemText = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(
							mContext,
							"R.id.exmobi_desktop_more_list_item_text"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Unboxing a missing key throws, so every row map needs icon, tipImg and textInfo.
		holder.deskTopMoreListItemIcon.setBackgroundResource((Integer) list
				.get(position).get("icon"));
		// A tipImg of 0 passed to setBackgroundResource clears the background, which is how the
		// last two rows show no arrow.
		holder.deskTopMoreListItemTip.setBackgroundResource((Integer) list
				.get(position).get("tipImg"));
		// textInfo is a string resource id, so setText(int) loads the text from resources rather
		// than showing the number.
		holder.deskTopMoreListItemText.setText((Integer) list.get(position)
				.get("textInfo"));

		return convertView;
	}

	/**
	 * Row order here is display order: download, push, setting, register, about, back home, exit.
	 * Inserting a row shifts the position, and so the id, of every later row.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("icon", Utils.getResourcesIdentifier(
				mContext,
				"R.drawable.exmobi_icon_download"));
		map.put("textInfo", Utils.getResourcesIdentifier(
				mContext,
				"R.string.exmobi_desktop_more_list_download"));
		map.put("tipImg", Utils.getResourcesIdentifier(
				mContext,
				"R.drawable.exmobi_icon_arrow"));
		list.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_push"));
		map1.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_push"));
		map1.put("tipImg", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_arrow"));
		list.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_set"));
		map2.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_setting"));
		map2.put("tipImg", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_arrow"));
		list.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_grid_user"));
		map3.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_register"));
		map3.put("tipImg", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_arrow"));
		list.add(map3);
		
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_help"));
		map4.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_about"));
		map4.put("tipImg", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_arrow"));
		list.add(map4);
		
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_home"));
		map5.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_back_home"));
		// 0 means no arrow image for this row; see getView.
		map5.put("tipImg", 0);
		list.add(map5);

		Map<String, Object> map6 = new HashMap<String, Object>();
		map6.put("icon", Utils.getResourcesIdentifier(
						mContext,
						"R.drawable.exmobi_icon_exit"));
		map6.put("textInfo", Utils.getResourcesIdentifier(
						mContext,
						"R.string.exmobi_desktop_more_list_exit"));
		map6.put("tipImg", 0);
		list.add(map6);

		return list;
	}
	
}
