/*
 * A pager transformer that keeps the leaving page in place while it shrinks and fades under the
 * incoming page.
 */
package com.welmerex.photoview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn in which the leaving page stays put and is pulled out backwards (shrinks and fades)
 * while the coming page slides in over it.
 */
public class PullOutIntTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position < 0 && position > -1) {
			// For positions in (-1, 0), the translation cancels the pager's slide; at -0.5 the
			// scale is 0.875 and the alpha 0.5.
			page.setTranslationX(-position * page.getWidth());
			page.setScaleX(1f + position * 0.25f);
			page.setScaleY(1f + position * 0.25f);
			page.setAlpha(1f + position);
		} else {
			// Every other position resets the properties, since the pager reuses page views.
			page.setTranslationX(0);
			page.setScaleX(1f);
			page.setScaleY(1f);
			page.setAlpha(1f);
		}
	}
}
