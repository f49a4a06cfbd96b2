/*
 * Gives page scripts a "MailObject" whose to, cc, bcc, subject, body and attachment properties
 * read and write one static JSMailObjectHolder, so every MailObject instance edits the same draft.
 * The holder is created by the first instance built with a window; getters return an empty string
 * while it is absent, and setters skip null or empty values. show hands the draft to the holder's
 * mailShow. setAttachments resolves page-relative paths into file URIs kept beside the original
 * strings.
 */
package com.welmerex.gaea.client.html.js;

import android.net.Uri;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.NativeArray;

/** 
 * MailObject
 */
public class JSMailObjectValue extends JSCtrlValue {
	private static final long serialVersionUID = 6817678403194331774L;

	public JSMailObjectValue() {
		super();
	}

	/**
	 * Shared by all instances and never reset in this class, so field values carry over from one
	 * MailObject to the next.
	 */
	public static JSMailObjectHolder mailobjectholder = null;

	public JSMailObjectValue(JSWindowValue glob, Object[] vars) {
		super();
		if (mailobjectholder == null) {
			mailobjectholder = new JSMailObjectHolder();
		}
		glob_ = glob;
		
	}

	@Override
	public String getClassName() {
		return "MailObject";
	}

	public String jsGet_to() {
		if(mailobjectholder == null)
		{
			return "";
		}
		return mailobjectholder.mailTo_;
	}

	public void jsSet_to(String p) {		
		// A null or empty value is skipped, so a script cannot clear a recipient by assigning an
		// empty string; cc, bcc, subject and body behave the same way.
		if(mailobjectholder != null && p != null && p.length() > 0)
			mailobjectholder.setMailTo(p);
	}

	public String jsGet_cc() {
		if(mailobjectholder == null)
		{
			return "";
		}
		return mailobjectholder.mailCc_;
	}

	public void jsSet_cc(String p) {		
		if(mailobjectholder != null && p != null && p.length() > 0)
			mailobjectholder.setMailCc(p);
	}
	
	public String jsGet_bcc() {
		if(mailobjectholder == null)
		{
			return "";
		}
		return mailobjectholder.mailBcc_;
	}

	public void jsSet_bcc(String p) {		
		if(mailobjectholder != null && p != null && p.length() > 0)
			mailobjectholder.setMailBcc(p);
	}
	
	
	public String jsGet_subject() {
		if(mailobjectholder == null)
		{
			return "";
		}
		return mailobjectholder.mailSubject_;
	}

	public void jsSet_subject(String p) {		
		if(mailobjectholder != null && p != null && p.length() > 0)
			mailobjectholder.setMailSubject(p);
	}

	public String jsGet_body() {
		if(mailobjectholder == null)
		{
			return "";
		}
		return mailobjectholder.mailBody_;
	}
	
	public void jsSet_body(String p) {		
		if(mailobjectholder != null && p != null && p.length() > 0)
			mailobjectholder.setMailBody(p);
	}

	// method: show
	public void jsFunction_show() {
		if(mailobjectholder != null)
			mailobjectholder.mailShow();
	}
	
	// method: setAttachments
	public void jsFunction_setAttachments(Object param[]) {
		NativeArray ay = JSUtil.getParamArray(param, 0);
		mailobjectholder.attachments.clear();
		HtmlPage page = glob_.getPageWindow();
		mailobjectholder.attachmentsStr.clear();
		mailobjectholder.attachments.clear();

		// Both lists were emptied above and each non-empty entry is added to both, keeping
		// attachmentsStr and attachments index-aligned; empty strings are dropped from both.
		for (int i = 0; i < ay.getLength(); i++) {
			Object obj = ay.get(i);
			String str = obj.toString();
			if (str.length() > 0) {
				mailobjectholder.attachmentsStr.add(str);
				str = Utils.getFileFullPath(page.appid_, str, page.pageLocation_, "");
				Uri uri= Uri.parse(str.replace(Global.fileRootPath_,"file:///sdcard/"+AppConstant.getProjectName(GaeaMain.getContext())+"/"));
				mailobjectholder.attachments.add(uri);
			}
		}
	}
	
	/**
	 * Returns the strings as the script passed them, not the resolved URIs.
	 */
	public NativeArray jsFunction_getAttachments() {
		NativeArray ayyay = new NativeArray();
		ayyay.arrayList_.addAll(mailobjectholder.attachmentsStr);
		return ayyay;
		
	}
	
	
}
