/*
 * Mirror of one uploadtask row: every string starts as "" and the two stored ints as 0, matching
 * the table defaults.
 */
package com.welmerex.upload.model;

/**
 * One background upload task, a row of the upload database. Text fields are never null.
 */
public class UpTaskDetailItem {
	/**
	 * The row's number, as text.
	 */
	public String id = "";
	public String name = "";
	/**
	 * "0" sent, "1" failed, anything else still to be sent.
	 */
	public String result = "";
	/**
	 * "1" sends only on Wi-Fi, "0" on any network.
	 */
	public String isUseWifi = "0";
	/**
	 * The request as JSON: url, queryUrl, jobName, isOnlyWifi, requestHeader, data.
	 */
	public String params = "";
	public String type = "";
	public String resultText = "";
	/**
	 * "yyyy-MM-dd HH:mm:ss SSS" once finished, else "".
	 */
	public String endtime = "";
	public String formsubmitid = "";
	/**
	 * sendsize, totalsize and rate are not columns of uploadtask; UploadDbManager neither reads
	 * nor writes them.
	 */
	public String sendsize = "";
	public String totalsize = "";
	public int status;
	public int showtype;
	public int rate;

	@Override
	public String toString() {
		// Leaves out type, status, showtype and the result text.
		return "id=" + id + " name=" + name + " result=" + result + " isUseWifi=" + isUseWifi
				+ " endtime=" + endtime + " params=" + params;
	}
}
