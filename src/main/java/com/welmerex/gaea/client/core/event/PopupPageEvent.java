/*
 * Holds what module 0 needs to pop up a page: its text, its rectangle, its flags and the view that
 * opened it.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Rect_;

/**
 * Asks module 0 to show a page from its text as a popup (an AlertPage) over the active page, at
 * the client rectangle.
 */
public class PopupPageEvent extends EventObj {
	public boolean isNeedDrawRoundRect_;
	public boolean isNewWindow;
	public boolean isSys_;
	public String xhtml = "";
	public int target;
	public int selectMenuSize;
	public int pageType_;
	public Rect_ client = new Rect_();
	/**
	 * The view that opened the popup.
	 */
	public View clickModule_;
}
