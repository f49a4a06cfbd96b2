/*
 * Draws its rows itself instead of holding them as child views. Each frame asks the adapter for
 * the rows around currentItem_ and paints them shifted by offset_, the live drag distance. Touch
 * moves only change offset_; on release the distance becomes a whole number of rows, which goes to
 * setCurrentItem to be clamped or wrapped and reported to the listeners.
 */
package com.welmerex.gaea.client.html.view.uipickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.html.view.uipickerview.adapter.WheelViewAdapter;
import com.welmerex.gaea.client.html.view.uipickerview.listener.OnWheelChangedListener;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * A wheel of rows: the current row in the middle of the visible ones, between two lines. A drag
 * turns it; on release it stops at the nearest row, and the listeners hear the change.
 */
public class WheelView extends View {
	/**
	 * True when the wheel goes on from its last row to its first.
	 */
	public boolean isCyclic;
	private int visibleItems_ = 5;
	private WheelViewAdapter adapter_;
	private int currentItem_;
	/**
	 * A fixed row height of 40dp, used alike by measuring, drawing and snapping.
	 */
	private final int itemHeight_ = Utils.changeDipToPx(40);
	private final ArrayList<OnWheelChangedListener> listeners_ = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint_ = new Paint();
	private float downY_;
	/**
	 * The pixels by which the drag in progress shifts the rows; 0 at rest.
	 */
	private int offset_;

	public WheelView(Context context) {
		super(context);
		linePaint_.setColor(0xffbdbdbd);
		linePaint_.setStrokeWidth(Utils.changeDipToPx(1));
	}

	public void setVisibleItems(int count) {
		visibleItems_ = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setWheelBackground(int color) {
		setBackgroundColor(color);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		adapter_ = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem_;
	}

	/**
	 * Turns the wheel to the row (wrapped when cyclic, else kept inside the rows); the listeners
	 * hear a change.
	 */
	public void setCurrentItem(int index) {
		int count = adapter_ == null ? 0 : adapter_.getItemsCount();
		if (count == 0) {
			return;
		}
		// Cyclic wraps both ways, so -1 with 10 rows gives 9; otherwise the index is clamped, so
		// 12 gives 9.
		index = isCyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
		int old = currentItem_;
		currentItem_ = index;
		invalidate();
		if (old != index) {
			// Iterates over a copy, so a listener may add listeners while it is being told.
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners_)) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners_.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default size is 80dp wide and one row height per visible row, unless the parent's
		// spec fixes or limits it.
		setMeasuredDimension(resolveSize(Utils.changeDipToPx(80), widthMeasureSpec),
				resolveSize(itemHeight_ * visibleItems_, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = adapter_ == null ? 0 : adapter_.getItemsCount();
		int middle = (getHeight() - itemHeight_) / 2;
		// Goes one row beyond each half: 5 visible gives i from -3 to 3, so rows that slide in
		// during a drag are already drawn.
		for (int i = -visibleItems_ / 2 - 1; count > 0 && i <= visibleItems_ / 2 + 1; i++) {
			int index = currentItem_ + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// No view is passed back for reuse, so the adapter builds a fresh row on every draw.
			View item = adapter_.getItem(index, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight_, MeasureSpec.EXACTLY));
			item.layout(0, 0, getWidth(), itemHeight_);
			canvas.save();
			canvas.translate(0, middle + i * itemHeight_ + offset_);
			item.setAlpha(i == 0 ? 1f : 0.45f);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, middle, getWidth(), middle, linePaint_);
		canvas.drawLine(0, middle + itemHeight_, getWidth(), middle + itemHeight_, linePaint_);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY_ = event.getY();
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset_ = (int) (event.getY() - downY_);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dragging down shows earlier rows: 250px down with 120px rows rounds to 2, so the
			// current row moves back by 2.
			int rows = Math.round((event.getY() - downY_) / itemHeight_);
			offset_ = 0;
			setCurrentItem(currentItem_ - rows);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
