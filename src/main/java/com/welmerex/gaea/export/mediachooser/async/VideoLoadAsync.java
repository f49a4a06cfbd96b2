/*
 * Loads a video thumbnail off the main thread and gives it to a grid cell's image view when done.
 * The constructor tags the view with the task. doInBackground first looks in the shared cache, and
 * only when the grid is not scrolling reads the first frame, crops it and caches it. onPostExecute
 * sets the image only if the view still carries this task.
 */
package com.welmerex.gaea.export.mediachooser.async;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a video's first frame, cut to a square of the given width, in a grid cell's image view.
 * The thumbnails are kept in a cache that the grids share.
 */
public class VideoLoadAsync extends MediaAsync<String, String, String> {
	/**
	 * This is the cache's upper bound: the 61st insert drops the least recently used thumbnail.
	 */
	private static final int CACHE_SIZE = 60;
	/**
	 * The thumbnails by video path, the most recently used kept; null until the first is made and
	 * after the chooser ends.
	 */
	public static Map<String, Bitmap> mCache;

	private final ImageView imageView_;
	private final boolean isScrolling_;
	private final int width_;
	private Bitmap bitmap_;

	/**
	 * @param adapter the grid of the cell
	 * @param isScrolling true while the grid scrolls: only a cached thumbnail is shown
	 */
	public VideoLoadAsync(ArrayAdapter<?> adapter, ImageView imageView, boolean isScrolling, int width) {
		imageView_ = imageView;
		isScrolling_ = isScrolling;
		width_ = width;
		// the cell shows the thumbnail of its latest task only
		imageView.setTag(this);
	}

	public static synchronized Map<String, Bitmap> getGalleryCache() {
		if (mCache == null) {
			// Access order, set by the third argument true, moves an entry to the newest end on
			// every get, so eviction removes the least recently used one. The synchronized wrapper
			// guards the map because tasks read and write it from pool threads.
			mCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
				@Override
				protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
					return size() > CACHE_SIZE;
				}
			});
		}
		return mCache;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		// While scrolling, a miss leaves bitmap_ null, and onPostExecute then sets null on the
		// cell.
		bitmap_ = getGalleryCache().get(url);
		if (bitmap_ == null && !isScrolling_) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(url);
				Bitmap frame = retriever.getFrameAtTime(0);
				if (frame != null) {
					bitmap_ = ThumbnailUtils.extractThumbnail(frame, width_, width_);
					getGalleryCache().put(url, bitmap_);
				}
			} catch (Exception e) {
				// not a video the platform reads: the cell stays empty
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
					// nothing was opened
				}
			}
		}
		return url;
	}

	@Override
	protected void onPostExecute(String url) {
		// A recycled cell is re-tagged by a newer task, so this older result is dropped and does
		// not overwrite the newer image.
		if (imageView_.getTag() == this) {
			imageView_.setImageBitmap(bitmap_);
		}
	}
}
