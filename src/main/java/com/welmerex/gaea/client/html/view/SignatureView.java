/*
 * Shows the saved signature bitmap fitted in a framed box, or the element's text, and opens the
 * pad on a touch. signing_ guards against opening the pad twice. It is set on opening and cleared
 * by setOnKey or submitSignatureImg. setSignBmp changes only what is painted.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.NewDocActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * The signature control (tag signature): a box that shows the signature, else its text. A tap
 * opens the signature pad (NewDocActivity) with its canvas over the box, or, with ispop, in a
 * half-transparent window at the box; submit saves the strokes as a PNG of imagewidth x
 * imageheight (the box's size where not given), which the box shows and whose path the onchange
 * script gets. pencolor and selectcolorindex choose the pen's colour, pen-color-fix keeps it.
 */
public class SignatureView extends View {
	/**
	 * Null until setSignBmp supplies one; until then paintFrame shows the text.
	 */
	private Bitmap sign_;
	/**
	 * True while the pad is open: another tap opens no second one.
	 */
	private boolean signing_;

	public SignatureView(Element element) {
		super(element);
	}

	/**
	 * The pad closed without a signature.
	 */
	public void setOnKey() {
		signing_ = false;
	}

	public void setSignBmp(Bitmap sign) {
		sign_ = sign;
		invalidate();
	}

	/**
	 * The pad saved the signature at path: the onchange script gets it.
	 */
	public void submitSignatureImg(String path) {
		signing_ = false;
		runScript(2002, path);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(120);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		paintFrame(g, alloc, sign_, pElement_.getText().trim());
	}

	@Override
	public boolean handleEvent(EventObj event) {
		// A touch while the pad is open is taken and ignored; any other event returns false.
		if (!(event instanceof EventObj.TouchEvent) || signing_) {
			return event instanceof EventObj.TouchEvent;
		}
		signing_ = true;
		int[] at = new int[2];
		// The screen view's place in the window plus the painted rectangle gives the box's window
		// coordinates, used both for the overlaid canvas and for the pop-up.
		getPage().getScreenView().getLocationInWindow(at);
		int x = at[0] + viewRc.x_;
		int y = at[1] + viewRc.y_;
		Activity top = GaeaMain.getTopActivity();
		// The image size falls back to the box's painted size: a 300 x 120 box with neither
		// attribute set gives a 300 x 120 image.
		top.startActivity(new Intent(top, NewDocActivity.class).putExtra("viewid", viewId)
				.putExtra("imagewidth", number(2901, viewRc.width_)).putExtra("imageheight", number(2902, viewRc.height_))
				.putExtra("pencolor", CSSUtil.parseColor(getAttributes().getAttribute_Str(2903, ""), Color.BLACK))
				.putExtra("selectcolorindex", number(2906, 9))
				.putExtra("pen-color-fix", getAttributes().getAttribute_Bool(2905, false))
				.putExtra("ispop", getAttributes().getAttribute_Bool(2904, false))
				.putExtra("imgshowx", x).putExtra("imgshowy", y)
				.putExtra("imgshowwidth", viewRc.width_).putExtra("imgshowheight", viewRc.height_)
				.putExtra("popx", x).putExtra("popy", y)
				.putExtra("popwidth", viewRc.width_).putExtra("popheight", viewRc.height_));
		return true;
	}

	private int number(int attribute, int def) {
		try {
			// The default goes in as text and is parsed back. A missing value therefore gives def,
			// and so does a value that is not a whole number, such as "12px".
			return Integer.parseInt(getAttributes().getAttribute_Str(attribute, "" + def).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
