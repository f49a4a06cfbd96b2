package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: a bitmap written to a file, a drawable drawn into a bitmap, and bitmaps cut round.
 */
public class DrawableUtil {

	/**
	 * Writes the image to the file as a JPEG, making its folder.
	 *
	 * @return false when there is no image or the file can't be written
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e("DrawableUtil", e.getMessage());
			return false;
		}
	}


	/**
	 * @return the drawable drawn into a bitmap of this size
	 */
	public static Bitmap drawabletoBitmap(Drawable drawable, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * @return the bitmap with its corners rounded by the radius in pixels
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		return clip(bitmap, bitmap.getWidth(), bitmap.getHeight(), radius);
	}

	/**
	 * @return the bitmap scaled to the size and cut to the circle (ellipse) inside it
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int width, int height) {
		return clip(bitmap, width, height, -1);
	}

	private static Bitmap clip(Bitmap bitmap, int width, int height, int radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, width, height);
		if (radius < 0) {
			canvas.drawOval(rect, paint);
		} else {
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}
}
