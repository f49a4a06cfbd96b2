/*
 * Shows a native button for a document and starts fetching its preview when the button is tapped.
 * paint creates the button once and places it. open builds a PreviewFileEvent from the url and
 * filename attributes and from the page, records this view in PreviewManager, and hands the event
 * over. onOpened runs the onchange script with the page count. A FilePreview built without an
 * element gets a placeholder element that has no document.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * The document preview control (tag filepreview): a button with the document's file name; a tap
 * fetches the first page of the document (url, filename) and opens the page viewer
 * (PreviewManager); the onchange script then gets the number of pages. Without an element it
 * stands for the viewer's own page requests.
 */
public class FilePreview extends View {
	private TextView button_;

	public FilePreview(Element element) {
		// The placeholder has tag number 0 and a null document, which onOpened checks before
		// running any script.
		super(element != null ? element : new Element("filepreview", 0, null));
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(48);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		if (button_ == null) {
			button_ = new TextView(context);
			// The label is the filename, or the url when no filename is given.
			button_.setText(getAttributes().getAttribute_Str(357, getAttributes().getAttribute_Str(288, "")));
			button_.setGravity(Gravity.CENTER);
			button_.setTextColor(Color.WHITE);
			button_.setBackgroundColor(0xff3366cc);
			button_.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					open();
				}
			});
		}
		placeNativeView(button_, alloc);
	}

	/**
	 * Fetches the document's first page; the viewer opens when it has come.
	 */
	public void open() {
		PreviewFileEvent event = new PreviewFileEvent();
		// The url goes through getUrlPath first, so the event carries the resolved path rather
		// than the attribute's raw text.
		event.url_ = getUrlPath(getAttributes().getAttribute_Str(288, ""));
		event.fileName_ = getAttributes().getAttribute_Str(357, "");
		event.appid_ = getAppId();
		event.htmlPageUniqueIdentifier_ = getPage().uniqueIdentifier_;
		event.charset_ = getPage().charset_;
		// This control always asks for a new page to be opened.
		event.isNeedOpenNewPage_ = true;
		PreviewManager manager = PreviewManager.getInstance();
		// Set before the request is processed, so foucsView_ refers to this view while the manager
		// handles it.
		manager.foucsView_ = this;
		manager.processPreviewFileEvent(event, manager.getMd5(event), getPage().getContext(), event.fileName_, "");
	}

	/**
	 * The viewer has opened the document.
	 */
	public void onOpened(int pages) {
		if (pElement_.document_ != null) {
			// The onchange script, attribute id 2002, receives the page count.
			runScript(2002, pages);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// button_ is still null here when paint never ran.
		removeNativeView(button_);
	}
}
