/*
 * Builds a new universal-image-loader option set on each call. Memory and disk caching are both
 * on, and every other option keeps the builder's default.
 */
package com.welmerex.gaea.client.html.view.imgpreview;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How the image preview loads an image whose url is tagged "#imageload#": kept in memory (the
 * save button takes it from there) and on disk.
 */
public class Options {

	public static DisplayImageOptions getListOptions(Context context, String tag, String charset) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
}
