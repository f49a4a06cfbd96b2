/*
 * Runs an FTP server as an Android service, with Apache FtpServer handling the protocol.
 * onStartCommand builds a server through createServer, which takes the Wi-Fi address from
 * getWifiIp and the port and login from getSettings, then starts it and broadcasts the outcome
 * locally; onDestroy stops it. The server and its port live in static fields, so isRunning and
 * getPort answer for any caller. Globals must already hold a context and a root folder before a
 * start. A failed start leaves the server field null, so the next start command tries again.
 */
package be.mirenia.swiftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.welmerex.gaea.client.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * The FTP server. It serves Globals' chroot folder on the Wi-Fi address, at the port of the
 * settings, to the anonymous user or to the settings' user and password; Apache FtpServer does the
 * protocol. The screens learn of its state through the local broadcasts STARTED, STOPPED and
 * FAILEDTOSTART.
 */
public class FTPServerService extends Service {
	private static final String TAG = "ftp";
	private static final String ACTION_STARTED = "be.mirenia.swiftp.FTPServerService.STARTED";
	private static final String ACTION_STOPPED = "be.mirenia.swiftp.FTPServerService.STOPPED";
	private static final String ACTION_FAILEDTOSTART = "be.mirenia.swiftp.FTPServerService.FAILEDTOSTART";

	/**
	 * Null when no server was built or the last start failed; set and cleared by the service's
	 * callbacks on the main thread.
	 */
	private static FtpServer server_;
	/**
	 * Written by createServer before the server starts, so after a failed start it still holds the
	 * port that was tried.
	 */
	private static int port_;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command while the server runs does nothing, so at most one server is built per
		// run.
		if (!isRunning()) {
			try {
				server_ = createServer();
				server_.start();
				Log.d(TAG, "FTP server started on port " + port_);
				send(ACTION_STARTED);
			} catch (Exception e) {
				// With the field cleared, onDestroy (which stopSelf brings about) finds no server
				// and sends no STOPPED broadcast after FAILEDTOSTART.
				server_ = null;
				Globals.setLastError("The FTP server failed to start: " + e.getMessage());
				send(ACTION_FAILEDTOSTART);
				stopSelf();
			}
		}
		// The system does not restart the service after killing it; only a new start command runs
		// it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (server_ != null) {
			server_.stop();
			server_ = null;
			send(ACTION_STOPPED);
		}
		super.onDestroy();
	}

	private FtpServer createServer() throws Exception {
		// The exception thrown here ends in onStartCommand's catch, which records "no Wi-Fi
		// address" as the last error.
		InetAddress address = getWifiIp();
		if (address == null) {
			throw new UnknownHostException("no Wi-Fi address");
		}
		SharedPreferences settings = getSettings();
		port_ = settings.getInt("portNum", 2121);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// The listener binds to the Wi-Fi address only, not to every interface.
		listener.setServerAddress(address.getHostAddress());
		listener.setPort(port_);
		factory.addListener("default", listener.createListener());

		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		boolean anonymous = settings.getBoolean("isAnonymous", true);
		user.setName(anonymous ? "anonymous" : settings.getString("username", ""));
		// The anonymous user has no password; otherwise the settings' values are used, an empty
		// string when unset.
		user.setPassword(anonymous ? null : settings.getString("password", ""));
		user.setHomeDirectory(Globals.getChrootDir().getAbsolutePath());
		// WritePermission is the user's only authority, so the user may write inside the home
		// folder.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		return factory.createServer();
	}

	private void send(String action) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
	}

	public static boolean isRunning() {
		return server_ != null && !server_.isStopped();
	}

	/**
	 * @return whether Wi-Fi is on and connected
	 */
	public static boolean isWifiEnabled() {
		Context context = Globals.getContext();
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The radio must be on and the Wi-Fi network connected; a missing NetworkInfo counts as
		// not connected.
		return wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED && info != null && info.isConnected();
	}

	/**
	 * @return the device's Wi-Fi address, or null when it has none
	 */
	public static InetAddress getWifiIp() {
		WifiManager wifi = (WifiManager) Globals.getContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo() == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		if (ip == 0) {
			return null;
		}
		try {
			// The lowest byte of the int becomes the first octet: 0x0100A8C0 gives 192.168.0.1.
			return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
		} catch (UnknownHostException e) {
			return null;
		}
	}

	/**
	 * @return the port that the server listens on
	 */
	public static int getPort() {
		return port_;
	}

	/**
	 * @return the server's settings: isAnonymous (true), username, password (""), portNum (2121)
	 */
	public static SharedPreferences getSettings() {
		return Globals.getContext().getSharedPreferences("swiftp", Context.MODE_PRIVATE);
	}
}
