/*
 * Waits for the shared file lock, reads the whole cache file and posts it, then frees the lock at
 * the end whether or not the post worked. The lock is a flag in UaaConstants, tested and set under
 * the WriteFile class monitor.
 */
package com.welmerex.mobiark.uaa.util;

import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Background thread that uploads the current app's cached records to UaaConstants.Url and, when
 * the server takes them (HTTP 200), deletes the cache file. Nothing is sent while no URL is set.
 */
public class ReadFile extends Thread {
	protected Context context;

	public ReadFile(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		upload(MobArkAgent.appkey);
	}

	/**
	 * Sends the cache file of this appkey as the body of a JSON POST. The file is locked with
	 * UaaConstants.fileAvailable, as WriteFile does, while it is read and deleted.
	 */
	protected void upload(String appkey) {
		String url = UaaConstants.Url;
		if (url == null || url.length() == 0) {
			return;
		}
		// Polls every 500 ms until the flag is free. An interrupt gives up and returns without
		// taking the lock.
		while (true) {
			synchronized (WriteFile.class) {
				if (UaaConstants.fileAvailable) {
					UaaConstants.fileAvailable = false;
					break;
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					"mobclick_agent_cached_" + appkey);
			StringBuffer sb = new StringBuffer();
			Utils.readTxtFile(file.getPath(), sb);
			// An empty or missing file sends no request.
			if (sb.length() > 0) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(sb.toString().getBytes("utf-8"));
				out.close();
				// Any status other than 200 keeps the file, so the same records are sent again on
				// the next upload.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					file.delete();
				}
				conn.disconnect();
			}
		} catch (Exception e) {
			Utils.printLog("e", "ReadFile", "upload: " + e);
		}
		// This line is reached after every outcome, because the catch above takes every exception.
		UaaConstants.fileAvailable = true;
	}
}
