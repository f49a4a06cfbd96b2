/*
 * Remembers the rectangle it was last painted in, then paints the same way as any other view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * A scrolling area of the page (scroll): its content is clipped to its visible rectangle.
 */
public class ScrollView extends View {
	public Rect_ scrollRect_ = new Rect_();

	public ScrollView(Element element) {
		super(element);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Copied before the base paint, so scrollRect_ already holds this area while the children
		// paint.
		scrollRect_.copy(alloc);
		super.paint(g, alloc, context, drawEvent);
	}
}
