/*
 * Adds two plain views to the window's decor view, sized from the platform's own bar dimensions
 * and hidden until enabled. The navigation view's placement is chosen once, in the constructor,
 * and a later rotation does not move it.
 */
package com.welmerex.mobiark.uaa.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the areas behind a translucent status bar and navigation bar: a view of the bar's size
 * is laid over the top of the window and one over its bottom (its right side on a phone held
 * sideways).
 */
public class SystemBarTintManager {
	private final View statusView_;
	private final View navigationView_;

	public SystemBarTintManager(Activity activity, boolean isPad) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		Resources res = activity.getResources();
		statusView_ = new View(activity);
		FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dimen(res, "status_bar_height"), Gravity.TOP);
		statusView_.setVisibility(View.GONE);
		decor.addView(statusView_, sp);

		// Only a phone in landscape gets the strip on the right side; a pad always gets the strip
		// along the bottom.
		boolean side = !isPad
				&& res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		navigationView_ = new View(activity);
		FrameLayout.LayoutParams np = side
				? new FrameLayout.LayoutParams(dimen(res, "navigation_bar_width"),
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT)
				: new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						dimen(res, "navigation_bar_height"), Gravity.BOTTOM);
		navigationView_.setVisibility(View.GONE);
		decor.addView(navigationView_, np);
	}

	private static int dimen(Resources res, String name) {
		int id = res.getIdentifier(name, "dimen", "android");
		// The dimension is looked up by name in the android package. An unknown name gives id 0
		// and a zero-size view rather than an exception.
		return id == 0 ? 0 : res.getDimensionPixelSize(id);
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		// Both views start GONE, so neither shows until it is enabled here.
		statusView_.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		navigationView_.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		statusView_.setBackgroundColor(color);
	}

	public void setNavigationBarTintColor(int color) {
		navigationView_.setBackgroundColor(color);
	}
}
