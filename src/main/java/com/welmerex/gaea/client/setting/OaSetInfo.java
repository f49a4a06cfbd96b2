package com.welmerex.gaea.client.setting;

/**
 * The client's settings, kept by Global and saved as data/sys/setting.xml under the root folder.
 */
public class OaSetInfo {
	/**
	 * The platform server: host or IP, its HTTP and HTTPS ports, and whether HTTPS is used.
	 */
	public String mngIp_ = "";
	public int mngPort_ = 8001;
	public int mngSslPort_ = 8443;
	public boolean isUseHttps_ = false;

	// ---- the settings and register screens ----

	/**
	 * The HTTP proxy that requests go through when it is enabled.
	 */
	public boolean proxyenable = false;
	public String proxyip = "";
	public int proxyport = 80;
	/**
	 * Service addresses that the server handed out; emptied when the server address changes.
	 */
	public String bcsUrl_ = "";
	public String bcsSslUrl_ = "";
	public String pnsUrl_ = "";
	public String pnsSslUrl_ = "";
	/**
	 * How long cached files are kept: the settings screen's entry, such as "7d" (a number and the
	 * unit exmobi_cache_threshold_unit), or its "never" entry (exmobi_cache_threshold_day_never);
	 * empty when none was chosen.
	 */
	public String saveCacheDays_ = "";
	public boolean isUsePush = false;
	public boolean isUsePushNightMode = false;
	/**
	 * Whether pages open and close with an animation.
	 */
	public boolean isUseOpenSwitch = true;
	public boolean isUseCloseSwitch = true;
	/**
	 * The user's registration: name, phone number and enterprise code (EC).
	 */
	public String userName_ = "";
	public String userPhoneNum_ = "";
	public String ec_ = "";
	/**
	 * The host activity to open for push messages when the client runs inside another app.
	 */
	public String rootActivityName = "";
}
