/*
 * Runs the Wi-Fi debug flow end to end: a loopback ServerSocket plays the computer, the desktop
 * grid opens the debug screen, and the shadow ConnectivityManager reports an active Wi-Fi network
 * before the IP and port are typed. Robolectric does not run started services by itself, so the
 * test builds WifiDebugService from the intent the screen started and drives its lifecycle by
 * hand. The button's text and enabled state, and the values in SharedPrefUtil, show the connect
 * and cancel outcomes.
 */
package com.welmerex.gaea.client.wifidebug;

import static com.welmerex.gaea.client.html.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.activity.WifiDebugActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Job 5: on Wi-Fi, connect reaches the computer's port and cancel ends the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiDebugTest {

	@Test
	public void connectReachesTheComputerAndCancelEndsIt() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// connection. The port typed into the screen is read back from this socket.
		ServerSocket computer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		DeskTopActivity desk = Screens.launch(DeskTopActivity.class).get();
		view(desk, "exmobi_wifi_debug").performClick();
		WifiDebugActivity debug = Screens.follow(desk, WifiDebugActivity.class);
		ConnectivityManager cm = (ConnectivityManager) debug.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((EditText) view(debug, "exmobi_et_ip")).setText("127.0.0.1");
		((EditText) view(debug, "exmobi_et_port")).setText(String.valueOf(computer.getLocalPort()));
		final Button connect = (Button) view(debug, "exmobi_btn_connect");
		connect.performClick();
		ServiceController<WifiDebugService> service = Robolectric.buildService(WifiDebugService.class,
				shadowOf(debug).getNextStartedService()).create().startCommand(0, 1);
		Socket accepted = computer.accept();
		// The button changes only after the connection is made, so the test polls until it is
		// disabled.
		Screens.waitFor(() -> !connect.isEnabled());
		assertEquals("Connected", connect.getText().toString());
		assertTrue(SharedPrefUtil.loadBoolean(debug));
		assertEquals("127.0.0.1", SharedPrefUtil.loadString(debug));
		assertEquals(computer.getLocalPort(), SharedPrefUtil.loadInt(debug));

		view(debug, "exmobi_btn_cancel").performClick();
		assertEquals(WifiDebugService.class.getName(),
				shadowOf(debug).getNextStoppedService().getComponent().getClassName());
		// The shadow only records the stop request, so the service is destroyed by hand before the
		// screen can show that it is disconnected.
		service.destroy();
		Screens.waitFor(() -> connect.isEnabled());
		assertEquals("Connect", connect.getText().toString());
		assertFalse(SharedPrefUtil.loadBoolean(debug));
		// A read result of -1 means the service's end of the socket has been closed.
		assertEquals(-1, accepted.getInputStream().read());
		computer.close();
	}
}
