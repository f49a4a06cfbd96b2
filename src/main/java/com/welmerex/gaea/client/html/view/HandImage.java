/*
 * Collects finger strokes into an off-screen bitmap (memBitmap_) and, in handwriting mode, turns
 * each finished character into a small bitmap in fonts_. stroke draws each segment into
 * memBitmap_, records it as a Path with a copy of the pen, and grows dirty_. Lifting the finger
 * schedules commit_ after 1000 ms; a new touch cancels it, so one character can span several
 * strokes. commitFont crops by dirty_, scales the paths to fontHeight_ and clears the bitmap.
 * setViewInfo must run before drawing or clearing, since it creates memBitmap_ and memCanvas_.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.manager.HandWritingCacheManager;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * The canvas of the handwriting pad (HandwritingActivity). In handwriting mode a character is
 * written large over the whole pad; once the pen has rested for a second it shrinks into the line
 * of written characters at the top, behind which a cursor blinks. In graffiti mode the strokes
 * stay where they are drawn. Saving writes the characters (or the drawing) as a PNG into the
 * handwriting cache and gives its path to the page's HandWritingView.
 */
public class HandImage extends android.view.View {
	/**
	 * True while a finger draws a stroke.
	 */
	public boolean isPainting_;
	/**
	 * True once something is written or drawn.
	 */
	public boolean isWrite_;

	private HandwritingActivity activity_;
	private InfoConstants info_;
	private int viewId_;
	private int mode_ = InfoConstants.HANDWRITINGMODE_HANDWRITING;
	private int color_ = Color.BLACK;
	private boolean canDraw_ = true;
	private boolean drawCursor_;
	private boolean cursorOn_;
	/**
	 * The strokes of the character being written, or the drawing in graffiti mode.
	 */
	private Bitmap memBitmap_;
	private Canvas memCanvas_;
	/**
	 * Bounding box of the strokes not yet committed, padded by the pen size. Empty means no
	 * character is in progress.
	 */
	private final RectF dirty_ = new RectF();
	/**
	 * The strokes of the character being written, and their pens.
	 */
	private final ArrayList<Path> paths_ = new ArrayList<Path>();
	/**
	 * One pen copy per path, at the same index as paths_, so each stroke is redrawn with the
	 * colour and width it had.
	 */
	private final ArrayList<Paint> pens_ = new ArrayList<Paint>();
	/**
	 * The written characters, each shrunk to the line's height.
	 */
	private final ArrayList<Bitmap> fonts_ = new ArrayList<Bitmap>();
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastX_;
	private float lastY_;
	/**
	 * Height of every committed character bitmap, and the line height used by drawFonts.
	 */
	private final int fontHeight_ = Utils.changeDipToPx(40);
	private final int margin_ = Utils.changeDipToPx(8);

	/**
	 * Runs one second after the pen lifts, unless a new touch removes it first.
	 */
	private final Runnable commit_ = new Runnable() {
		public void run() {
			commitFont();
			invalidate();
		}
	};
	/**
	 * Toggles the cursor every 500 ms by posting itself again. Only removeCallbacks in stopTimer,
	 * startCurorTimer or onDestroy ends the loop.
	 */
	private final Runnable blink_ = new Runnable() {
		public void run() {
			cursorOn_ = !cursorOn_;
			invalidate();
			postDelayed(this, 500);
		}
	};

	public HandImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint_.setStyle(Paint.Style.STROKE);
		paint_.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * @param alloc the area that is written on
	 * @param viewId the page's HandWritingView, whose mode the pad starts in
	 */
	public void setViewInfo(HandwritingActivity activity, Rect_ alloc, InfoConstants info, int viewId) {
		activity_ = activity;
		info_ = info;
		viewId_ = viewId;
		// Each side is at least 1 px, since Bitmap.createBitmap rejects a zero width or height.
		memBitmap_ = Bitmap.createBitmap(Math.max(1, alloc.width_), Math.max(1, alloc.height_), Bitmap.Config.ARGB_8888);
		memCanvas_ = new Canvas(memBitmap_);
		// The mode comes from the control while it is still on the active page; otherwise it stays
		// handwriting.
		if (control() != null) {
			mode_ = control().mode_;
		}
		startCurorTimer();
	}

	private HandWritingView control() {
		// Looks the control up by viewId_ in the active page of the active window on every call.
		// It yields null once that page is no longer active or holds another kind of view under
		// that id.
		View view = ((WinManagerModule) EventManager.getInstance().getModule(0)).getActiveWindow().getActivePage().intIdMap_
				.get(viewId_);
		return view instanceof HandWritingView ? (HandWritingView) view : null;
	}

