/*
 * Scales and fades each page by its distance from the centre, capped at one page.
 */
package com.welmerex.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn in which the leaving and the coming page shrink toward the middle and fade.
 */
public class ZoomInoutTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		// At 0.4 this gives scale 0.88 and alpha 0.8; at 1 or beyond, 0.7 and 0.5.
		float away = Math.min(1f, Math.abs(position));
		page.setScaleX(1f - away * 0.3f);
		page.setScaleY(1f - away * 0.3f);
		page.setAlpha(1f - away * 0.5f);
	}
}
