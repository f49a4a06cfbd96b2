package com.welmerex.gaea.client.os;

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
	public SETUP_STATUS setupStatus_ = SETUP_STATUS.LOCALSETUPED;
}
