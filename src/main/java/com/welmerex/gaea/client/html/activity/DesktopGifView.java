/*
 * Plays the preload drawable as a looping Movie, drawing one frame each time the view draws and
 * then requesting another draw.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.gaea.client.util.Utils;

public class DesktopGifView extends View {

	private Movie movie;


	/**
	 * Uptime in milliseconds of the first draw; zero means the animation has not started yet.
	 */
	private long movieStart;

	public DesktopGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		movie = Movie.decodeStream(getResources().openRawResource(
				Utils.getResourcesIdentifier(context,
						"R.drawable.exmobi_preload")));
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();

		if (movieStart == 0) { // first time
			movieStart = curTime;
		}

		if (movie != null) {
			// Offsets are half the gap between a 98 dp box, converted to pixels, and the movie's
			// dimensions.
			int x = (Utils.changeDipToPx(98)-movie.height()) / 2;
			int y = (Utils.changeDipToPx(98)-movie.width()) / 2;

			int duraction = movie.duration();
			// 转圈特效时间间隔
			int relTime = (int) ((curTime - movieStart) % duraction);
			movie.setTime(relTime);

			movie.draw(canvas,x,y);

			// Requesting another draw from inside onDraw keeps frames coming for as long as the
			// view is shown.
			invalidate();
		}
		super.onDraw(canvas);
	}
}
