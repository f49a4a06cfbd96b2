package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * A request of a page to the network module (3). Type 9 is a web download: a plain GET of the url
 * (hashMap_ "url", after "directurl:") with the page's cookies, saved as downloadFilename_ in the
 * client's download folder.
 */
public class GaeaReqEvent extends EventObj implements NetworkModule.Request {
	public String appid_;
	public int type_;
	public String[] appendCookies;
	public String downloadFilename_ = "";
	public HashMap<String, String> hashMap_ = new HashMap<String, String>();
	public boolean isDirectReq;
	public int srcModule_;

	public GaeaReqEvent(String appid, int type) {
		appid_ = appid;
		type_ = type;
	}

	@Override
	public void perform(Context context) {
		if (type_ == 9) {
			download();
		}
	}

	/**
	 * The whole web download in one call: GETs the url with the cookies into
	 * Utils.getSysFilePath("download", downloadFilename_).
	 *
	 * @return the file, or null when the download failed (no part of it is kept)
	 */
	public File download() {
		String url = hashMap_.get("url");
		File file = new File(Utils.getSysFilePath("download", downloadFilename_));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^directurl:", "")).openConnection();
			if (appendCookies != null) {
				StringBuilder cookies = new StringBuilder();
				for (String cookie : appendCookies) {
					cookies.append(cookies.length() > 0 ? "; " : "").append(cookie.trim());
				}
				conn.setRequestProperty("Cookie", cookies.toString());
			}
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
			return file;
		} catch (Exception e) {
			Log.e("GaeaReqEvent", "download " + url + ": " + e);
			file.delete();
			return null;
		}
	}
}
