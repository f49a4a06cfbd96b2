/*
 * Sits between the window's decor view and the activity's content, so every touch on the screen
 * passes through it first. A ViewDragHelper does the tracking: its callback captures only the
 * content view, keeps it between 0 and the width, turns its left edge into scrollPercent_ and
 * chooses where it settles on release. computeScroll runs the settling frame by frame, and
 * drawChild paints the scrim beside the content.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lets a screen be swiped away (SwipeBackActivity): a drag from the tracked edge moves the screen
 * along; let go past a third of the width, or flung, it slides out and the activity finishes,
 * else it slides back. The uncovered part shows the scrim colour, fading as the screen goes.
 */
public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	private final ViewDragHelper drag_;
	private Activity activity_;
	private View content_;
	private int scrimColor_ = 0x99000000;
	private float scrollPercent_;

	public SwipeBackLayout(Context context) {
		super(context);
		drag_ = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the content view, and only when the pointer went down on the left edge.
				return child == content_ && drag_.isEdgeTouched(EDGE_LEFT, pointerId);
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// Any positive range lets the helper treat horizontal movement as a drag.
				return 1;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				return Math.max(0, Math.min(getWidth(), left));
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				// The share of the width uncovered: left 360 of 1080 gives 0.33. Math.max stops a
				// zero width from dividing by zero.
				scrollPercent_ = left / (float) Math.max(1, getWidth());
				invalidate();
				// Finishes only once the screen is fully out, and with no exit animation.
				if (scrollPercent_ >= 1 && !activity_.isFinishing()) {
					activity_.finish();
					activity_.overridePendingTransition(0, 0);
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// Any rightward fling, or more than a third uncovered, slides the screen out;
				// otherwise it slides back to 0.
				drag_.settleCapturedViewAt(xvel > 0 || scrollPercent_ > 1 / 3f ? getWidth() : 0, 0);
				invalidate();
			}
		});
	}

	public void setScrimColor(int color) {
		scrimColor_ = color;
		invalidate();
	}

	/**
	 * @param edges the edges that a drag starts from (EDGE_LEFT)
	 */
	public void setEdgeTrackingEnabled(int edges) {
		drag_.setEdgeTrackingEnabled(edges);
	}

	/**
	 * Puts the activity's content into this layout.
	 */
	void attachToActivity(Activity activity) {
		activity_ = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Must run after the content view is set, since the decor's first child is what moves.
		content_ = decor.getChildAt(0);
		decor.removeView(content_);
		addView(content_);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return drag_.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		drag_.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (drag_.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean drawn = super.drawChild(canvas, child, drawingTime);
		if (child == content_ && child.getLeft() > 0) {
			// The scrim fades as the screen goes: alpha 0x99 (153) at halfway gives 76.
			int alpha = (int) (Color.alpha(scrimColor_) * (1 - scrollPercent_));
			canvas.save();
			canvas.clipRect(0, 0, child.getLeft(), getHeight());
			canvas.drawColor(alpha << 24 | (scrimColor_ & 0xffffff));
			canvas.restore();
		}
		return drawn;
	}
}
