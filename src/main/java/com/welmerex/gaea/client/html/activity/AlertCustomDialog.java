/*
 * Builds the alert from a layout that is looked up by name at runtime, so every view and drawable
 * is found through Utils.getResourcesIdentifier rather than through R fields. The constructor only
 * stores the values, and onCreate fills the views when the dialog is first shown. The type decides
 * both the icon and the Cancel button: ALERT_INFO gets the info icon and no Cancel, and every
 * other type gets the ask icon and a visible Cancel.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/**
 * The client's own dialog: an icon, a title, a message, OK and, when it asks, Cancel. OK runs the
 * listener that is set when it is pressed, then closes the dialog.
 */
public class AlertCustomDialog extends Dialog {
	private final UIbase.AlertType type_;
	private final String message_;
	private final String title_;
	/**
	 * The app that the dialog belongs to, "" for the client's own.
	 */
	public final String appid_;
	private View.OnClickListener okListener_;

	public AlertCustomDialog(Context context, UIbase.AlertType type, String message,
			String title, String appid) {
		super(context);
		type_ = type;
		message_ = message;
		title_ = title;
		appid_ = appid;
	}

	/**
	 * This may be called before or after show, because the OK handler reads the field only when OK
	 * is pressed. With a null listener, OK just closes the dialog.
	 */
	public void setOkClickListener(View.OnClickListener listener) {
		okListener_ = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because a window feature can't be requested once
		// content is set. The layout has its own title view, which title_ fills.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context c = getContext();
		setContentView(Utils.getResourcesIdentifier(c, "R.layout.exmobi_alert_custom_dialog"));
		((ImageView) findViewById(Utils.getResourcesIdentifier(c, "R.id.exmobi_alert_icon")))
				.setImageResource(Utils.getResourcesIdentifier(c,
						type_ == UIbase.AlertType.ALERT_INFO ? "R.drawable.exmobi_alert_info"
								: "R.drawable.exmobi_alert_ask"));
		((TextView) findViewById(Utils.getResourcesIdentifier(c, "R.id.exmobi_alert_title")))
				.setText(title_);
		((TextView) findViewById(Utils.getResourcesIdentifier(c, "R.id.exmobi_alert_message")))
				.setText(message_);
		findViewById(Utils.getResourcesIdentifier(c, "R.id.exmobi_alert_ok"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the listener runs, so a listener that
						// opens another dialog does so after this one is gone.
						dismiss();
						if (okListener_ != null) {
							okListener_.onClick(v);
						}
					}
				});
		Button cancel = (Button) findViewById(Utils.getResourcesIdentifier(c,
				"R.id.exmobi_alert_cancel"));
		cancel.setVisibility(type_ == UIbase.AlertType.ALERT_INFO ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; it runs no listener.
				dismiss();
			}
		});
	}
}
