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

	// ---- script objects: camera, QQ, WeChat ----

	/**
	 * Photos of a page's CameraWindow are taken with the client's own camera screen; its photos
	 * are also saved to the album when savealbum is set.
	 */
	public boolean usecustomcamera = false;
	public boolean savealbum = false;
	/**
	 * The app keys of the QQ and WeChat plug-ins; empty for the placeholders in the code.
	 */
	public String qq_appid = "";
	public String weixinkey = "";
	public String weixinappsecret = "";
	public String weixinpartnerid = "";
	/**
	 * Where the WeChat web API requests go in place of the address in their URLs (scheme, host
	 * and port); empty for the address in the URL.
	 */
	public String weixinApiUrl_ = "";
}
