package com.welmerex.gaea.client.wifidebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;

import com.welmerex.gaea.client.html.activity.ServerJobsTest;
import com.welmerex.gaea.client.html.activity.WifiDebugActivity;
import com.welmerex.gaea.client.util.Utils;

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
		ServerSocket computer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		WifiDebugActivity debug = Robolectric.buildActivity(WifiDebugActivity.class).setup().get();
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
		ServerJobsTest.waitFor(() -> !connect.isEnabled());
		assertEquals("Connected", connect.getText().toString());
		assertTrue(SharedPrefUtil.loadBoolean(debug));
		assertEquals("127.0.0.1", SharedPrefUtil.loadString(debug));
		assertEquals(computer.getLocalPort(), SharedPrefUtil.loadInt(debug));

		view(debug, "exmobi_btn_cancel").performClick();
		assertEquals(WifiDebugService.class.getName(),
				shadowOf(debug).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		ServerJobsTest.waitFor(() -> connect.isEnabled());
		assertEquals("Connect", connect.getText().toString());
		assertFalse(SharedPrefUtil.loadBoolean(debug));
		assertEquals(-1, accepted.getInputStream().read());
		computer.close();
	}

	private static android.view.View view(WifiDebugActivity a, String id) {
		return a.findViewById(Utils.getResourcesIdentifier(a, "R.id." + id));
	}
}
