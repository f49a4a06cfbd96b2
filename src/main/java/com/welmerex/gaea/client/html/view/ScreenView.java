/*
 * Draws the current HtmlPage onto its own canvas and passes taps on the bare page to it, while
 * controls' child views sit on top at absolute positions. setPage swaps the page, onDraw paints it
 * over the whole view, and onTouchEvent tells swipes from taps.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * The screen of the page activity: it paints the page that shows, and holds the native views
 * (web views) that controls place on the page at their page rectangles.
 */
@SuppressWarnings("deprecation")
public class ScreenView extends AbsoluteLayout {
	private HtmlPage page_;

	public ScreenView(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless this flag is turned off; without it the page would never
		// be painted.
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Shows the page, or nothing for null.
	 */
	public void setPage(HtmlPage page) {
		if (page != page_) {
			hideWebView(false); // the page's controls show their own views as they paint
		}
		page_ = page;
		invalidate();
	}

	public HtmlPage getPage() {
		return page_;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (page_ != null) {
			page_.paint(new Graphic(canvas), new Rect_(0, 0, getWidth(), getHeight()));
		}
	}

	/**
	 * Hides the native views; with true they are also taken off the screen.
	 */
	public void hideWebView(boolean remove) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(GONE);
		}
		if (remove) {
			removeAllViews();
		}
	}

	private float downX_;

	/**
	 * A tap on the page (not on a native view) goes to the page's views; a swipe across a
	 * quarter of the screen goes to a page group.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX_ = event.getX();
		}
		float swiped = event.getX() - downX_;
		// A swipe must move more than a quarter of the width. On a 1080 px wide view, 300 px to
		// the right calls swipe(true), while 200 px is handled as a tap at the lift point.
		if (event.getAction() == MotionEvent.ACTION_UP && page_ instanceof HtmlGroup
				&& Math.abs(swiped) > getWidth() / 4) {
			((HtmlGroup) page_).swipe(swiped > 0);
		} else if (event.getAction() == MotionEvent.ACTION_UP && page_ != null) {
			page_.onTouch((int) event.getX(), (int) event.getY());
		}
		// Always returns true, so the view keeps getting the move and up events of each gesture it
		// saw start.
		return true;
	}
}
