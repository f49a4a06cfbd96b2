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
}
