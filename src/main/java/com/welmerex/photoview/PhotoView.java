/*
 * An ImageView whose drawing matrix is owned by a PhotoViewAttacher. The view forces the MATRIX
 * scale type and forwards touches to the attacher. It asks the attacher to refit whenever the
 * picture, the frame or the zoomability changes. The tap listener and scale setters write the
 * attacher's fields directly, and setScaleType becomes the attacher's fit rather than a change to
 * how ImageView draws.
 */
package com.welmerex.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture that zooms (PhotoViewAttacher): its scale type is the fit of the unzoomed picture;
 * when it is not zoomable it behaves as a plain image view.
 */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher attacher_;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher_ = new PhotoViewAttacher(this);
		// Goes to super so the override does not turn MATRIX into a fit; the attacher's image
		// matrix takes effect only under MATRIX.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The ImageView constructor can call this before attacher_ is assigned, so that early call
		// goes to ImageView.
		if (attacher_ == null) {
			super.setScaleType(scaleType);
		} else {
			attacher_.setFit(scaleType);
		}
	}

	public void setZoomable(boolean zoomable) {
		attacher_.zoomable_ = zoomable;
		// Turning zoom off refits the picture, which drops any current zoom and pan.
		if (!zoomable) {
			attacher_.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher_.tapListener_ = listener;
	}

	public void setMinScale(float scale) {
		attacher_.minScale_ = scale;
	}

	public void setMidScale(float scale) {
		attacher_.midScale_ = scale;
	}

	public void setMaxScale(float scale) {
		attacher_.maxScale_ = scale;
	}

	public float getScale() {
		return attacher_.getScale();
	}

	/**
	 * Zooms to the scale about the focal point (view pixels).
	 *
	 * @throws IllegalStateException when the scale lies outside the minimum and maximum scale
	 */
	public void zoomTo(float scale, float focalX, float focalY) {
		attacher_.zoomTo(scale, focalX, focalY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While zoomable, the attacher returns true, so ImageView never sees the event; clicks
		// then come from the attacher's single tap.
		return attacher_.onTouch(this, event) || super.onTouchEvent(event);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Also reached from the ImageView constructor before attacher_ exists.
		if (attacher_ != null) {
			attacher_.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		attacher_.update();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Refits only when the frame really changed, because a refit also forgets the zoom.
		if (changed) {
			attacher_.update();
		}
		return changed;
	}
}
