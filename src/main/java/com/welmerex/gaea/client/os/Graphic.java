/*
 * Wraps a Canvas with one shared anti-aliased Paint. drawString changes that paint's colour and
 * size, and drawImage then draws with the same paint.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The canvas that a page paints its views on.
 */
public class Graphic {
	public final Canvas canvas_;
	public final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Graphic(Canvas canvas) {
		canvas_ = canvas;
	}

	/**
	 * Draws the bitmap scaled into the rectangle.
	 */
	public void drawImage(Bitmap bitmap, Rect_ rect) {
		if (bitmap != null) {
			canvas_.drawBitmap(bitmap, null, new Rect(rect.x_, rect.y_, rect.x_ + rect.width_,
					rect.y_ + rect.height_), paint_);
		}
	}

	/**
	 * Draws one line of text with its top at y.
	 */
	public void drawString(String text, int x, int y, int color, int size) {
		paint_.setColor(color);
		paint_.setTextSize(size);
		// ascent is negative, so y minus it puts the baseline below y by the text's ascent, and
		// the top of the glyphs lands at y.
		canvas_.drawText(text, x, y - paint_.ascent(), paint_);
	}
}
