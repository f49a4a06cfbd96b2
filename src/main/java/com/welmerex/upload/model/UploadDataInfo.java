/*
 * A plain holder for one parsed upload request. Strings start as "", flags as false and both
 * collections empty, so a reader sees no null unless one is assigned.
 */
package com.welmerex.upload.model;

import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The request of one upload task, read from its params.
 */
public class UploadDataInfo {
	public String url = "";
	/**
	 * Where the service asks how much of the body the server already holds; "" for no resume.
	 */
	public String queryUrl = "";
	public String jobName = "";
	/**
	 * The spooled multipart body.
	 */
	public String upLoadFilePath = "";
	public String formsubmitid = "";
	/**
	 * The form body "n1=v1&n2=v2" when no item is a file.
	 */
	public String directUploadData = "";
	public boolean isOnlyWifi = false;
	public boolean isMultiPartSubmit = false;
	/**
	 * Header names mapped to their values.
	 */
	public HashMap<String, String> mRequestHeader = new HashMap<String, String>();
	public ArrayList<DirectFormSubmitInfo> directSubmitDatas_ = new ArrayList<DirectFormSubmitInfo>();
}
