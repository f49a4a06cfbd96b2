/*
 * Holds the parts of a mail that script fills in, then builds the intent for the mail app.
 * Recipient texts are split into arrays, subject and body go as extras, and the number of
 * attachments picks single or multiple send. Nothing is cleared after mailShow, so the same holder
 * can be shown again.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail that page script writes with MailObject; mailShow opens it in the system's mail
 * composer. Addresses are separated by ";" or ",".
 */
public class JSMailObjectHolder {
	public String mailTo_ = "";
	public String mailCc_ = "";
	public String mailBcc_ = "";
	public String mailSubject_ = "";
	public String mailBody_ = "";
	/**
	 * The attachments as the page gave them, and as the files that the composer gets.
	 */
	public List<String> attachmentsStr = new ArrayList<String>();
	public List<Uri> attachments = new ArrayList<Uri>();

	public void setMailTo(String to) {
		mailTo_ = to;
	}

	public void setMailCc(String cc) {
		mailCc_ = cc;
	}

	public void setMailBcc(String bcc) {
		mailBcc_ = bcc;
	}

	public void setMailSubject(String subject) {
		mailSubject_ = subject;
	}

	public void setMailBody(String body) {
		mailBody_ = body;
	}

	/**
	 * Opens the composer: ACTION_SEND, or ACTION_SEND_MULTIPLE for more than one attachment.
	 */
	public void mailShow() {
		// Zero or one attachment uses ACTION_SEND; two or more use ACTION_SEND_MULTIPLE, and this
		// test matches the EXTRA_STREAM branch below.
		Intent intent = new Intent(attachments.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, addresses(mailTo_));
		intent.putExtra(Intent.EXTRA_CC, addresses(mailCc_));
		intent.putExtra(Intent.EXTRA_BCC, addresses(mailBcc_));
		intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject_);
		intent.putExtra(Intent.EXTRA_TEXT, mailBody_);
		if (attachments.size() > 1) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(attachments));
		} else if (attachments.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
		}
		Context context = GaeaMain.getContext();
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("JSMailObjectHolder", "no mail app: " + e.getMessage());
		}
	}

	private static String[] addresses(String text) {
		ArrayList<String> list = new ArrayList<String>();
		// Both separators split and blank pieces are dropped, so "a@x; b@y,,c" gives ["a@x",
		// "b@y", "c"], and null or blank text gives an empty array.
		for (String a : (text == null ? "" : text).split("[;,]")) {
			if (a.trim().length() > 0) {
				list.add(a.trim());
			}
		}
		return list.toArray(new String[0]);
	}
}
