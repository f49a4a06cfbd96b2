package com.welmerex.gaea.client.html.view.uipickerview.listener;

import com.welmerex.gaea.client.html.view.uipickerview.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p> The onScrollingStarted() method is called when the wheel starts scrolling
 * <p>
 * The onScrollingFinished() method is called when the wheel stops scrolling
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed.
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed.
	 */
	public void onScrollingFinished(WheelView wheel);
}