	public int getMode() {
		return mode_;
	}

	/**
	 * Switches between handwriting and graffiti; what was written goes.
	 */
	public void changeMode() {
		// Passes the opposite of the current mode: true when now in graffiti. Switching to
		// handwriting does not restart the cursor; startCurorTimer must be called for that.
		setHandType(mode_ != InfoConstants.HANDWRITINGMODE_HANDWRITING);
		fonts_.clear();
		clearMemDC();
	}

	public void setHandType(boolean handwriting) {
		mode_ = handwriting ? InfoConstants.HANDWRITINGMODE_HANDWRITING : InfoConstants.HANDWRITINGMODE_GRAFFITI;
		if (!handwriting) {
			stopTimer();
			drawCursor_ = false;
		}
	}

	/**
	 * @param color an index of the pad's colours in handwriting mode, a colour in graffiti mode
	 */
	public void setColor(int color) {
		// In handwriting mode the argument is an index into the activity's colour list, e.g. 9
		// picks its tenth entry. In graffiti mode it is used directly as the colour.
		color_ = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? activity_.colorAdapter.color_list[color] : color;
	}

	/**
	 * Starts the cursor blinking (handwriting mode).
	 */
	public void startCurorTimer() {
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			drawCursor_ = true;
			// Removing first keeps repeated calls from running two blink loops at once.
			removeCallbacks(blink_);
			post(blink_);
		}
	}

	public void stopTimer() {
		removeCallbacks(blink_);
	}

	public void setDrawCursor(boolean draw) {
		drawCursor_ = draw;
	}

	public void setIsCanDraw(boolean canDraw) {
		canDraw_ = canDraw;
	}

	/**
	 * Deletes the last written character, unless a character is being written (clearMemDC drops
	 * that one).
	 */
	public void onDeleteFont() {
		// A non-empty dirty_ means strokes are pending; then nothing is removed.
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING && dirty_.isEmpty() && !fonts_.isEmpty()) {
			fonts_.remove(fonts_.size() - 1);
		}
	}

	/**
	 * Wipes the strokes that are not yet a character, or the whole drawing in graffiti mode.
	 */
	public void clearMemDC() {
		// Cancels a pending commit, so no commit runs against the strokes being wiped.
		removeCallbacks(commit_);
		memBitmap_.eraseColor(Color.TRANSPARENT);
		dirty_.setEmpty();
		paths_.clear();
		pens_.clear();
		// isWrite_ stays true only when committed characters remain in handwriting mode. A
		// graffiti drawing counts as nothing written after a wipe.
		isWrite_ = !fonts_.isEmpty() && mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed when drawing is off or before setViewInfo, so they reach
		// nothing below.
		if (!canDraw_ || memCanvas_ == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity_.hidenView();
			// A new stroke within the one-second wait cancels the commit, so it joins the same
			// character.
			removeCallbacks(commit_);
			isPainting_ = true;
			lastX_ = event.getX();
			lastY_ = event.getY();
			paths_.add(new Path());
			paths_.get(paths_.size() - 1).moveTo(lastX_, lastY_);
			// The 0.1 px offset makes a tap without movement still draw a segment.
			stroke(lastX_ + 0.1f, lastY_);
			// The pen is copied after stroke has set its colour and width, so it keeps them when
			// paint_ changes later.
			pens_.add(new Paint(paint_));
			break;
		case MotionEvent.ACTION_MOVE:
			stroke(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isPainting_ = false;
			isWrite_ = true;
			if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
				// Graffiti strokes are never committed; they stay in memBitmap_.
				postDelayed(commit_, 1000);
			}
			break;
		}
		invalidate();
		return true;
	}

	private void stroke(float x, float y) {
		// info_ must already be set by setViewInfo, since the pen size is read from it here.
		int size = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING ? info_.penSize_ : info_.graffitiPenSize_;
		paint_.setColor(color_);
		paint_.setStrokeWidth(size);
		memCanvas_.drawLine(lastX_, lastY_, x, y, paint_);
		paths_.get(paths_.size() - 1).lineTo(x, y);
		// The box grows by the pen size on each side. E.g. a line from (10,10) to (30,20) with
		// size 4 adds the box (6,6)-(34,24).
		dirty_.union(Math.min(lastX_, x) - size, Math.min(lastY_, y) - size, Math.max(lastX_, x) + size,
				Math.max(lastY_, y) + size);
		lastX_ = x;
		lastY_ = y;
	}

	/**
	 * Shrinks the strokes of the character being written into the line of characters.
	 */
	private void commitFont() {
		Rect crop = new Rect();
		// roundOut widens to whole pixels, so no edge of a stroke is cut off.
		dirty_.roundOut(crop);
		// intersect clips the crop to the bitmap and returns false when nothing lies on it, for
		// instance when dirty_ is empty.
		if (mode_ != InfoConstants.HANDWRITINGMODE_HANDWRITING
				|| !crop.intersect(0, 0, memBitmap_.getWidth(), memBitmap_.getHeight())) {
			return;
		}
		// The divisor is at least a quarter of the pad's height, so a small mark is not blown up
		// to full line height. E.g. with fontHeight_ 120 px, a pad 1600 px high and a 100×200 px
		// character, the divisor is max(200, 400) = 400 and scale is 0.3.
		float scale = fontHeight_ / (float) Math.max(Math.max(crop.width(), crop.height()), memBitmap_.getHeight() / 4);
		// The width is the scaled crop plus half a margin, which leaves a gap before the next
		// character.
		Bitmap font = Bitmap.createBitmap(Math.max(1, (int) (crop.width() * scale)) + margin_ / 2, fontHeight_,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(font);
		Matrix shrink = new Matrix();
		// Moves the crop's corner to the origin, scales it, then centres it vertically in the
		// line.
		shrink.setTranslate(-crop.left, -crop.top);
		shrink.postScale(scale, scale);
		shrink.postTranslate(0, (fontHeight_ - crop.height() * scale) / 2);
		for (int i = 0; i < paths_.size(); i++) {
			Path path = new Path(paths_.get(i));
			path.transform(shrink);
			Paint pen = new Paint(pens_.get(i));
			// Stroke widths shrink with the character but never below 2 dp, so thin strokes stay
			// visible.
			pen.setStrokeWidth(Math.max(Utils.changeDipToPx(2), pen.getStrokeWidth() * scale));
			canvas.drawPath(path, pen);
		}
		fonts_.add(font);
		memBitmap_.eraseColor(Color.TRANSPARENT);
		dirty_.setEmpty();
		paths_.clear();
		pens_.clear();
	}

	/**
	 * Draws the characters line by line from the top left, and the cursor behind them.
	 *
	 * @param canvas null to measure only
	 * @return the height of the lines
	 */
	private int drawFonts(Canvas canvas, boolean cursor) {
		int x = margin_;
		int y = margin_;
		for (Bitmap font : fonts_) {
			// Wraps to a new line when the character would cross the right margin. The first
			// character on a line is exempt, so one wider than the line sits alone instead of
			// wrapping again.
			if (x + font.getWidth() > memBitmap_.getWidth() - margin_ && x > margin_) {
				x = margin_;
				y += fontHeight_ + margin_;
			}
			if (canvas != null) {
				canvas.drawBitmap(font, x, y, null);
			}
			x += font.getWidth();
		}
		if (canvas != null && cursor) {
			Paint line = new Paint();
			line.setColor(Color.rgb(0x33, 0x99, 0xff));
			line.setStrokeWidth(Utils.changeDipToPx(2));
			// The cursor stands where the next character would go.
			canvas.drawLine(x, y, x, y + fontHeight_, line);
		}
		// Returns the height all lines need, with a trailing margin. With no characters it is
		// margin_ + fontHeight_ + margin_.
		return y + fontHeight_ + margin_;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		// Before setViewInfo only the white background is drawn.
		if (memBitmap_ == null) {
			return;
		}
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			drawFonts(canvas, drawCursor_ && cursorOn_);
		}
		// memBitmap_ is drawn last, so the character being written lies over the line of
		// characters.
		canvas.drawBitmap(memBitmap_, 0, 0, null);
	}

	/**
	 * Saves the characters, or the drawing, as a PNG of the handwriting cache and gives its path to
	 * the page's control.
	 */
	public void saveAndExit() {
		removeCallbacks(commit_);
		Bitmap image = memBitmap_;
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			// Commits any pending character first, so it is part of the saved image.
			commitFont();
			// The first drawFonts call only measures, sizing the image to the height the lines
			// need.
			image = Bitmap.createBitmap(memBitmap_.getWidth(), drawFonts(null, false), Bitmap.Config.ARGB_8888);
			drawFonts(new Canvas(image), false);
		}
		String path = HandWritingCacheManager.getInstance(getContext()).saveImage(image);
		// When the control is no longer on the active page, nothing is handed over, but the file
		// is still saved.
		if (control() != null) {
			control().setValue(path);
		}
	}

	public void onDestroy() {
		stopTimer();
		removeCallbacks(commit_);
		activity_ = null;
	}
}
