/*
 * Carries a control's url request and, as a Request, performs the image download itself on a
 * module 3 worker. perform writes the body into a cache file named by the hash of mark and records
 * the path, or null. It then posts itself so that CallBackManager can deliver it to the waiting
 * control.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for a url of a page's control: its parameters (postParam_: "url", "appid",
 * "charset", "pushidentifier", "channelid") and the control that waits for the answer. An image
 * request (isGetImgReq_) that module 3 performs fetches the url into the image cache
 * (EventObj.IMG_CACHEDIR + the MD5 of mark without its type) and hands the request back, with
 * filePath_ set (null when it failed), through CallBackManager on the UI thread.
 */
public class ConnentURLEvent extends EventObj implements NetworkModule.Request {
	public String appid_;
	/**
	 * What is asked: 6 a file of the app's server, 107 a direct url.
	 */
	public int type_;
	public boolean isPreview_;
	public boolean isBackGroundReq_;
	public boolean isNewWindow_;
	public boolean isGetImgReq_;
	public HtmlPage htmlPage_;
	public String htmlPageUniqueIdentifier_ = "";
	public View ctrlView_;
	public int lParam_;
	public int wParam_;
	public int srcModule_;
	/**
	 * Filled by the sender; module 1 replaces "url" with the platform server's url before module 3
	 * reads it.
	 */
	public Map<String, String> postParam_ = new HashMap<String, String>();
	/**
	 * The key that the waiting control knows the answer by (an image's url as the page gave it).
	 */
	public String mark = "";
	/**
	 * The answer: the fetched file, or null when the fetch failed.
	 */
	public String filePath_;

	public ConnentURLEvent(String appid, int type) {
		appid_ = appid;
		type_ = type;
	}

	@Override
	public void perform(Context context) {
		// The file is named by hashing mark after removeUrlType, so the same mark always maps to
		// the same file, and a second fetch overwrites the first.
		File file = new File(EventObj.IMG_CACHEDIR + Utils.md5(FileUtils.removeUrlType(mark)));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(postParam_.get("url")).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Only 200 counts; any other status deletes the file and reports null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// Set only after the whole body is written and the file closed.
			filePath_ = file.getPath();
		} catch (Exception e) {
			Log.e("ConnentURLEvent", postParam_.get("url") + ": " + e);
			// Removes a partly written file so that no truncated image stays in the cache.
			file.delete();
			filePath_ = null;
		}
		// The callback is posted in both cases, after filePath_ has its final value, so the
		// waiting control always hears back.
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				CallBackManager.getInstance().callBack(ConnentURLEvent.this);
			}
		});
	}
}
