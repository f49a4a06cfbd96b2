/*
 * Keeps one element's handwriting settings and result between visits to the pad. The pad is
 * started with only viewId and looks this view up itself, handing back the saved image's path
 * through setValue. The pen sizes and colour index are kept here through the getters and setters.
 * setValue only loads the image; the script runs when onCallBack is called, so the caller needs
 * both.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * The handwriting control (tag handwriting): a box that shows the last saved handwriting or
 * drawing, else its text. A tap opens the handwriting pad (HandwritingActivity); OK there saves
 * the image, whose path the onchange script gets. showtype: 0 handwriting first, 1 graffiti first,
 * either switchable; 2 handwriting only, 3 graffiti only. The pen's size and colour stay with the
 * control for its next writing.
 */
public class HandWritingView extends View {
	public int showtype;
	public int mode_;
	/**
	 * Both starting sizes are twice the smallest size of their range.
	 */
	private int brushSize_ = InfoConstants.minBrushSize * 2;
	private int graffitiSize_ = InfoConstants.minGraffiti * 2;
	/**
	 * The index of the pen's colour in the pad's colours (black).
	 */
	private int penColor_ = 9;
	private String value_;
	private Bitmap image_;

	public HandWritingView(Element element) {
		super(element);
		try {
			// A showtype that is not a number falls back to 0.
			showtype = Integer.parseInt(getAttributes().getAttribute_Str(2004, "0").trim());
		} catch (NumberFormatException e) {
			showtype = 0;
		}
		// Types 1 and 3 start in graffiti; every other value, including unknown ones, starts in
		// handwriting.
		mode_ = showtype == 1 || showtype == 3 ? InfoConstants.HANDWRITINGMODE_GRAFFITI
				: InfoConstants.HANDWRITINGMODE_HANDWRITING;
		// This runs in the constructor, so a non-empty value attribute needs getPage to work at
		// construction time.
		setValue(getAttributes().getAttribute_Str(201, ""));
	}

	public int getBrushSize() {
		return brushSize_;
	}

	public void setBrushSize(int size) {
		brushSize_ = size;
	}

	public int getgraffitiSize() {
		return graffitiSize_;
	}

	public void setgraffitiSize(int size) {
		graffitiSize_ = size;
	}

	public int getPaintColor() {
		return penColor_;
	}

	public void setPenColor(int index) {
		penColor_ = index;
	}

	/**
	 * Shows the image file that the pad saved.
	 */
	public void setValue(String path) {
		value_ = path;
		// An empty path clears the image. A non-empty one is resolved against the app and page
		// location and loaded at once.
		image_ = path.length() > 0 ? FileUtils.getBitmap(Utils.getFilePath(getAppId(), path, getPage().pageLocation_),
				getPage().getContext()) : null;
	}

	/**
	 * The pad saved: the onchange script gets the image's path.
	 */
	public void onCallBack() {
		runScript(2002, value_);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Height is fixed at 120 dp.
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(120);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		paintFrame(g, alloc, image_, pElement_.getText().trim());
	}

	@Override
	public boolean handleEvent(EventObj event) {
		if (!(event instanceof EventObj.TouchEvent)) {
			return false;
		}
		Activity top = GaeaMain.getTopActivity();
		// The pad receives only the view id and looks the view up on the active page when it needs
		// it.
		top.startActivity(new Intent(top, HandwritingActivity.class).putExtra("viewid", viewId));
		return true;
	}
}
