/*
 * Carries a document page request and, as a Request, lets PreviewManager fetch it on a module 3
 * worker.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;

/**
 * Asks for a page (pageNum_, from "1") of a document (url_, fileName_) for the document preview;
 * module 3 fetches it through PreviewManager. isNeedOpenNewPage_ when the page opens the viewer.
 */
public class PreviewFileEvent extends EventObj implements NetworkModule.Request {
	public String url_ = "";
	public String fileName_ = "";
	public String appid_ = "";
	public String htmlPageUniqueIdentifier_ = "";
	/**
	 * Kept as text; the defaults ask for page "1" of type "1", read as UTF-8.
	 */
	public String pageNum_ = "1";
	public String type_ = "1";
	public String charset_ = "UTF-8";
	public boolean isNeedOpenNewPage_;

	@Override
	public void perform(Context context) {
		PreviewManager.getInstance().fetch(this);
	}
}
