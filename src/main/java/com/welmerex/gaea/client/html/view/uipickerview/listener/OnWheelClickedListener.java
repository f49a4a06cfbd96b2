package com.welmerex.gaea.client.html.view.uipickerview.listener;

import com.welmerex.gaea.client.html.view.uipickerview.WheelView;

/**
 * Wheel clicked listener interface.
 * <p> The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 * @param wheel the wheel view
	 * @param itemIndex the index of clicked item
	 */
	public void onItemClicked(WheelView wheel, int itemIndex);
}
