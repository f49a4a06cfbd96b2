/*
 * A ViewPager whose interception answers false when its own check throws IllegalArgumentException.
 */
package com.welmerex.photoview.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager over zoomable pictures: a pinch that ends while the pager reads it leaves the pager
 * alone instead of failing.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// False leaves the gesture to the child view instead of letting the exception end the
			// touch handling.
			return false;
		}
	}
}
