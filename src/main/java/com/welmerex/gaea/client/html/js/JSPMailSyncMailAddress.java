/*
 * Static fields, so at any moment the process holds one page and one callback, shared by every
 * page.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.Function;

/**
 * The page and the script callback that the push-mail plug-in answers for the setting of a
 * mailbox (MailManager.setMailAddress).
 */
public class JSPMailSyncMailAddress {
	public static HtmlPage page_;
	public static Function onSetMailCallBackManager;
}
