/*
 * The constructor turns the photo children into ImgInfo records and reads the preview settings.
 * The first paint hands the image urls to AdapterDataManager, then creates and initialises the
 * native PhotoPreviewLayout, and then makes this view the page's BACK-key view. Later paints only
 * move that layout to the new allocation. dispose removes the native view after the base disposal.
 */
package com.welmerex.gaea.client.html.view.imgpreview;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.manager.AdapterDataManager;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The image preview control (tag photopreview): its images, child elements photo (src, title,
 * the text as the content), fill the page in a PhotoPreviewLayout from the image index; the
 * settings are the attributes download, bgcolor, pagetext, pagehref, type and cache
 * (ImgPreviewInfo). Its exit button and BACK close the page.
 */
public class PhotoPreview extends View {
	/**
	 * Holds the images in the document order of the photo children; other children are skipped.
	 */
	public List<ImgInfo> SourceDateList = new ArrayList<ImgInfo>();
	public ImgPreviewInfo info = new ImgPreviewInfo();
	/**
	 * Null until the first paint, then created once and reused.
	 */
	private PhotoPreviewLayout layout_;

	public PhotoPreview(Element element) {
		super(element);
		for (int i = 0; i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			if (e.name_.equals("photo")) {
				ImgInfo image = new ImgInfo();
				image.src = getUrlPath(e.attributes_.getAttribute_Str(2801, ""));
				if (image.src.startsWith("/")) {
					image.src = "file://" + image.src;
				}
				image.title = e.attributes_.getAttribute_Str(382, "");
				// The text is trimmed, so whitespace around it in the markup never shows.
				image.content = e.getText().trim();
				SourceDateList.add(image);
			}
		}
		// An absent attribute gives "", and parseToInt then falls back to 1, the first image.
		info.index = Utils.parseToInt(getAttributes().getAttribute_Str(2809, ""), 1);
		info.download = getAttributes().getAttribute_Str(2810, info.download);
		info.type = getAttributes().getAttribute_Str(2006, info.type);
		info.bgColor = getAttributes().getAttribute_Str(2812, info.bgColor);
		info.pageText = getAttributes().getAttribute_Str(2813, info.pageText);
		info.pageHref = getAttributes().getAttribute_Str(2814, info.pageHref);
		info.cache = getAttributes().getAttribute_Str(2815, info.cache);
		// The charset comes from the page, not from an attribute, and replaces the UTF-8 default.
		info.charset = getPage().charset_;
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Width (axis 0) follows the base view. Height is the body's visible size, so the preview
		// fills the visible page.
		return axis == 0 ? super.getPreferredSpan(axis, context) : getBodyVisibleSize(false);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// The allocation is recorded before the native view is placed.
		viewRc.copy(alloc);
		if (layout_ == null) {
			ArrayList<String> urls = new ArrayList<String>();
			for (ImgInfo image : SourceDateList) {
				urls.add(image.src);
			}
			AdapterDataManager.getInstance().setPreviewInfo(urls);
			layout_ = new PhotoPreviewLayout(context);
			layout_.initView(this);
			// This view takes the page's BACK key so that handleBindKeyEvent receives it.
			getPage().bindBackKeyView_ = this;
		}
		placeNativeView(layout_, alloc);
	}

	/**
	 * @return the link of the page text: its url in the page's window, or a new one for target 1
	 */
	public AttributeLink getOnClickLink(String url, String urltype, String filename, int target) {
		return new AttributeLink(url, target == 1 ? "_blank" : "", getAppId());
	}

	/**
	 * BACK: the preview lets its data go, and the page closes.
	 */
	@Override
	public boolean handleBindKeyEvent(int keyCode, Context context) {
		layout_.onKeyUp(keyCode, null);
		// Returning false reports the key as not handled by this view.
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		removeNativeView(layout_);
	}
}
