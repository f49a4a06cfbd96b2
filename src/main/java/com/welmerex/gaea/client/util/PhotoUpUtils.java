/*
 * Reads rows from the external images table of the platform's MediaStore and decodes picture files
 * at a reduced, power-of-two scale. Both decoders read the bounds first with inJustDecodeBounds
 * and then choose an inSampleSize from them.
 */
package com.welmerex.gaea.client.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device's pictures (MediaStore) for the local album, and their decoding at a bounded size.
 */
public class PhotoUpUtils {

	/**
	 * @return the device's pictures, newest first: "image_id" and "path" of each
	 */
	public static ArrayList<HashMap<String, String>> getColumnData(Context context) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media._ID + " DESC");
		// query returns null when the provider cannot be reached, and then the list stays empty.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("image_id", cursor.getString(0));
			map.put("path", cursor.getString(1));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	/**
	 * @return the file of the picture with this MediaStore id, or null
	 */
	public static String getPhotoPathById(Context context, String imageId) {
		Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(imageId)),
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}

	/**
	 * @param minSideLength the smallest side wanted, or -1 for any
	 * @param maxNumOfPixels the most pixels wanted, or -1 for any
	 * @return the power of two that brings the picture of the options' bounds within both limits
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int size = 1;
		// The long cast keeps the pixel product from overflowing int. Example: 4000x3000 with a
		// limit of 1,000,000 pixels goes from 12M to 3M at size 2, then to 750k at size 4, and
		// stops at 4. With minSideLength 500 instead, the side 3000 halves while the next halving
		// still leaves at least 500: 1500 passes, 750 passes, 375 fails, giving 4.
		while ((maxNumOfPixels > 0 && (long) (options.outWidth / size) * (options.outHeight / size) > maxNumOfPixels)
				|| (minSideLength > 0 && Math.min(options.outWidth, options.outHeight) / (size * 2) >= minSideLength)) {
			size *= 2;
		}
		return size;
	}

	/**
	 * @return the picture decoded at a power-of-two scale that fits it in maxWidth x maxHeight
	 */
	public static Bitmap getBitmapByPath(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: 3000x2000 into 800x600 tries 3000 > 800, then 1500 > 800, and stops at 4, where
		// 750 and 500 fit. The limits are expected to be positive.
		while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
			options.inSampleSize *= 2;
		}
		// inJustDecodeBounds must be reset to false, or the second decodeFile would again read
		// only the bounds and return null.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
