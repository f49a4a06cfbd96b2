/*
 * Records each touch stroke as a Path with its own Paint and redraws them all in onDraw. Pen
 * settings are read at each ACTION_DOWN, so a change affects only strokes begun after it. Nothing
 * is drawn until setCanDraw(true). HandCommonMethodUtil calls onDraw on its own canvas to export
 * the strokes; the tinted background is not part of that export.
 */
package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.PaintSliderView;

import java.util.ArrayList;

/**
 * The signature pad's canvas: strokes of the pen's size and colour on a transparent ground. A
 * touch on it first closes the pen-size slider and the colour panel that lie over it.
 */
public class HandSignWritingLayout extends View {
	/**
	 * paths_ and paints_ always grow and clear together, so index i of each list belongs to the
	 * same stroke.
	 */
	private final ArrayList<Path> paths_ = new ArrayList<Path>();
	private final ArrayList<Paint> paints_ = new ArrayList<Paint>();
	private int penSize_ = 4;
	private int penColor_ = Color.BLACK;
	private int penType_;
	private boolean canDraw_;
	private PaintSliderView slider_;
	private HandLinearLayout colorPanel_;

	public HandSignWritingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.argb(0x30, 0x33, 0x66, 0xcc));
	}

	public void clear() {
		paths_.clear();
		paints_.clear();
		invalidate();
	}

	public void setPenSize(int size) {
		penSize_ = size;
	}

	public void setPenColor(int color) {
		penColor_ = color;
	}

	/**
	 * @param type 0 a pen with round ends, else square ends
	 */
	public void setPenType(int type) {
		penType_ = type;
	}

	public void setCanDraw(boolean canDraw) {
		canDraw_ = canDraw;
	}

	public void setPaintSliderView(PaintSliderView slider) {
		slider_ = slider;
	}

	public void setColorPanelView(HandLinearLayout panel) {
		colorPanel_ = panel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canDraw_) {
			// Returning false leaves the touch to the views below, and this view gets no further
			// events of the gesture.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (slider_ != null) {
				slider_.setVisibility(GONE);
			}
			if (colorPanel_ != null) {
				colorPanel_.setVisibility(GONE);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(penSize_);
			paint.setColor(penColor_);
			paint.setStrokeCap(penType_ == 0 ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			Path path = new Path();
			path.moveTo(event.getX(), event.getY());
			// The 0.1-pixel segment makes a tap without movement still paint a dot, since a path
			// holding only a moveTo draws nothing.
			path.lineTo(event.getX() + 0.1f, event.getY());
			paths_.add(path);
			paints_.add(paint);
		} else if (!paths_.isEmpty()) {
			paths_.get(paths_.size() - 1).lineTo(event.getX(), event.getY());
		}
		invalidate();
		// Consuming the down event is what keeps the move events of the gesture coming to this
		// view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < paths_.size(); i++) {
			canvas.drawPath(paths_.get(i), paints_.get(i));
		}
	}
}
