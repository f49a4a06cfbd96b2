/*
 * A cache hit calls back at once on the caller's thread. A miss is decoded on one of two worker
 * threads and the result is posted to the main looper. Entries are soft references, so the
 * collector may drop them and a later call then decodes again.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.welmerex.gaea.client.util.PhotoUpUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid thumbnails: decoded off the UI thread (the thumbnail file, else the picture at a small
 * size), kept while memory allows, and handed to a callback on the UI thread.
 */
public class BitmapCache {
	private static final int SIZE = 256;

	/**
	 * Takes a decoded picture; params[0] is the picture's path.
	 */
	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private final HashMap<String, SoftReference<Bitmap>> cache_ = new HashMap<String, SoftReference<Bitmap>>();
	private final ExecutorService workers_ = Executors.newFixedThreadPool(2);
	private final Handler ui_ = new Handler(Looper.getMainLooper());

	public void displayBmp(final ImageView imageView, final String thumbPath, final String sourcePath,
			final ImageCallback callback) {
		// With no thumbnail, the picture's path is the key. A later call that gives a thumbnail
		// for the same picture therefore uses a different entry.
		final String key = thumbPath != null ? thumbPath : sourcePath;
		SoftReference<Bitmap> cached;
		// The map is locked because worker threads write to it while the caller reads.
		synchronized (cache_) {
			cached = cache_.get(key);
		}
		// A reference whose bitmap has been collected counts as a miss.
		if (cached != null && cached.get() != null) {
			callback.imageLoad(imageView, cached.get(), sourcePath);
			return;
		}
		workers_.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = thumbPath != null ? BitmapFactory.decodeFile(thumbPath) : null;
				if (bitmap == null) {
					// Falls back to decoding the picture itself when there is no thumbnail or it
					// can't be decoded, asking for 256 by 256.
					bitmap = PhotoUpUtils.getBitmapByPath(sourcePath, SIZE, SIZE);
				}
				final Bitmap loaded = bitmap;
				synchronized (cache_) {
					cache_.put(key, new SoftReference<Bitmap>(loaded));
				}
				ui_.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, loaded, sourcePath);
					}
				});
			}
		});
	}

	public void destroyBitmapCache() {
		// Interrupts running decodes and refuses new tasks, so after this a cache miss can't be
		// loaded.
		workers_.shutdownNow();
		synchronized (cache_) {
			cache_.clear();
		}
	}
}
