package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A request of a page for a url (postParam_ "url", "appid", "charset", "pushidentifier"); type 6
 * asks for an image. The control that asked (ctrlView_) takes the answer in handleEvent.
 */
public class ConnentURLEvent extends EventObj {
	public final String appid_;
	public final int type_;
	public boolean isPreview_;
	public boolean isGetImgReq_;
	public boolean isNewWindow_;
	public HtmlPage htmlPage_;
	public String htmlPageUniqueIdentifier_ = "";
	public Map<String, String> postParam_ = new HashMap<String, String>();
	public View ctrlView_;
	public int lParam_;
	public int wParam_;
	public int srcModule_;

	public ConnentURLEvent(String appid, int type) {
		appid_ = appid;
		type_ = type;
	}
}
