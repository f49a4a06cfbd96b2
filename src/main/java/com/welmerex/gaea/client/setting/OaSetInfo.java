/*
 * Holds every setting as a public field with its default, so a new instance is the default
 * configuration. Global.loadSetting overwrites fields from setting.xml, and saveSetting writes
 * them back one element per field; a field must appear in both to survive a restart.
 */
package com.welmerex.gaea.client.setting;

import com.welmerex.gaea.client.html.activity.SettingActivity;

/**
 * The client's settings, kept by Global and saved as data/sys/setting.xml under the root folder.
 */
public class OaSetInfo {
	/**
	 * The platform server: host or IP, its HTTP and HTTPS ports, and whether HTTPS is used.
	 */
	public String mngIp_ = "";
	/**
	 * Global.getBcsServerUrl uses 8001 when isUseHttps_ is false and 8443 when it is true.
	 */
	public int mngPort_ = 8001;
	public int mngSslPort_ = 8443;
	public boolean isUseHttps_ = false;

	// ---- the settings and register screens ----

	/**
	 * The HTTP proxy that requests go through when it is enabled.
	 */
	public boolean proxyenable = false;
	public String proxyip = "";
	/**
	 * Port 80 unless setting.xml gives another.
	 */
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
	/**
	 * Push and its night mode stay off until the settings turn them on.
	 */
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
	 * The activity that push messages start when the client isn't running: the launcher, or the
	 * host activity when the client runs inside another app.
	 */
	public String rootActivityName = "com.welmerex.gaea.client.html.activity.WelcomActivity";

	/**
	 * The keys of the voice input service, "" when the settings give none.
	 */
	public String baiduvoice_apikey = "";
	public String baiduvoice_secretkey = "";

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

	// ---- the desktop chain: push manner and page animations of the settings screen ----

	/**
	 * How a push message announces itself, and the animations that pages open and close with.
	 */
	public SettingActivity.PushNotiManner pushManner = SettingActivity.PushNotiManner.Ring;
	public SettingActivity.OpenSwitchManner openSwitchManner = SettingActivity.OpenSwitchManner.slideleft;
	public SettingActivity.CloseSwitchManner closeSwitchManner = SettingActivity.CloseSwitchManner.slideright;

	// ---- the settings SMS ----

	/**
	 * The app that the client opens at its start ("sys:apps/<appid>") and the client's title;
	 * empty when the settings give none.
	 */
	public String homeUrl_ = "";
	public String title = "";
}
