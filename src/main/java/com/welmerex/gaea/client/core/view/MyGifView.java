/*
 * Draws an android.graphics.Movie scaled to fit the view and centred, and redraws it every 100 ms
 * while playing. The frame shown is time_, which is derived from start_ and the uptime clock.
 * Pausing freezes time_, and resuming moves start_ back by time_ so playback continues from the
 * same frame.
 */
package com.welmerex.gaea.client.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays a GIF resource in a loop (android.graphics.Movie), centred; while paused it shows the
 * frame it stopped at.
 */
public class MyGifView extends View {
	private Movie movie_;
	private boolean paused_;
	private long start_;
	private int time_;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		InputStream in = getResources().openRawResource(resId);
		movie_ = Movie.decodeStream(in);
		requestLayout();
	}

	public void setPaused(boolean paused) {
		if (!paused && paused_) {
			// Example: paused at time_ 400 and resumed at uptime 10000, start_ becomes 9600, so
			// the next frame is again at 400.
			start_ = SystemClock.uptimeMillis() - time_;
		}
		paused_ = paused;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A movie that failed to decode or has no width draws nothing, which also keeps the scale
		// division below from dividing by zero.
		if (movie_ == null || movie_.width() <= 0) {
			return;
		}
		// A movie that reports no duration loops over 1000 ms, so the modulo never divides by
		// zero.
		int duration = movie_.duration() > 0 ? movie_.duration() : 1000;
		if (!paused_) {
			long now = SystemClock.uptimeMillis();
			// A start_ of 0 means playback has not started; the first frame drawn fixes the start.
			if (start_ == 0) {
				start_ = now;
			}
			time_ = (int) ((now - start_) % duration);
		}
		movie_.setTime(time_);
		// Example: a 200x100 view and a 50x50 movie give min(4, 2) = 2, so the movie is drawn
		// 100x100 at x offset 50 and y offset 0.
		float scale = Math.min(getWidth() / (float) movie_.width(), getHeight() / (float) movie_.height());
		canvas.save();
		canvas.translate((getWidth() - movie_.width() * scale) / 2, (getHeight() - movie_.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie_.draw(canvas, 0, 0);
		canvas.restore();
		if (!paused_) {
			// This chain of redraws stops while paused; setPaused(false) starts it again through
			// invalidate.
			postInvalidateDelayed(100);
		}
	}
}
