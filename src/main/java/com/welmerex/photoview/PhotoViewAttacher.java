/*
 * Keeps two matrices. base_ fits the drawable into the padded content area by the fit type, and
 * zoom_ holds the user's scale and pan on top of it. apply() multiplies the two into draw_ and
 * hands it to the view, and update() rebuilds base_ and clears zoom_, so any refit forgets the
 * zoom. Touches go to a pinch detector and a gesture detector, which change zoom_ and call
 * apply(); getScale() reads the zoom factor from zoom_ alone.
 */
package com.welmerex.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * The zoom of a PhotoView: the picture fits the view (its scale type), then pinch and double tap
 * zoom it between the minimum, middle and maximum scale, a drag moves it while zoomed, and a tap
 * is reported as a tap on the picture or beside it.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Takes taps: onPhotoTap on the picture (x and y as fractions of its size), onOtherTap beside it
	 * (view pixels).
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);

		void onOtherTap(float x, float y);
	}

	private final ImageView view_;
	/**
	 * Maps drawable pixels to content pixels for the unzoomed fit; it is the identity when there
	 * is no drawable or no size yet.
	 */
	private final Matrix base_ = new Matrix();
	/**
	 * Receives only uniform scales and translations, so its x scale is the zoom factor.
	 */
	private final Matrix zoom_ = new Matrix();
	private final Matrix draw_ = new Matrix();
	private final GestureDetector gestures_;
	private final ScaleGestureDetector pinch_;
	private ImageView.ScaleType fit_ = ImageView.ScaleType.FIT_CENTER;
	/**
	 * Scales are factors over the fit; the defaults give double-tap steps of 1.0, 1.75 and 3.0.
	 */
	float minScale_ = 1.0f;
	float midScale_ = 1.75f;
	float maxScale_ = 3.0f;
	boolean zoomable_ = true;
	OnPhotoTapListener tapListener_;

	public PhotoViewAttacher(ImageView view) {
		view_ = view;
		gestures_ = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// While zoomed past the minimum, the parent may not intercept, so a drag pans the
				// picture instead of going to the parent; the 0.01 margin absorbs float drift at
				// the minimum.
				view_.getParent().requestDisallowInterceptTouchEvent(getScale() > minScale_ + 0.01f);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Without a listener the tap becomes an ordinary click.
				if (tapListener_ == null) {
					return view_.performClick();
				} else if (rect != null && rect.contains(e.getX(), e.getY())) {
					// Gives the tap as a fraction of the shown picture: with rect left 100, width
					// 200 and tap x 150, the result is 0.25.
					tapListener_.onPhotoTap(view_, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				} else {
					tapListener_.onOtherTap(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Cycles to mid, then max, then min: with the defaults, 1.0 goes to 1.75, 1.75 to
				// 3.0, and 3.0 back to 1.0; zoomTo does not throw here while min ≤ mid ≤ max.
				zoomTo(scale < midScale_ - 0.01f ? midScale_ : scale < maxScale_ - 0.01f ? maxScale_ : minScale_, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (getScale() > minScale_ + 0.01f) {
					// dx and dy are the distance the finger moved away, so negating them makes the
					// picture follow the finger; at the minimum scale, drags are ignored.
					zoom_.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}
		});
		pinch_ = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale() * detector.getScaleFactor();
				// A step that would leave min..max is dropped, not clamped: at 2.9 a factor of 1.1
				// gives 3.19 and nothing changes, so the scale can stop short of a limit.
				if (scale >= minScale_ && scale <= maxScale_) {
					zoom_.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					apply();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets PhotoView pass the event on to ImageView.
		if (!zoomable_) {
			return false;
		}
		// Both detectors see every event, pinch first.
		pinch_.onTouchEvent(event);
		gestures_.onTouchEvent(event);
		return true;
	}

	/**
	 * @return the zoom above the fitted picture
	 */
	public float getScale() {
		float[] values = new float[9];
		zoom_.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * Zooms to the scale about the focal point.
	 *
	 * @throws IllegalStateException when the scale lies outside the minimum and maximum scale
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		// The bounds are checked exactly, without the 0.01 margin used by the gestures.
		if (scale < minScale_ || scale > maxScale_) {
			throw new IllegalStateException("scale " + scale + " outside " + minScale_ + ".." + maxScale_);
		}
		// After the check only equality reaches here: it replaces zoom_ with a plain scale about
		// the content centre and drops any pan; with the default minimum of 1.0 this is the
		// identity.
		if (scale <= minScale_) {
			zoom_.setScale(scale, scale, (view_.getWidth() - view_.getPaddingLeft() - view_.getPaddingRight()) / 2f,
					(view_.getHeight() - view_.getPaddingTop() - view_.getPaddingBottom()) / 2f);
			apply();
			return;
		}
		// The step is relative to the current zoom: going from 1.5 to 3.0 gives a by of 2.0.
		float by = scale / getScale();
		zoom_.postScale(by, by, focalX, focalY);
		apply();
	}

	private static Matrix.ScaleToFit toFit(ImageView.ScaleType fit) {
		switch (fit) {
			case FIT_XY:
				return Matrix.ScaleToFit.FILL;
			case FIT_START:
				return Matrix.ScaleToFit.START;
			case FIT_END:
				return Matrix.ScaleToFit.END;
			// CENTER, CENTER_CROP and CENTER_INSIDE are handled in update before this is reached,
			// so the default covers FIT_CENTER and MATRIX.
			default:
				return Matrix.ScaleToFit.CENTER;
		}
	}

	void setFit(ImageView.ScaleType fit) {
		fit_ = fit;
		update();
	}

	/**
	 * Fits the picture again (a new picture, size or fit) and forgets the zoom.
	 */
	void update() {
		Drawable d = view_.getDrawable();
		// The size excludes padding, because ImageView offsets by the padding when it draws, so
		// the matrix works in content pixels.
		int width = view_.getWidth() - view_.getPaddingLeft() - view_.getPaddingRight();
		int height = view_.getHeight() - view_.getPaddingTop() - view_.getPaddingBottom();
		base_.reset();
		zoom_.reset();
		// Before layout the size is 0, so base_ stays the identity until setFrame calls update
		// again.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
			RectF from = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			if (fit_ == ImageView.ScaleType.CENTER) {
				// CENTER keeps the picture's size: a picture 200 wide in 400 gets an offset of
				// 100.
				base_.postTranslate((width - from.width()) / 2, (height - from.height()) / 2);
			} else if (fit_ == ImageView.ScaleType.CENTER_CROP || fit_ == ImageView.ScaleType.CENTER_INSIDE) {
				float sx = width / from.width();
				float sy = height / from.height();
				// Content 400x300 with a picture 800x400 gives sx 0.5 and sy 0.75. CENTER_CROP
				// picks 0.75 (600x300, shifted by -100, 0), and CENTER_INSIDE picks 0.5 (400x200,
				// shifted by 0, 50). CENTER_INSIDE never scales above 1.
				float s = fit_ == ImageView.ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(1f, Math.min(sx, sy));
				base_.postScale(s, s);
				base_.postTranslate((width - from.width() * s) / 2, (height - from.height() * s) / 2);
			} else {
				base_.setRectToRect(from, new RectF(0, 0, width, height), toFit(fit_));
			}
		}
		apply();
	}

	private void apply() {
		draw_.set(base_);
		// postConcat applies zoom_ after base_, so zoom and pan act in content pixels, not
		// drawable pixels.
		draw_.postConcat(zoom_);
		view_.setImageMatrix(draw_);
	}

	/**
	 * @return where the picture shows in the view, or null without a picture
	 */
	public RectF getDisplayRect() {
		Drawable d = view_.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Uses draw_ as last applied, so the rect is in content pixels and includes the current
		// zoom and pan.
		draw_.mapRect(rect);
		return rect;
	}
}
