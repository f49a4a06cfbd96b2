/*
 * Records the rectangle it was last painted in, then paints its content the way any View does.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * A block of the page (div): its content is clipped to the block.
 */
public class BlockView extends View {
	public Rect_ blockRect_ = new Rect_();

	public BlockView(Element element) {
		super(element);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Updated on every paint, so blockRect_ holds the latest bounds even while the content is
		// being drawn.
		blockRect_.copy(alloc);
		super.paint(g, alloc, context, drawEvent);
	}
}
