/*
 * Describes one app of the client: what its config gives, what the platform server offers for it,
 * and how the market shows it. The fields are public and set directly. toJsonObject turns the
 * market-facing fields into one flat record.
 */
package com.welmerex.gaea.client.os;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One app of the client, as its config.xml describes it.
 */
public class AppDataInfo {
	public String appid_ = "";
	public String name_ = "";
	public String version_ = "";
	/**
	 * The icon file's full path, or "" when the app names none.
	 */
	public String icon_ = "";

	// ---- what the platform server tells of the app ----

	/**
	 * How an installed app came: from the platform server, or only on this device (the server
	 * doesn't list it).
	 */
	public enum SETUP_STATUS {
		SETUPED, LOCALSETUPED
	}

	/**
	 * The version that the server offers; "" when the server doesn't list the app.
	 */
	public String serversion_ = "";
	public String description_ = "";
	/**
	 * The size of the server's package, such as "12.5 KB"; "" when unknown.
	 */
	public String appSizeDescription_ = "";
	/**
	 * Starts as LOCALSETUPED, so an app counts as local-only until something sets it to SETUPED.
	 */
	public SETUP_STATUS setupStatus_ = SETUP_STATUS.LOCALSETUPED;

	// ---- the app market ----

	/**
	 * The url of the app's icon on the market server.
	 */
	public String artworkurl = "";
	/**
	 * The url of the app's APK file.
	 */
	public String downloadurl = "";
	/**
	 * The app's Android package name.
	 */
	public String apppackage = "";
	/**
	 * True when the app's package is installed on the device.
	 */
	public boolean hasInstall;
	/**
	 * The names of the market categories that the app is in.
	 */
	public ArrayList<String> category = new ArrayList<String>();

	/**
	 * @return the app as the market's record: {"appid","name","version","serversion","description","size",
	 *         "icon","url","package","category":[name]}
	 */
	public JSONObject toJsonObject() {
		JSONObject record = new JSONObject();
		try {
			// The "icon" key takes artworkurl, the market url, not icon_, the local file path.
			// category becomes a JSON array of its names in list order, such as
			// ["tools","office"].
			record.put("appid", appid_).put("name", name_).put("version", version_).put("serversion", serversion_)
					.put("description", description_).put("size", appSizeDescription_).put("icon", artworkurl)
					.put("url", downloadurl).put("package", apppackage).put("category", new JSONArray(category));
		} catch (JSONException e) {
			// put fails only for numbers that JSON can't hold
		}
		// If a put fails, the record comes back with only the keys put before the failure.
		return record;
	}
}
