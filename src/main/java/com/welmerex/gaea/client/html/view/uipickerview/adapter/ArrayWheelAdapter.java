/*
 * Serves a WheelView its rows from a fixed array, building a TextView for each row from
 * String.valueOf of the item. The data never changes, so data set observers are ignored.
 */
package com.welmerex.gaea.client.html.view.uipickerview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel's rows from an array: each row a line of centred text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context_;
	private final T[] items_;
	private int textColor_ = 0xff000000;

	public ArrayWheelAdapter(Context context, T[] items) {
		context_ = context;
		items_ = items;
	}

	public void setTextColor(int color) {
		textColor_ = color;
	}

	/**
	 * @return the row whose text is the value, 0 when none is
	 */
	public int getIndex(String value) {
		// Items are compared as text and the first match wins; a null value matches nothing.
		for (int i = 0; items_ != null && i < items_.length; i++) {
			if (String.valueOf(items_[i]).equals(value)) {
				return i;
			}
		}
		// So an unknown start value selects the first row.
		return 0;
	}

	@Override
	public int getItemsCount() {
		return items_ == null ? 0 : items_.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A given TextView is reused. The colour is read when the row is built, so setTextColor
		// shows on rows built after it.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context_);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		text.setTextColor(textColor_);
		text.setMaxLines(1);
		text.setText(String.valueOf(items_[index]));
		return text;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
