/*
 * Activities extend this class to get the swipe. The layout is made in onCreate and attached in
 * onPostCreate, after the subclass's onCreate has set the content view that attachToActivity moves
 * into the layout.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.os.Bundle;

/**
 * A screen that a swipe from its left edge closes (SwipeBackLayout).
 */
public class SwipeBackActivity extends Activity {
	private SwipeBackLayout swipeBackLayout_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout_ = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout_.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout_;
	}
}
