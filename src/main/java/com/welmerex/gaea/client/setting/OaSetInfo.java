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

	/**
	 * How long cached files are kept: a number of days and the unit exmobi_cache_threshold_unit,
	 * or exmobi_cache_threshold_day_never; 0 days also keeps them for ever.
	 */
	public String saveCacheDays_ = "";
}
