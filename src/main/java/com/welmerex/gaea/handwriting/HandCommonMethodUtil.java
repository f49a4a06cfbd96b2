/*
 * Renders a signature pad's strokes into an offscreen bitmap and writes them out as a PNG, and
 * reads a saved image back.
 */
package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welmerex.gaea.client.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves and reads the signature pad's image.
 */
public class HandCommonMethodUtil {

	/**
	 * Draws the pad's strokes scaled to width x height (the pad's own size where one is not given)
	 * and saves them as a PNG at path.
	 */
	public static void getHandsignViewContent(HandSignWritingLayout view, String path, int width, int height,
			int quality, Context context) {
		// A non-positive width or height falls back to the view's own size, with at least 1 so
		// that createBitmap gets a valid size even before layout.
		int w = width > 0 ? width : Math.max(1, view.getWidth());
		int h = height > 0 ? height : Math.max(1, view.getHeight());
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// The scale maps view coordinates onto the bitmap; for example, a 400x200 view saved at
		// 200x100 scales by 0.5 both ways. The max(1) guards against dividing by zero for a view
		// not yet laid out.
		canvas.scale(w / (float) Math.max(1, view.getWidth()), h / (float) Math.max(1, view.getHeight()));
		view.onDraw(canvas); // the strokes without the ground
		FileUtils.createFile(path);
		try (OutputStream out = new FileOutputStream(path)) {
			image.compress(Bitmap.CompressFormat.PNG, quality, out);
		} catch (Exception e) {
			// A failed write deletes the file, so no partial image is left behind.
			new File(path).delete();
		}
	}

	/**
	 * @return the image of the file, or null
	 */
	public static Bitmap getBitmapFromFile(File file) {
		// A missing path or a directory gives null without calling FileUtils.
		return file.isFile() ? FileUtils.getBitmap(file.getPath(), null) : null;
	}
}
