/*
 * Gallery that turns every fling into one step, as if a D-pad key were pressed, instead of
 * scrolling by the fling's speed.
 */
package com.welmerex.gaea.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A picture gallery that moves one picture for each fling.
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A swipe to the right (e2 right of e1) steps left to the previous picture. A leftward
		// swipe, or a missing start event, steps right. Velocity is ignored.
		onKeyDown(e1 != null && e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
