/*
 * Runs on AsyncTask's background thread over a copy of the first batch, so later changes to the
 * caller's list don't disturb the loop. Each image saved is published to the UI thread, where
 * onProgressUpdate hands its request back to the control; a url that fails is logged and skipped,
 * and the next one goes on.
 */
package com.welmerex.gaea.client.manager;

import android.os.AsyncTask;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads a batch of image requests (ConnentURLEvent, postParam_ "url") one after another into
 * the album cache, EventObj.ALUBIMG_CACHEDIR + the md5 of the url; after each, the control that
 * asked takes the request in handleEvent.
 */
public class ImageInnerLoadTask extends AsyncTask<ArrayList<ConnentURLEvent>, ConnentURLEvent, Void> {

	@Override
	protected Void doInBackground(ArrayList<ConnentURLEvent>... batches) {
		// Only the first list passed to execute is read.
		for (ConnentURLEvent request : new ArrayList<ConnentURLEvent>(batches[0])) {
			// A cancel stops the batch between downloads; the one under way still finishes.
			if (isCancelled()) {
				break;
			}
			String url = request.postParam_.get("url");
			// removeUrlType is applied both to the cache name and to the fetched url, so the name
			// matches what was fetched.
			File file = new File(EventObj.ALUBIMG_CACHEDIR + Utils.md5(FileUtils.removeUrlType(url)));
			try {
				FileUtils.saveStream(new URL(FileUtils.removeUrlType(url)).openStream(), file);
				publishProgress(request);
			} catch (Exception e) {
				Log.e("ImageInnerLoadTask", url + ": " + e);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(ConnentURLEvent... loaded) {
		// A request without a control is still downloaded, but no one is told.
		if (loaded[0].ctrlView_ != null) {
			loaded[0].ctrlView_.handleEvent(loaded[0]);
		}
	}
}
