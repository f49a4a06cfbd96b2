/*
 * Paints the page body inside its padding. paint records the full rectangle as the scroll
 * rectangle, derives an inset content rectangle and paints the children there, then sets viewRc to
 * the full rectangle.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * The page's body: it fills the page's screen, inside its padding, and its content scrolls in
 * it.
 */
public class BodyView extends View {

	/**
	 * The body's padding in pixels.
	 */
	public static class ViewPadding {
		public int topPadding;
		public int bottomPadding;
	}

	public ViewPadding viewPadding = new ViewPadding();
	private final Rect_ scrollRect_ = new Rect_();

	public BodyView(Element element) {
		super(element);
		// Both paddings start at 8 dp, converted to pixels for the device.
		viewPadding.topPadding = viewPadding.bottomPadding = Utils.changeDipToPx(8);
	}

	/**
	 * @return the visible rectangle of the body's content
	 */
	public Rect_ getScrollRect() {
		return scrollRect_;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		scrollRect_.copy(alloc);
		// The top padding also serves as the left and right inset; for example, a width of 360 px
		// with 16 px padding leaves 328 px.
		viewWidth_ = alloc.width_ - 2 * viewPadding.topPadding;
		Rect_ content = new Rect_(alloc.x_ + viewPadding.topPadding, alloc.y_ + viewPadding.topPadding,
				viewWidth_, alloc.height_ - viewPadding.topPadding - viewPadding.bottomPadding);
		super.paint(g, content, context, drawEvent);
		// Set after super.paint, so viewRc ends up as the full rectangle whatever the base paint
		// stored.
		viewRc.copy(alloc);
	}
}
