/*
 * Builds a plain list dialog from an array of strings, one simple_list_item_1 row per string. The
 * listener is optional and may be set after construction.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog of a list of items: a tap on an item closes the dialog and tells the listener its place.
 */
public class ECListDialog extends Dialog {

	public interface OnDialogItemClickListener {
		void onDialogItemClick(Dialog dialog, int position);
	}

	private OnDialogItemClickListener listener_;

	public ECListDialog(Context context, String[] items) {
		super(context);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// The dialog is dismissed before the listener runs; position indexes the items
				// array given to the constructor.
				dismiss();
				if (listener_ != null) {
					listener_.onDialogItemClick(ECListDialog.this, position);
				}
			}
		});
		setContentView(list);
	}

	public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
		listener_ = listener;
	}
}
