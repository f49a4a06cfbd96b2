package com.welmerex.gaea.client.html.view.preview;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.view.FilePreview;
import com.welmerex.gaea.client.manager.AdapterDataManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.photoview.ui.ViewPagerActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The document preview: a document (url, file name) shows as the images of its pages, fetched
 * one at a time into root + "data/preview/" + the md5 of the document + "/" + the page number.
 * A page is asked of the document's url with the query page, type and filename; the answer is the
 * page's image, with the number of pages in the header X-Page-Count. The first page of a
 * control's document opens the viewer (ViewPagerActivity); each later page goes to the open
 * viewer (setPreloadGone).
 */
public class PreviewManager {
	private static PreviewManager instance_;
	/**
	 * The control whose document shows; a bare FilePreview while the viewer asks for pages.
	 */
	public FilePreview foucsView_;
	private volatile HttpURLConnection connection_;

	public static synchronized PreviewManager getInstance() {
		if (instance_ == null) {
			instance_ = new PreviewManager();
		}
		return instance_;
	}

	/**
	 * @return the key of the event's document
	 */
	public String getMd5(PreviewFileEvent event) {
		return Utils.md5(event.url_ + "#" + event.fileName_);
	}

	private static String pagePath(String md5, int page) {
		return Global.getFileRootPath() + "data/preview/" + md5 + "/" + page;
	}

	/**
	 * @return true when the page is in the preview folder and has gone to the viewer; false when
	 *         it is fetched (module 3) and goes there later
	 */
	public boolean processPreviewFileEvent(PreviewFileEvent event, String md5, Context context, String fileName,
			String extra) {
		if (!event.isNeedOpenNewPage_ && new File(pagePath(md5, Utils.parseToInt(event.pageNum_, 1))).exists()) {
			pageArrived(event, -1);
			return true;
		}
		EventManager.getInstance().sendEvent(3, event, context);
		return false;
	}

	/**
	 * Fetches the event's page (on module 3's thread) and hands it on, on the UI thread; a later
	 * page that can't be had is handed on without its file, a first page not at all.
	 */
	public void fetch(final PreviewFileEvent event) {
		int page = Utils.parseToInt(event.pageNum_, 1);
		File file = new File(pagePath(getMd5(event), page));
		int pages;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(event.url_ + (event.url_.contains("?") ? "&" : "?")
					+ "page=" + page + "&type=" + event.type_ + "&filename=" + URLEncoder.encode(event.fileName_, "UTF-8"))
					.openConnection();
			connection_ = connection;
			pages = connection.getHeaderFieldInt("X-Page-Count", 1);
			FileUtils.saveStream(connection.getInputStream(), file);
		} catch (Exception e) {
			Log.e("PreviewManager", event.url_ + " page " + page + ": " + e);
			if (event.isNeedOpenNewPage_) {
				return;
			}
			pages = -1; // the open viewer is told all the same, so that it stops waiting for the page
		} finally {
			connection_ = null;
		}
		final int count = pages;
		Utils.openPageHander.post(new Runnable() {
			@Override
			public void run() {
				pageArrived(event, count);
			}
		});
	}

	/**
	 * Drops the fetch in progress.
	 */
	public void disconnect() {
		HttpURLConnection connection = connection_;
		if (connection != null) {
			connection.disconnect();
		}
	}

	private void pageArrived(PreviewFileEvent event, int pages) {
		int page = Utils.parseToInt(event.pageNum_, 1);
		if (event.isNeedOpenNewPage_) {
			ArrayList<String> paths = new ArrayList<String>();
			for (int i = 1; i <= pages; i++) {
				paths.add(pagePath(getMd5(event), i));
			}
			AdapterDataManager.getInstance().setPreviewInfo(paths);
			Context context = GaeaMain.getContext();
			Intent intent = new Intent(context, ViewPagerActivity.class);
			intent.putExtra("currentPage", page);
			intent.putExtra("totalPage", pages);
			intent.putExtra("url", event.url_);
			intent.putExtra("fileName", event.fileName_);
			context.startActivity(intent);
			if (foucsView_ != null) {
				foucsView_.onOpened(pages);
			}
		} else if (ViewPagerActivity.ViewPagerActivityIns_ != null) {
			((ViewPagerActivity) ViewPagerActivity.ViewPagerActivityIns_).setPreloadGone(page);
		}
	}
}
