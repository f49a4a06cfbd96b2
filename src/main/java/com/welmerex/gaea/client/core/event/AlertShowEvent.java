/*
 * Carries a dialog's type, texts, button actions and target page from a sender to module 0, as
 * public fields.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.UIbase;

/**
 * Asks module 0 to show the client's dialog. OK sends its action, such as "script:exit_", to
 * module 2; Cancel sends the cancel action.
 */
public class AlertShowEvent extends EventObj {
	public UIbase.AlertType type_;
	public String title_;
	public String message_;
	public String okAction_;
	public String cancelAction_;
	/**
	 * The page that the dialog shows over, null for the active one.
	 */
	public HtmlPage page_;
	/**
	 * The constructor leaves both flags false; a sender sets them as needed before sending.
	 */
	public boolean isSysAlert;
	public boolean isFaultAlert;

	public AlertShowEvent(UIbase.AlertType type, String title, String message, String okAction,
			String cancelAction, HtmlPage page) {
		type_ = type;
		title_ = title;
		message_ = message;
		okAction_ = okAction;
		cancelAction_ = cancelAction;
		page_ = page;
	}
}
