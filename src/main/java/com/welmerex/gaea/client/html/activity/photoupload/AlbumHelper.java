/*
 * One shared instance holds the list. init must supply a context before the first read, and the
 * first getImagesList call fills the list from PhotoUpUtils.getColumnData. Later calls reuse that
 * list until clearImagList or destroy empties it.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.content.Context;

import com.welmerex.gaea.client.util.PhotoUpUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device's pictures (MediaStore) as grid items, read once and kept until cleared.
 */
public class AlbumHelper {
	private static AlbumHelper instance_;
	private Context context_;
	private final ArrayList<ImageItem> images_ = new ArrayList<ImageItem>();

	public static synchronized AlbumHelper getHelper() {
		if (instance_ == null) {
			instance_ = new AlbumHelper();
		}
		return instance_;
	}

	public void init(Context context) {
		// Keeps the application context rather than the caller's, so the singleton does not hold
		// an activity alive.
		context_ = context.getApplicationContext();
	}

	/**
	 * @return the device's pictures, newest first; read on first use after init or clearImagList
	 */
	public ArrayList<ImageItem> getImagesList() {
		// The list is read again whenever it is empty, so an album with no pictures is queried on
		// every call. Without a context, the method returns an empty list.
		if (images_.isEmpty() && context_ != null) {
			for (HashMap<String, String> photo : PhotoUpUtils.getColumnData(context_)) {
				ImageItem item = new ImageItem();
				item.imageId = photo.get("image_id");
				item.imagePath = photo.get("path");
				images_.add(item);
			}
		}
		// Callers get a new list, so changing it leaves the kept one alone, but the ImageItem
		// objects themselves are shared.
		return new ArrayList<ImageItem>(images_);
	}

	public void clearImagList() {
		images_.clear();
	}

	public void destroy() {
		images_.clear();
		context_ = null;
	}
}
