package com.welmerex.gaea.client.manager;

import android.content.Context;

import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * The cache of the handwriting pads: the folder data/handwriting/ under the client's root.
 */
public class HandWritingCacheManager {

	private static HandWritingCacheManager gInstance_ = null;

	/**
	 * @param context not read: the cache lies under the client's root folder
	 */
	public static HandWritingCacheManager getInstance(Context context) {
		if (gInstance_ == null) {
			gInstance_ = new HandWritingCacheManager();
		}
		return gInstance_;
	}

	/**
	 * Deletes every cached file; the empty folder stays.
	 */
	public boolean clearAllData() {
		File folder = new File(Utils.getSysFilePath("handwriting", ""));
		FileUtils.clearFolder(folder.getPath());
		return folder.mkdirs() || folder.isDirectory();
	}
}
