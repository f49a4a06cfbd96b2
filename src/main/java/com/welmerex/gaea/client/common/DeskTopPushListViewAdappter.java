/*
 * Holds push messages (DocInfo items) for a list view, starting empty. Callers append with
 * setPushList, insert at the top with refreshPushList(DocInfo), remove one by index, or clear all,
 * and each of these calls notifyDataSetChanged so the list redraws. getView reuses rows through a
 * ViewHolder tag and picks the row icon from the item's docType.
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
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

public class DeskTopPushListViewAdappter extends BaseAdapter {

	private Context mContext;
	/**
	 * Public, so code that changes it directly should then call refreshPushList() to redraw.
	 */
	public ArrayList<DocInfo> mPushList;

	private static class ViewHolder {
		ImageView deskTopAppListItemIcon;
		ImageView deskTopAppListItemTip;
		TextView deskTopAppListItemText;
		TextView deskTopAppListItemConment;
	}


	public DeskTopPushListViewAdappter(Context c) {
		mContext = c;

		mPushList = new ArrayList<DocInfo>();
	}

	@Override
	public int getCount() {
		return mPushList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Fetched before the reuse check; position must lie within mPushList or get throws.
		DocInfo pushListItem = mPushList.get(position);
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Utils.getResourcesIdentifier(
						mContext,"R.layout.exmobi_push_list_item"), null);
			holder = new ViewHolder();
			holder.deskTopAppListItemIcon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(
								mContext,
								"R.id.exmobi_push_list_item_icon"));
			holder.deskTopAppListItemTip = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(
								mContext,
								"R.id.exmobi_push_list_tip"));
			holder.deskTopAppListItemText = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(
							mContext,
							"R.id.exmobi_push_list_item_text_title"));
			holder.deskTopAppListItemConment = (TextView) convertView
					.findViewById(Utils.getResourcesIdentifier(
							mContext,
							"R.id.exmobi_push_list_item_text_revdate"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// docType must be non-null here, since equalsIgnoreCase is called on it. "true" in any
		// case, such as "TRUE", selects the attachment icon, and any other text selects the plain
		// message icon.
		if(pushListItem.docType.equalsIgnoreCase("true")){
			holder.deskTopAppListItemIcon.setBackgroundResource(
					Utils.getResourcesIdentifier(
							mContext,
							"R.drawable.exmobi_syspage_pushmsg_attach"));
		}else{
			holder.deskTopAppListItemIcon.setBackgroundResource(
					Utils.getResourcesIdentifier(
							mContext,
							"R.drawable.exmobi_syspage_pushmsg"));
		}
		
		// Every row gets the same arrow, so it is set on each bind whatever the item.
		holder.deskTopAppListItemTip.setBackgroundResource(
					Utils.getResourcesIdentifier(
							mContext,
							"R.drawable.exmobi_icon_arrow"));
		holder.deskTopAppListItemText.setText(pushListItem.title);
		holder.deskTopAppListItemConment.setText(pushListItem.updated);
		return convertView;
	}

	
	public void setPushList(DocInfo itemInfo) {
		mPushList.add(itemInfo);
		notifyDataSetChanged();
	}
	
	public void refreshPushList(DocInfo itemInfo){
		// Index 0 puts the newest item first: a list [A, B] becomes [C, A, B].
		mPushList.add(0, itemInfo);
		notifyDataSetChanged();
	}
	
	public void removePushListDataByIndex(int index) {
		// Out-of-range indexes, negatives included, are ignored and cause no redraw.
		if (index >= 0 && index < mPushList.size()) {
			mPushList.remove(index);
			notifyDataSetChanged();
		}
	}
	
	public void refreshPushList() {
		// Redraws without changing the data.
		notifyDataSetChanged();
	}
	
	public void clearPushList() {
		mPushList.clear();
		notifyDataSetChanged();
	}
}
