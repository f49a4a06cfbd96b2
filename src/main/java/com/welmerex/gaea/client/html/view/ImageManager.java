/*
 * Resolves image urls to drawables through a lazily created singleton. The singleton maps the md5
 * of a url to the file a download was saved in. insertDataBase records that mapping.
 * getCustomImage looks it up and loads the saved file, or uses the url itself as a path when
 * nothing was recorded. Both methods are synchronized on the instance, so calls from different
 * threads don't interleave on the map.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.HashMap;

/**
 * The images of pages and skins: image files, and images downloaded into the image cache, which
 * are recorded under the md5 of their url.
 */
public class ImageManager {

	/**
	 * The kinds of the client's own images that a skin may replace.
	 */
	public enum ImageMan {
		SYSTEM_COMMON_OVERLAY, SYSTEM_TITLEBAR_BACK
	}

	/**
	 * An image: its url, its drawable once loaded, and its size.
	 */
	public static class ImageInfo {
		public Drawable imageDrawable;
		public String imageURL;
		public int imageWith;
		public int imageHeight;
	}

	private static ImageManager instance_;
	/**
	 * Kept only in memory, so the records are lost when the process ends.
	 */
	private final HashMap<String, String> cached_ = new HashMap<String, String>();

	public static synchronized ImageManager getInstance() {
		if (instance_ == null) {
			instance_ = new ImageManager();
		}
		return instance_;
	}

	/**
	 * Records a downloaded image.
	 *
	 * @param key the md5 of the image's url
	 * @param path the file it was saved to
	 */
	public synchronized void insertDataBase(String key, String path) {
		cached_.put(key, path);
	}

	/**
	 * @param url an image file's path, or the url of a downloaded image
	 * @param pageUid the page that shows it
	 * @return the image, or null when there is none
	 */
	public synchronized Drawable getCustomImage(String url, String pageUid) {
		if (url == null || url.length() == 0) {
			return null;
		}
		// E.g. once insertDataBase(md5(u), p) has run, getCustomImage(u, …) loads p; before that
		// it loads u itself.
		String path = cached_.get(Utils.md5(url));
		return FileUtils.getDrawable(path != null ? path : url, null);
	}
}
