/*
 * Carries the client's settings into ExMobiEngine.init as plain public fields, with both ports
 * held as text beside the isSsl flag.
 */
package com.welmerex.gaea.export;

/**
 * The client's settings as a host app gives them to ExMobiEngine.init: the platform server
 * (ip, its HTTP and HTTPS ports, whether HTTPS is used), how many days cached files are kept (0:
 * never deleted), and the host's activity that push messages start when the client isn't running.
 */
public class ExMobiSettingInfo {
	public String ip;
	public String port;
	public String sslPort;
	public boolean isSsl;
	public int cacheTime;
	public String rootActivityName;
}
