/*
 * Shows a solid colour as a rounded-rectangle drawable, replacing any image the view held before.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.Utils;

/**
 * A colour swatch with round corners (the cells of the pads' colour grid).
 */
public class RoundCornerImageView extends ImageView {

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		// Each call makes a new drawable, and the 6 dp radius is converted to pixels for the
		// screen's density.
		GradientDrawable swatch = new GradientDrawable();
		swatch.setColor(color);
		swatch.setCornerRadius(Utils.changeDipToPx(6));
		setImageDrawable(swatch);
	}
}
