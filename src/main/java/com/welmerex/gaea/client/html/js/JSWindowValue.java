package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.ScriptableObject;

/**
 * The window of a page's script: its global functions (alert) and the page that it belongs to.
 */
public class JSWindowValue extends ScriptableObject {
	public HtmlPage page_;

	public JSWindowValue(HtmlPage page) {
		page_ = page;
		glob_ = this;
	}

	public HtmlPage getPageWindow() {
		return page_;
	}

	public JSWindowValue getWindow() {
		return this;
	}

	/**
	 * alert(message): shows the message in the client's dialog.
	 */
	public void jsFunction_alert(Object[] args) {
		Utils.showAlert(UIbase.AlertType.ALERT_INFO, ResMng.getResString("exmobi_res_msg_tip",
				page_.getContext()), String.valueOf(JSUtil.getParamString(args, 0)), "", null, 0,
				page_.getContext());
	}

	@Override
	public String getClassName() {
		return "Window";
	}
}
