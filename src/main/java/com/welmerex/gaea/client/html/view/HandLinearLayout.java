/*
 * Consumes every touch that reaches the panel by returning true from onTouchEvent, so touches on
 * the panel stop there instead of reaching views behind it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The colour panel over a pad: it takes the touches on it, so that they draw nothing on the pad
 * below.
 */
public class HandLinearLayout extends LinearLayout {

	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
