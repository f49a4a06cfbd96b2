/*
 * Each start saves the target, closes any earlier socket and dials the new one on its own thread.
 * socket_ marks which socket is current, so a thread whose socket was replaced by a new start or
 * closed by stop reports nothing. The connected flag turns true once a dial succeeds. It turns
 * false when the computer closes the link, when the dial or read fails, and in onDestroy.
 */
package com.welmerex.gaea.client.wifidebug;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.welmerex.gaea.client.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The Wi-Fi debug connection: connects over TCP to the developer's computer at the extras "ip"
 * (String) and "port" (int), and keeps the connection open until the computer closes it or the
 * service is stopped. It keeps the IP, the port and whether it is connected in SharedPrefUtil,
 * and tells of each change with the local broadcast "<package>_connected", extra "connected".
 */
public class WifiDebugService extends Service {
	private static final String TAG = "WifiDebugService";

	/**
	 * The connection in use; null once the service is stopped.
	 */
	private volatile Socket socket_;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String ip = intent.getStringExtra("ip");
		final int port = intent.getIntExtra("port", 0);
		SharedPrefUtil.saveString(this, ip);
		SharedPrefUtil.saveInt(this, port);
		// Closing the old socket makes its thread's read fail. Because socket_ no longer points at
		// that socket, that thread neither reports a disconnect nor stops the service.
		close();
		final Socket socket = new Socket();
		// Published before the thread starts, so the identity checks in run see this socket as
		// current.
		socket_ = socket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits at most 10000 ms for the TCP handshake; a timeout ends up in the catch
					// like any other failure.
					socket.connect(new InetSocketAddress(ip, port), 10000);
					// Reports connected only if no later start or stop replaced this socket while
					// the dial was running.
					setConnected(socket == socket_);
					InputStream in = socket.getInputStream();
					// Bytes are read and dropped one at a time. read returns -1 when the computer
					// closes the link, and throws when close() shuts the socket.
					while (in.read() != -1) {
						// the computer's data; the connection lasts until it closes
					}
				} catch (Exception e) {
					Log.e(TAG, ip + ":" + port + ": " + e);
				}
				// a connection that ended by itself, not by stop or a new start
				if (socket == socket_) {
					setConnected(false);
					// The service then ends, and onDestroy closes this socket and reports false
					// once more.
					stopSelf();
				}
			}
		}).start();
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		setConnected(false);
		super.onDestroy();
	}

	private void close() {
		Socket socket = socket_;
		// Cleared before closing, so the reading thread that the close wakes sees its socket is no
		// longer current.
		socket_ = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}

	private void setConnected(boolean connected) {
		// Saved before broadcasting, so a receiver that calls loadBoolean gets the new value.
		SharedPrefUtil.saveBoolean(this, connected);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent(getPackageName() + "_connected").putExtra("connected", connected));
	}
}
