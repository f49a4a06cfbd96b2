/*
 * onDraw splits the height into 27 equal cells and draws one letter centred in each. onTouchEvent
 * maps the touch's y to a cell; when the cell changes, it notifies the listener and updates the
 * tip. The indexbar, tip and listener are set after construction. If the indexbar is null the gray
 * default colour is used, and if the tip or listener is null its part is skipped.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and # down the index bar's side: touching one jumps the list to it and
 * shows it in the tip view while the finger is down.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public IndexbarView indexbar;
	private OnTouchingLetterChangedListener listener_;
	private TextView tip_;
	/**
	 * Index of the highlighted letter, or -1 while no finger is down.
	 */
	private int touched_ = -1;
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView tip) {
		tip_ = tip;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		listener_ = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		// Text size is 80% of the smaller of cell height and bar width. A 540 px tall, 30 px wide
		// bar gives 20 px cells and 16 px text.
		paint_.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		paint_.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint_.setColor(i == touched_ ? Color.BLACK : indexbar != null ? indexbar.section_color : Color.GRAY);
			// The baseline sits 80% of the way down each cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint_);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y 270 on a 540 px bar gives 13.5, which truncates to 13, "N". y at or below the bottom
		// edge gives 27 or more and is ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			touched_ = -1;
			if (tip_ != null) {
				tip_.setVisibility(View.INVISIBLE);
			}
		} else if (index != touched_ && index >= 0 && index < LETTERS.length) {
			// Reached only on a move into a new valid cell, so moving within one cell notifies
			// once.
			touched_ = index;
			if (listener_ != null) {
				listener_.onTouchingLetterChanged(LETTERS[index]);
			}
			if (tip_ != null) {
				tip_.setText(LETTERS[index]);
				tip_.setVisibility(View.VISIBLE);
			}
		}
		// Redraws on every event so the highlight follows touched_.
		invalidate();
		// Always consumes the event, so the later moves and the release of the gesture also arrive
		// here.
		return true;
	}
}
