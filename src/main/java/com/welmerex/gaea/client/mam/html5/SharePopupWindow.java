/*
 * A full-width popup whose content holds a send button and a cancel button; send builds an
 * ACTION_SEND text intent from the title view and the web view and shows a chooser. After
 * onDestroy drops both references, a send shares an empty title and, unless text was given, empty
 * text.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

/**
 * The share sheet of the HTML5 title bar: "share" sends the page's title and url (or the given
 * text) to the app that the user picks; "cancel" closes it.
 */
public class SharePopupWindow extends PopupWindow {
	private Context context_;
	private WebView webView_;
	private final String text_;
	private TextView titleView_;

	/**
	 * @param text the text to share, or "" for the web view's url
	 */
	public SharePopupWindow(Context context, WebView webView, String text, TextView titleView) {
		// The last argument makes the popup focusable, so it takes focus and the back key closes
		// it.
		super(View.inflate(context, Utils.getResourcesIdentifier(context, "R.layout.exmobi_mam_html5_share_popup"), null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		context_ = context;
		webView_ = webView;
		text_ = text == null ? "" : text;
		titleView_ = titleView;
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		getContentView().findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_share_send"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share();
					}
				});
		getContentView().findViewById(Utils.getResourcesIdentifier(context, "R.id.exmobi_mam_html5_share_cancel"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void share() {
		String title = titleView_ == null ? "" : titleView_.getText().toString();
		// Given text wins. Otherwise the url is used, with String.valueOf turning a null url into
		// "null"; with no web view the text is "".
		String text = text_.length() > 0 ? text_ : webView_ == null ? "" : String.valueOf(webView_.getUrl());
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		// The chooser asks for the app every time, and the sheet closes right after starting it.
		context_.startActivity(Intent.createChooser(send, ResMng.getResString("exmobi_mam_html5_share", context_)));
		dismiss();
	}

	/**
	 * Closes the sheet and lets go of the page.
	 */
	public void onDestroy() {
		dismiss();
		webView_ = null;
		titleView_ = null;
	}
}
