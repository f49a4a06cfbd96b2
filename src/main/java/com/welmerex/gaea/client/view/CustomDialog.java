/*
 * Builds a titleless dialog whose only content is an indeterminate ProgressBar.
 */
package com.welmerex.gaea.client.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The client's busy dialog: a spinning wheel shown while a screen loads.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		// Touches outside don't dismiss it, but the back key still can, since cancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);
	}
}
