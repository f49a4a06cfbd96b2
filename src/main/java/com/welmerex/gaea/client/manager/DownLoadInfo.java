/*
 * Holds one download's state, written by the download thread and read on the UI thread for the
 * list and the notification.
 */
package com.welmerex.gaea.client.manager;

/**
 * One download: its number, file name and bytes received of all.
 */
public class DownLoadInfo {
	/**
	 * The task's number, which also numbers its notification.
	 */
	public int transId_;
	public String fileName_ = "";
	public String url_ = "";
	/**
	 * Where the file is saved.
	 */
	public String filePath_ = "";
	/**
	 * Volatile so the UI thread sees the download thread's latest count.
	 */
	public volatile long currentBytes_;
	/**
	 * The file's length as the server gives it, or 0 while unknown.
	 */
	public volatile long totalBytes_;
	volatile boolean cancelled_;

	/**
	 * @return the progress, such as "512K/2048K  25%"
	 */
	public String getProgressInfo() {
		// With 524288 of 2097152 bytes, percent is 524288*100/2097152 = 25; a total of 0 gives 0%
		// instead of dividing by zero.
		long percent = totalBytes_ > 0 ? currentBytes_ * 100 / totalBytes_ : 0;
		return currentBytes_ / 1024 + "K/" + totalBytes_ / 1024 + "K  " + percent + "%";
	}
}
