/*
 * Each pad holds its own instance for the three current pen sizes. The static ranges are shared by
 * every pad and by PaintSliderView, which clamps sizes to them.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.util.Utils;

/**
 * The pen of the handwriting and signature pads: the modes, the ranges of the pen sizes in pixels,
 * and the sizes that the pad's slider sets for each mode.
 */
public class InfoConstants {
	public static final int HANDWRITINGMODE_HANDWRITING = 0;
	public static final int HANDWRITINGMODE_GRAFFITI = 1;
	public static final int HANDWRITINGMODE_SIGNATURE = 2;

	/**
	 * These are computed from dp when the class first loads, so they use the display density of
	 * that moment.
	 */
	public static int minBrushSize = Utils.changeDipToPx(4);
	public static int maxBrushSize = Utils.changeDipToPx(16);
	public static int minGraffiti = Utils.changeDipToPx(2);
	public static int maxGraffiti = Utils.changeDipToPx(24);

	public int penSize_ = minBrushSize;
	public int graffitiPenSize_ = minGraffiti;
	public int signPenSize_ = Utils.changeDipToPx(2);

	public void setPenSize(int size) {
		penSize_ = size;
	}

	public void setGraffitiPenSize(int size) {
		graffitiPenSize_ = size;
	}

	public void setSignPenSize(int size) {
		signPenSize_ = size;
	}
}
