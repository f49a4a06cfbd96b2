/*
 * Runs the inherited upload once for each app id, one after another on this single thread; each
 * upload takes and frees the file lock on its own.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * Background thread that uploads the cached records of each of the given apps, as ReadFile does
 * for one.
 */
public class ReadAllFile extends ReadFile {
	private final ArrayList<String> appids_;

	public ReadAllFile(Context context, ArrayList<String> appids) {
		super(context);
		appids_ = appids;
	}

	@Override
	public void run() {
		for (String appid : appids_) {
			upload(appid);
		}
	}
}
