/*
 * Maps a pen size to a knob position on a horizontal bar and draws both. placeKnob clamps the size
 * to the mode's range, lays the bar out from the current width, and places the knob by linear
 * interpolation. setMode, setPenSize, setSliderShow and onSizeChanged all go through placeKnob.
 * setPenSize also writes the size into InfoConstants for the current mode, so a pad sharing that
 * object draws with it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.welmerex.gaea.client.os.Point_;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * The pen-size slider of the pads: a bar 20 dp in from each side and a knob whose centre on the
 * bar stands for the pen size of the mode, from the mode's smallest size at the bar's left end to
 * its largest at the right end. The pad moves the knob (brushPosRect_) and sets penSize_ as the
 * finger drags it.
 */
public class PaintSliderView extends android.view.View {
	/**
	 * Width used before layout. It is 0 until set, which gives a bar 1 px wide.
	 */
	public int screemWidth;
	public Point_ lastPoint_ = new Point_();
	public Rect_ brushPosRect_ = new Rect_();
	public Rect_ brushProgressBarRect_ = new Rect_();
	/**
	 * The knob's left edge, kept equal to brushPosRect_.x_.
	 */
	public int brushPos_;
	/**
	 * The clamped size the knob shows, and the diameter, up to the knob's, of the black dot inside
	 * it.
	 */
	public int penSize_;

	private InfoConstants info_;
	private int mode_;
	private HandWritingView writingView_;
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInfoConstants(InfoConstants info) {
		info_ = info;
	}

	public void setMode(int mode) {
		mode_ = mode;
		placeKnob(modeSize());
	}

	/**
	 * The control whose pen the slider sets.
	 */
	public void setWritingView(HandWritingView view) {
		writingView_ = view;
	}

	/**
	 * Sets the pen of the current mode to the size and moves the knob there.
	 */
	public void setPenSize(int size) {
		if (info_ != null) {
			if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
				info_.setPenSize(size);
			} else if (mode_ == InfoConstants.HANDWRITINGMODE_GRAFFITI) {
				info_.setGraffitiPenSize(size);
			} else {
				info_.setSignPenSize(size);
			}
		}
		placeKnob(size);
	}

	/**
	 * The slider shows (true) or hides: on showing, the knob stands at the pen's size.
	 */
	public void setSliderShow(boolean show) {
		if (show) {
			placeKnob(modeSize());
		}
	}

	/**
	 * Switches between handwriting and graffiti.
	 */
	public void changeMode() {
		// Only flips between handwriting and graffiti; signature mode goes to handwriting. The
		// knob is not moved here.
		mode_ = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? InfoConstants.HANDWRITINGMODE_GRAFFITI
				: InfoConstants.HANDWRITINGMODE_HANDWRITING;
	}

	public void onDestroy() {
		info_ = null;
		writingView_ = null;
	}

	private int modeSize() {
		// Without InfoConstants the knob rests at the low end of the range.
		if (info_ == null) {
			return min();
		}
		return mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? info_.penSize_
				: mode_ == InfoConstants.HANDWRITINGMODE_GRAFFITI ? info_.graffitiPenSize_ : info_.signPenSize_;
	}

	private int min() {
		return mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? InfoConstants.minBrushSize
				: mode_ == InfoConstants.HANDWRITINGMODE_GRAFFITI ? InfoConstants.minGraffiti : Utils.changeDipToPx(2);
	}

	private int max() {
		return mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? InfoConstants.maxBrushSize
				: mode_ == InfoConstants.HANDWRITINGMODE_GRAFFITI ? InfoConstants.maxGraffiti : Utils.changeDipToPx(10);
	}

	/**
	 * Lays the bar out over the view's width and puts the knob's centre where the size stands.
	 */
	private void placeKnob(int size) {
		int width = getWidth() > 0 ? getWidth() : screemWidth;
		int height = getHeight() > 0 ? getHeight() : Utils.changeDipToPx(56);
		int knob = Utils.changeDipToPx(24);
		brushProgressBarRect_ = new Rect_(Utils.changeDipToPx(20), height / 2 - Utils.changeDipToPx(2),
				Math.max(1, width - Utils.changeDipToPx(40)), Utils.changeDipToPx(4));
		// Sizes outside the range are clamped, e.g. in graffiti mode a size of 0 shows as
		// minGraffiti.
		penSize_ = Math.max(min(), Math.min(max(), size));
		// The knob is placed linearly along the bar. E.g. with a range of 12 to 48 px and a 900 px
		// bar starting at 60, size 30 puts the centre at 60 + 18*900/36 = 510. The max(1, …)
		// avoids division by zero.
		int centre = brushProgressBarRect_.x_ + (penSize_ - min()) * brushProgressBarRect_.width_ / Math.max(1, max() - min());
		brushPosRect_ = new Rect_(centre - knob / 2, height / 2 - knob / 2, knob, knob);
		brushPos_ = brushPosRect_.x_;
		// postInvalidate lets this be called from threads other than the UI thread too.
		postInvalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Lays out again once the real size is known, since earlier calls may have used
		// screemWidth and 56 dp.
		placeKnob(modeSize());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.argb(200, 40, 40, 40));
		Rect_ bar = brushProgressBarRect_;
		Rect_ knob = brushPosRect_;
		int centre = knob.x_ + knob.width_ / 2;
		paint_.setColor(Color.GRAY);
		canvas.drawRect(bar.x_, bar.y_, bar.x_ + bar.width_, bar.y_ + bar.height_, paint_);
		paint_.setColor(Color.rgb(0x33, 0x99, 0xff));
		// The bar is coloured up to the knob's centre, showing how far along the range the size
		// is.
		canvas.drawRect(bar.x_, bar.y_, centre, bar.y_ + bar.height_, paint_);
		paint_.setColor(Color.WHITE);
		canvas.drawCircle(centre, knob.y_ + knob.height_ / 2, knob.width_ / 2, paint_);
		paint_.setColor(Color.BLACK);
		// The black dot grows with the pen size but never beyond the knob.
		canvas.drawCircle(centre, knob.y_ + knob.height_ / 2, Math.min(knob.width_, penSize_) / 2f, paint_);
	}
}
