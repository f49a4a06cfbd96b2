/*
 * List adapter over a caller-supplied list of Option objects, showing each option's text and
 * selected state in a row inflated from exmobi_viewadapter_layout. add and remove change that
 * shared list directly and do not call notifyDataSetChanged.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmerex.gaea.client.html.view.Option;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class ViewAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Option> optionsList;

	public ViewAdapter(Context context, ArrayList<Option> options) {
		mContext = context;
		optionsList = options;
	}

	public int getCount() {
		// A null list is reported as zero rows.
		if (optionsList != null) {
			return optionsList.size();
		} else {
			return 0;
		}
	}

	public void add(Option option) {
		optionsList.add(option);
	}

	public void remove(Option option) {
		optionsList.remove(option);
	}

	public Object getItem(int position) {
		return optionsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = null;
		// A recycled row is reused as is; its text and selection state are overwritten below for
		// the new position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			newView = inflater
					.inflate(
							Utils.getResourcesIdentifier(mContext,
									"R.layout.exmobi_viewadapter_layout"), null);
		} else {
			newView = convertView;
		}
		Option info = (Option) getItem(position);
		// 显示选项内容
		TextView optionText = (TextView) newView.findViewById(Utils
				.getResourcesIdentifier(mContext,
						"R.id.exmobi_viewadapter_radio"));
		optionText.setText(info.optionText);
		RadioButton radioButton = (RadioButton) newView.findViewById(Utils
				.getResourcesIdentifier(mContext,
						"R.id.exmobi_viewadapter_radio"));
		// 设置radio按钮的状态
		if (info.optionSelected) {
			radioButton.setSelected(true);
		} else {
			radioButton.setSelected(false);
		}
		return newView;
	}

}
