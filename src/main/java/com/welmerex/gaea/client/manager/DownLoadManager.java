/*
 * Starts each download on a new thread, which streams the body into a .tmp file and posts its
 * progress and its end to a main-looper Handler, so the lists, the notifications map and the
 * observers are changed on the UI thread. List 1 is built by scanning the folder only when the
 * folder path differs from the last scan; after that, finishing and deleting keep it up to date in
 * place. A cancel is a flag that the reading loop checks between reads, and the end of a cancelled
 * download finds nothing left to do.
 */
package com.welmerex.gaea.client.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The client's downloads: list 0 holds those running, list 1 the files in the download folder
 * (Utils.getSysFilePath("download", name)), newest first. A download is a plain HTTP GET; it is
 * written to name + ".tmp" and renamed when complete. Observers hear of every change on the UI
 * thread, and each running download shows a notification whose cancel button stops it.
 */
public class DownLoadManager {
	private static DownLoadManager instance_;

	/**
	 * Set when a running download is cancelled; the downloading list clears it when it opens.
	 */
	public boolean deleteflag;

	/**
	 * The application context, so the singleton holds no activity; it stays null until a caller
	 * passes a context, and getContext then falls back to GaeaMain's.
	 */
	private Context context_;
	/**
	 * All changes to the lists and every observer call from a download thread go through this
	 * main-looper handler.
	 */
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private final ArrayList<DownLoadInfo> downloading_ = new ArrayList<DownLoadInfo>();
	private final ArrayList<DownLoadInfo> downloaded_ = new ArrayList<DownLoadInfo>();
	/**
	 * The folder path of the last scan; getDownLoadInfos rescans only when the path differs, so
	 * while this is null the first call always scans.
	 */
	private String downloadedRoot_;
	private final ArrayList<DownLoadManagerActivity.TaskObserver> observers_ = new ArrayList<DownLoadManagerActivity.TaskObserver>();
	/**
	 * Keyed by transId_, so removeNotification finds the notification of a finished or cancelled
	 * download.
	 */
	private final HashMap<Integer, ExmobiNotification> notifications_ = new HashMap<Integer, ExmobiNotification>();
	/**
	 * One counter for running downloads and scanned files alike, so no two DownLoadInfo objects of
	 * this manager share a number.
	 */
	private int lastTransId_;

