/*
 * Holds one row of locationinfotab as strings, except reporttype; every string starts as "", so no
 * field is null.
 */
package com.welmerex.xloc.model;

/**
 * One stored location report: where the device was (longitude, latitude, address, accuracy),
 * how it was found (type, cellid, radiotype, bssid "a$b$lac", ltype), when (updatetime,
 * startuptime), the device's state (netopen, gpsopen, batterystatus) and its report group.
 */
public class LocItemDetail {
	public String applicationid = "";
	public String type = "";
	public int reporttype;
	public String reportid = "";
	public String cellid = "";
	public String radiotype = "";
	public String bssid = "";
	public String longitude = "";
	public String latitude = "";
	public String address = "";
	public String updatetime = "";
	public String accuracy = "";
	public String netopen = "";
	public String gpsopen = "";
	public String ltype = "";
	public String batterystatus = "";
	public String startuptime = "";
	/**
	 * lac is not a column of locationinfotab.
	 */
	public String lac = "";

	@Override
	public String toString() {
		// Short form for logs: the type, longitude, latitude and updatetime only.
		return type + " " + longitude + "," + latitude + " at " + updatetime;
	}
}
