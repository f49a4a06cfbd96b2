/*
 * Draws the scanner overlay. The overlay is a frame sized by the mode, the screen outside it
 * dimmed, and inside either a red scan line with the decoder's latest points or the decoded
 * picture, then a green border and the decoded text below. Each setter stores its value and asks
 * for a redraw. Points arrive through addPossibleResultPoint and are shared with onDraw under the
 * list's lock.
 */
package decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;

/**
 * The scanner's frame over the camera preview: the area around it darkened, a scan line, the
 * points the decoder finds, then the decoded picture and text.
 */
public final class ViewfinderView extends View {
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<ResultPoint> points = new ArrayList<ResultPoint>();
	private String mode = "0";
	private Bitmap resultBitmap;
	private String styled = "";
	/**
	 * True when a touch on the scanner sets up the camera again.
	 */
	public boolean isChange;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param mode "0" for the square frame of two-dimensional codes, else the wide frame of bar
	 *        codes
	 */
	public void setMode(String mode) {
		this.mode = mode;
		invalidate();
	}

	/**
	 * Shows the live frame again.
	 */
	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Shows the picture that a code was found in.
	 */
	public void drawResultBitmap(Bitmap bitmap) {
		resultBitmap = bitmap;
		invalidate();
	}

	/**
	 * Shows the decoded text under the frame.
	 */
	public void setstyled(String text) {
		styled = text == null ? "" : text;
		invalidate();
	}

	/**
	 * The list's lock is needed because onDraw reads the same list; postInvalidate asks for the
	 * redraw in a way that also works from a thread other than the UI thread.
	 */
	void addPossibleResultPoint(ResultPoint point) {
		synchronized (points) {
			points.add(point);
			if (points.size() > MAX_POINTS) {
				points.remove(0);
			}
		}
		postInvalidate();
	}

	Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		// Mode "0" gives a square three fifths of the shorter side, otherwise a band four fifths
		// of the width and a third as tall; on a 1080x1920 view that is 648x648 at (216, 636), or
		// 864x288 at (108, 816).
		int frameWidth = "0".equals(mode) ? Math.min(width, height) * 3 / 5 : width * 4 / 5;
		int frameHeight = "0".equals(mode) ? frameWidth : frameWidth / 3;
		int left = (width - frameWidth) / 2;
		int top = (height - frameHeight) / 2;
		return new Rect(left, top, left + frameWidth, top + frameHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		paint.setStyle(Paint.Style.FILL);
		// The surround is darker while a decoded picture is shown.
		paint.setColor(resultBitmap != null ? 0xb0000000 : 0x60000000);
		canvas.drawRect(0, 0, getWidth(), frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {
			paint.setColor(Color.RED);
			int middle = frame.centerY();
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 2, middle + 2, paint);
			paint.setColor(Color.YELLOW);
			synchronized (points) {
				for (ResultPoint point : points) {
					// Point coordinates are scaled from the view's size into the frame; max(1,
					// ...) keeps the divisor non-zero before the view has a size.
					canvas.drawCircle(frame.left + point.getX() * frame.width() / Math.max(1, getWidth()),
							frame.top + point.getY() * frame.height() / Math.max(1, getHeight()), 6, paint);
				}
			}
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame, paint);
		if (styled.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextSize(frame.width() / 12f);
			paint.setTextAlign(Paint.Align.CENTER);
			// The text is a twelfth of the frame's width, with its baseline two text sizes below
			// the frame; the paint is kept between draws, so its alignment is put back to left.
			canvas.drawText(styled, frame.centerX(), frame.bottom + paint.getTextSize() * 2, paint);
			paint.setTextAlign(Paint.Align.LEFT);
		}
	}
}
