/*
 * A page view that embeds a native VideoPlayLayout at its painted area and starts
 * VideoPlayFullScreenActivity when clicked. The poster drawable is loaded once in the constructor,
 * from attribute 2816 resolved through getUrlPath. The native layout is made on the first paint,
 * where a Context arrives, and placed again on every paint so it follows the allocation. dispose
 * removes it.
 */
package com.welmerex.shortvideo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * The video control (tag video): the video (url) shows in the page as its poster (defaultimage)
 * in a VideoPlayLayout; a tap plays it full screen (VideoPlayFullScreenActivity).
 */
public class VideoPlayView extends View {
	public Drawable defaultImage;
	private VideoPlayLayout layout_;

	public VideoPlayView(Element element) {
		super(element);
		// Loaded once; a later change of the attribute does not reload it.
		defaultImage = FileUtils.getDrawable(getUrlPath(getAttributes().getAttribute_Str(2816, "")), null);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 keeps the parent's span; the other axis is a fixed 180 dip converted to pixels.
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(180);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Records the allocation in viewRc before the native layout is placed.
		viewRc.copy(alloc);
		// Created only once, and the click listener is attached at the same time.
		if (layout_ == null) {
			layout_ = new VideoPlayLayout(context);
			layout_.initView(this);
			layout_.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					play();
				}
			});
		}
		placeNativeView(layout_, alloc);
	}

	/**
	 * Plays the video full screen.
	 */
	public void play() {
		// The path travels through a static field, not the intent, so it holds the last video
		// started.
		VideoPlayFullScreenActivity.videoPath = getUrlPath(getAttributes().getAttribute_Str(288, ""));
		Context context = getPage().getContext();
		context.startActivity(new Intent(context, VideoPlayFullScreenActivity.class));
	}

	@Override
	public void dispose() {
		super.dispose();
		removeNativeView(layout_);
	}
}
