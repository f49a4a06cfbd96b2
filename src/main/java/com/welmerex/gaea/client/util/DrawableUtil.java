/*
 * Bitmap helpers built on the platform's BitmapFactory, Canvas and Bitmap.compress. They save a
 * bitmap as JPEG, scale a picture file into a JPEG copy, and read a picture's bounds. They also
 * shape a bitmap by drawing an opaque mask and then the picture through SRC_IN. Every bitmap
 * returned belongs to the caller. Only scaleAndSaveBitmapByWidth recycles bitmaps, and only when
 * asked to.
 */
package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.html.view.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: a bitmap written to a file, scaled copies of picture files and their size, a
 * drawable drawn into a bitmap, and bitmaps cut round.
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
		// The folders are made first because FileOutputStream does not create missing parent
		// folders.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 90 is the JPEG quality on the 0–100 scale. The try-with-resources closes the stream
			// whether compress succeeds or throws.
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
		// createBitmap throws for a zero or negative size, so each side is raised to at least 1.
		// The drawable still gets the bounds as given, so a width of 0 leaves a blank 1-pixel
		// bitmap.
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

	/**
	 * The shape is drawn first, as an opaque mask. SRC_IN then keeps the picture's pixels only
	 * where the mask has alpha, so the result takes the shape's anti-aliased edge. A negative
	 * radius selects the oval, which is why toRoundBitmap passes -1. A radius of 0 keeps a plain
	 * rectangle.
	 */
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
		// A null source rectangle takes the whole bitmap and stretches it into rect. So a 200x100
		// picture drawn into 50x50 is squeezed, not cropped.
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}


	/**
	 * Writes a JPEG copy of the picture, scaled to the width (0 keeps it) and compressed at the
	 * quality (0-100).
	 *
	 * @param recycle whether the decoded picture is freed after writing
	 * @return false when the picture cannot be read or written
	 */
	public static boolean scaleAndSaveBitmapByWidth(String from, int width, int quality, String to, boolean recycle) {
		Bitmap bitmap = BitmapFactory.decodeFile(from);
		if (bitmap == null) {
			return false;
		}
		// The height keeps the aspect ratio using integer division. Example: 1000x750 at width 400
		// gives 750*400/1000 = 300. Math.max(1, …) keeps a very flat picture at least one pixel
		// high. When no scaling is needed, scaled is the same object as bitmap.
		Bitmap scaled = width <= 0 || width == bitmap.getWidth() ? bitmap
				: Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
		try {
			File file = new File(to);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean written = scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return written;
		} catch (Exception e) {
			return false;
		} finally {
			// The finally block runs after the return value is already computed, so recycling
			// never changes the result. With recycle false, neither bitmap is returned, so both
			// are left to the garbage collector.
			if (recycle) {
				scaled.recycle();
				bitmap.recycle();
			}
		}
	}

	/**
	 * @return the picture's width and height, read without decoding its pixels
	 */
	public static ImageManager.ImageInfo getBitmapWidth(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without allocating pixels. A file that
		// cannot be decoded leaves both at -1 instead of throwing.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		ImageManager.ImageInfo info = new ImageManager.ImageInfo();
		info.imageURL = path;
		info.imageWith = options.outWidth;
		info.imageHeight = options.outHeight;
		return info;
	}
}
