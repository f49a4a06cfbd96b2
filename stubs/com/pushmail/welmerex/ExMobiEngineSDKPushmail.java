/*
 * Stand-in for the push-mail plug-in, which no registry serves (nor its mail server): only the
 * members that the client reaches by reflection. No account can sign in here, so it answers "not
 * signed in": no account, status 0, an empty mailbox list and no mail; setting an account or a
 * mailbox and the syncs answer -1, and the syncs and the mailbox setting answer their script
 * callbacks (JSPMailSync*) with {"code": -1, "message": "not signed in"}. The mail screens show
 * that as a toast. It keeps the mail server's address that it is given.
 */
package com.pushmail.welmerex;

import android.content.Context;
import android.widget.Toast;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSPMailSyncMail;
import com.welmerex.gaea.client.html.js.JSPMailSyncMailAddress;
import com.welmerex.gaea.client.html.js.JSPMailSyncStatus;
import com.welmerex.gaea.export.pushmail.ExMobiEnginePushmail;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobiEngineSDKPushmail {
	private static final String NOT_SIGNED_IN = "{\"code\":-1,\"message\":\"not signed in\"}";

	private static String server_ = "";

	public static void initPushMail(Context context, boolean isPad) {
	}

	public static String getUserAccount(Context context) {
		return "";
	}

	public static Integer getAccountStatus() {
		return 0;
	}

	public static Integer setUserAccount(String account, String password) {
		return -1;
	}

	public static Object[] getAllMailAddress() {
		return new Object[0];
	}

	public static Integer setMailAddress(Context context, String address, String password, String account,
			String smtpAccount, String smtpPassword) {
		answer(JSPMailSyncMailAddress.page_, JSPMailSyncMailAddress.onSetMailCallBackManager);
		return -1;
	}

	public static String getPMSServer() {
		return server_;
	}

	public static Integer setPMSServer(String server, String port) {
		server_ = port == null || port.length() == 0 ? server : server + ":" + port;
		return 0;
	}

	public static Integer getAllMailCount(String address) {
		return 0;
	}

	public static Integer getUnReadedMailCount(String address) {
		return 0;
	}

	public static Integer startSyncStatus(Context context) {
		answer(JSPMailSyncStatus.page_, JSPMailSyncStatus.onSyncStatusCallback_);
		return -1;
	}

	public static Integer startSyncMail(Context context, String address) {
		answer(JSPMailSyncMail.page_, JSPMailSyncMail.onSyncMailCallback_);
		return -1;
	}

	public static void startMainView(Context context) {
		notSignedIn(context);
	}

	public static void startSendMailView(Context context, Object[] args) {
		notSignedIn(context);
	}

	public static void startInboxMailView(Context context, String address) {
		notSignedIn(context);
	}

	public static void startSettingView(Context context) {
		notSignedIn(context);
	}

	private static void answer(HtmlPage page, Function callback) {
		if (page != null) {
			ExMobiEnginePushmail.executeonCallback(callback, null, new Object[] { new NativeJson(NOT_SIGNED_IN) });
		}
	}

	private static void notSignedIn(Context context) {
		Toast.makeText(context, "Push mail: not signed in", Toast.LENGTH_LONG).show();
	}
}