	/**
	 * @param context the application's context, for notifications and opening files, or null to
	 *        keep the one given before
	 */
	public static synchronized DownLoadManager getInstance(Context context) {
		if (instance_ == null) {
			instance_ = new DownLoadManager();
		}
		// A receiver is registered whenever the application context differs from the stored one,
		// the first call included; its broadcast carries the transId as "ItemId" and cancels that
		// download.
		if (context != null && instance_.context_ != context.getApplicationContext()) {
			instance_.context_ = context.getApplicationContext();
			instance_.context_.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					instance_.processRemovefileandtask(intent.getStringExtra("ItemId"), c);
				}
			}, new IntentFilter(instance_.context_.getPackageName() + ".download.notify.delete"));
		}
		return instance_;
	}

	/**
	 * Starts downloading url to the download folder under fileName; it shows in list 0 at once.
	 *
	 * @param cookies the cookies to send, or null
	 */
	public DownLoadInfo startDownLoad(String url, String fileName, String[] cookies) {
		final DownLoadInfo info = new DownLoadInfo();
		info.transId_ = ++lastTransId_;
		info.url_ = url;
		info.fileName_ = fileName;
		info.filePath_ = Utils.getSysFilePath("download", fileName);
		// Added before the thread starts, so list 0 already holds the download when observers hear
		// onNewTask.
		downloading_.add(info);
		Context context = getContext();
		// Without any context no notification is made; removeNotification later finds nothing in
		// the map and does nothing.
		if (context != null) {
			ExmobiNotification notification = new ExmobiNotification(context);
			notification.setUpNotification(fileName, "" + info.transId_);
			notifications_.put(info.transId_, notification);
		}
		notifyNewTask();
		// Cookies {"a=1", "b=2"} become "a=1;b=2", sent as one Cookie header.
		final String cookie = cookies == null ? null : TextUtils.join(";", cookies);
		new Thread() {
			@Override
			public void run() {
				download(info, cookie);
			}
		}.start();
		return info;
	}

	/**
	 * Runs on the download's thread.
	 */
	void download(final DownLoadInfo info, String cookie) {
		// Writing to the .tmp name keeps unfinished data out of list 1, whose scan skips .tmp
		// files.
		File part = new File(info.filePath_ + ".tmp");
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.url_).openConnection();
			if (cookie != null && cookie.length() > 0) {
				conn.setRequestProperty("Cookie", cookie);
			}
			// A status of 400 or more goes to the catch below, which logs it; the partial file is
			// then deleted.
			if (conn.getResponseCode() >= 400) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLengthLong gives -1 when the length is unknown; max turns that into 0,
			// which getProgressInfo shows as 0%.
			info.totalBytes_ = Math.max(conn.getContentLengthLong(), 0);
			part.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long shown = 0;
				// The loop ends at the end of the stream or once processRemovefileandtask sets
				// cancelled_, which is seen only between reads.
				for (int n; !info.cancelled_ && (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					info.currentBytes_ += n;
					// Progress is posted at most once every 500 ms; shown starts at 0, so the
					// first chunk posts at once.
					if (System.currentTimeMillis() - shown >= 500) {
						shown = System.currentTimeMillis();
						postProgress(info);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!info.cancelled_) {
				// Setting the total to the bytes received makes a download of unknown length end
				// at 100%.
				info.totalBytes_ = info.currentBytes_;
				File file = new File(info.filePath_);
				// Any file already there under the name is deleted first; when the rename still
				// fails, done stays false and the download counts as failed.
				file.delete();
				done = part.renameTo(file);
			}
		} catch (Exception e) {
			Log.e("DownLoadManager", info.url_ + ": " + e.getMessage());
		}
		// Reached after an error, a cancel or a failed rename, so no .tmp file is left behind.
		if (!done) {
			part.delete();
		}
		final boolean finished = done;
		handler_.post(new Runnable() {
			@Override
			public void run() {
				// remove returns false when processRemovefileandtask already took the download
				// out, so a cancelled download gets no second notice.
				if (!downloading_.remove(info)) {
					return;
				}
				removeNotification(info);
				if (finished) {
					List<DownLoadInfo> downloaded = getDownLoadInfos(1); // a first look at the folder finds the file
					// Drops older entries for the same path so that a repeated download shows
					// once, then puts the new one first to keep the newest-first order.
					for (int i = downloaded.size() - 1; i >= 0; i--) {
						if (downloaded.get(i).filePath_.equals(info.filePath_)) {
							downloaded.remove(i);
						}
					}
					downloaded.add(0, info);
					for (DownLoadManagerActivity.TaskObserver o : new ArrayList<DownLoadManagerActivity.TaskObserver>(observers_)) {
						o.onFinishTask(info);
					}
				} else {
					// A failed download only leaves list 0, which onNewTask redraws.
					notifyNewTask();
				}
			}
		});
	}

	private void postProgress(final DownLoadInfo info) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				ExmobiNotification notification = notifications_.get(info.transId_);
				if (notification != null) {
					notification.changeNotificationText((int) info.currentBytes_, (int) info.totalBytes_);
				}
				// Iterates over a copy so that an observer may add or remove observers during its
				// call.
				for (DownLoadManagerActivity.TaskObserver o : new ArrayList<DownLoadManagerActivity.TaskObserver>(observers_)) {
					o.onUpdateProgress(info);
				}
			}
		});
	}

	/**
	 * @param list 0 for the running downloads, 1 for the finished ones
	 */
	public int getCount(int list) {
		return getDownLoadInfos(list).size();
	}

	public DownLoadInfo getItem(int list, int index) {
		return getDownLoadInfos(list).get(index);
	}

	/**
	 * @param list 0 for the running downloads, 1 for the files in the download folder, newest
	 *        first
	 */
	public List<DownLoadInfo> getDownLoadInfos(int list) {
		if (list == 0) {
			// The live list, so callers see later adds and removes.
			return downloading_;
		}
		String folder = Utils.getSysFilePath("download", "");
		// The folder is scanned only when its path changes; afterwards the cached list is changed
		// only by download and menuDelTaskAndFile, so files put there by other means don't show.
		if (!folder.equals(downloadedRoot_)) {
			downloadedRoot_ = folder;
			downloaded_.clear();
			File[] files = new File(folder).listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Comparing b before a sorts the newest lastModified first.
						return Long.compare(b.lastModified(), a.lastModified());
					}
				});
				for (File f : files) {
					// Skips folders and the .tmp files of downloads still running or left behind.
					if (f.isFile() && !f.getName().endsWith(".tmp")) {
						DownLoadInfo info = new DownLoadInfo();
						info.transId_ = ++lastTransId_;
						info.fileName_ = f.getName();
						info.filePath_ = f.getPath();
						info.currentBytes_ = info.totalBytes_ = f.length();
						downloaded_.add(info);
					}
				}
			}
		}
		return downloaded_;
	}

	/**
	 * @return the path of finished download index
	 */
	public String getFilePath(int index) {
		return getItem(1, index).filePath_;
	}

	public void addObserver(DownLoadManagerActivity.TaskObserver observer) {
		observers_.add(observer);
	}

	public void removeAllObserver() {
		observers_.clear();
	}

	/**
	 * Stops the running download of this number and deletes what it received.
	 */
	public void processRemovefileandtask(String transId, Context context) {
		// The loop returns right after removing, so iteration never continues over the changed
		// list.
		for (DownLoadInfo info : downloading_) {
			if (("" + info.transId_).equals(transId)) {
				// The flag stops the download thread at its next read; its end then finds the info
				// gone from list 0.
				info.cancelled_ = true;
				downloading_.remove(info);
				new File(info.filePath_ + ".tmp").delete();
				removeNotification(info);
				deleteflag = true;
				notifyNewTask();
				return;
			}
		}
	}

	/**
	 * Opens finished download index in the application that shows its type.
	 */
	public void menuOpenFile(int index) {
		openFile(getItem(1, index).filePath_);
	}

	/**
	 * Opens the file in the application that shows its type.
	 */
	public void openFile(String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The MIME type comes from the file name, so the system offers the apps for that type.
		intent.setDataAndType(Uri.fromFile(file), Utils.getContentTypeByFileName(file.getName()));
		// NEW_TASK lets the start work from the application context, which is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// When no application handles the type, startActivity throws and the catch only logs.
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			Log.e("DownLoadManager", "no application opens " + file.getName());
		}
	}

	/**
	 * Deletes finished download index and its file.
	 */
	public void menuDelTaskAndFile(int index) {
		// Removing from the cached list keeps list 1 in step without a rescan.
		DownLoadInfo info = getDownLoadInfos(1).remove(index);
		new File(info.filePath_).delete();
		notifyNewTask();
	}

	private Context getContext() {
		return context_ != null ? context_ : GaeaMain.getContext();
	}

	private void removeNotification(DownLoadInfo info) {
		ExmobiNotification notification = notifications_.remove(info.transId_);
		if (notification != null) {
			notification.removeNotification(info.transId_);
		}
	}

	private void notifyNewTask() {
		for (DownLoadManagerActivity.TaskObserver o : new ArrayList<DownLoadManagerActivity.TaskObserver>(observers_)) {
			o.onNewTask();
		}
	}
}
