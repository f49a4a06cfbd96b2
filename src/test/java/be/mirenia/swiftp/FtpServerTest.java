/*
 * Robolectric tests of the main FTP screen, the settings screen and FTPServerService, with a real
 * Apache Commons Net FTPClient reaching the server over the loopback address. Robolectric only
 * records service starts and stops, so a test takes the recorded start intent with startedService,
 * runs the service through its controller and destroys it itself. stopServer destroys whatever is
 * still held in service_ after each test. Views are found by their id names at run time, and every
 * click is followed by running the main looper's queue.
 */
package be.mirenia.swiftp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.gaea.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The FTP screen, its settings and the server, on a Wi-Fi whose address is this machine's loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class FtpServerTest {

	private Application app_;
	private WifiManager wifi_;
	/**
	 * The service under test, or null when none runs; a test that destroys it sets this back to
	 * null so stopServer does not destroy it a second time.
	 */
	private ServiceController<FTPServerService> service_;

	/**
	 * Both WifiManager's connection info and ConnectivityManager's Wi-Fi network info are set, so
	 * either one reports a connected Wi-Fi named office at 127.0.0.1.
	 */
	@Before
	public void wifiAndStorage() throws Exception {
		app_ = RuntimeEnvironment.getApplication();
		Globals.setContext(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wifi_ = (WifiManager) app_.getSystemService(Context.WIFI_SERVICE);
		wifi_.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("office");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wifi_).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app_.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@After
	public void stopServer() {
		if (service_ != null) {
			service_.destroy();
		}
	}

	/** Job 1: the screen shows Wi-Fi, starts the server on "/", shows its address, and stops it when Wi-Fi goes. */
	@Test
	public void theScreenStartsTheServerShowsItsAddressAndStopsItWhenWifiGoes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("\"office\"", text(main, "exmobi_wifi_state"));
		assertEquals("Start the server", text(main, "exmobi_start_stop_button_text"));
		click(main, "exmobi_wifi_state_image");
		// Tapping the Wi-Fi icon must start the system's Wi-Fi settings screen, checked through
		// the action of the recorded intent.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		click(main, "exmobi_start_stop_button");
		// The click only records a start request; startedService runs the service, and idle then
		// lets the screen update from it.
		service_ = startedService();
		idle();
		// With the default settings the server's root is the file system root, and the address
		// shows port 2121 after the loopback address.
		assertEquals(new File("/"), Globals.getChrootDir());
		assertEquals("ftp://127.0.0.1:2121", text(main, "exmobi_ip_address"));
		assertEquals(View.VISIBLE, view(main, "exmobi_ip_address").getVisibility());
		assertEquals("Stop the server", text(main, "exmobi_start_stop_button_text"));

		wifi_.setWifiEnabled(false);
		// The screen reacts to the state change by requesting a stop of the service; the test
		// checks that request, then destroys the service itself as the system would.
		app_.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals(FTPServerService.class.getName(), shadowOf(app_).getNextStoppedService().getComponent().getClassName());
		service_.destroy();
		service_ = null;
		idle();
		// Once the service is gone the button reads No Wi-Fi and the address is hidden, keeping
		// its place in the layout.
		assertEquals("No Wi-Fi", text(main, "exmobi_start_stop_button_text"));
		assertEquals(View.INVISIBLE, view(main, "exmobi_ip_address").getVisibility());
	}

	/** Job 2: the settings start at their defaults; a change is saved, stops the server and says so. */
	@Test
	public void aChangedSettingIsSavedAndStopsTheServer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "exmobi_header_right");
		// The settings screen is built from the intent that the main screen recorded, so it gets
		// exactly what the main screen sent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// By default anonymous login is on, the account field is disabled while it is, and the
		// port is 2121.
		assertTrue(((CheckBox) view(setting, "exmobi_checkbox_anonymous")).isChecked());
		assertFalse(view(setting, "exmobi_input_account").isEnabled());
		assertEquals("2121", text(setting, "exmobi_input_port"));

		((CheckBox) view(setting, "exmobi_checkbox_anonymous")).setChecked(false);
		((EditText) view(setting, "exmobi_input_account")).setText("ann");
		((EditText) view(setting, "exmobi_input_password")).setText("secret");
		((EditText) view(setting, "exmobi_input_port")).setText("2200");
		// Saving must write the four values to the service's settings, request a stop of the
		// service, show the close-server toast and finish the screen; the asserts below check each
		// of these.
		click(setting, "exmobi_header_right");

		// Each getter's default differs from the value expected, so a key that was never written
		// fails the assert.
		assertFalse(FTPServerService.getSettings().getBoolean("isAnonymous", true));
		assertEquals("ann", FTPServerService.getSettings().getString("username", ""));
		assertEquals("secret", FTPServerService.getSettings().getString("password", ""));
		assertEquals(2200, FTPServerService.getSettings().getInt("portNum", 0));
		assertEquals(FTPServerService.class.getName(), shadowOf(app_).getNextStoppedService().getComponent().getClassName());
		assertEquals(app_.getString(R.string.exmobi_close_server), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
	}

	/** Job 3: an FTP client logs in, anonymous and then as the settings' user, lists and fetches a file. */
	@Test
	public void aClientLogsInListsAndFetchesAFile() throws Exception {
		// A real file under the device's external storage, which the server can serve because its
		// root is the file system root.
		File dir = new File(Environment.getExternalStorageDirectory(), "shared");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "hello.txt"));
		w.write("hello over ftp");
		w.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, "exmobi_start_stop_button");
		service_ = startedService();
		// With anonymous login on, the user anonymous logs in with guest@ as password.
		assertEquals("hello over ftp", fetch(dir, "anonymous", "guest@"));

		// The settings are changed while no server runs and the server is started again, so the
		// new server runs with account login only.
		service_.destroy();
		FTPServerService.getSettings().edit().putBoolean("isAnonymous", false).putString("username", "ann")
				.putString("password", "secret").commit();
		click(main, "exmobi_start_stop_button");
		service_ = startedService();
		// Now the anonymous user and a wrong password are both refused, so fetch returns null for
		// each.
		assertNull(fetch(dir, "anonymous", "guest@"));
		assertNull(fetch(dir, "ann", "wrong"));
		assertEquals("hello over ftp", fetch(dir, "ann", "secret"));
	}

	/** The file's text after a login, a listing and a download, or null when the login is refused. */
	private static String fetch(File dir, String user, String password) throws Exception {
		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", FTPServerService.getPort());
		try {
			if (!ftp.login(user, password)) {
				return null;
			}
			// In passive mode the client opens the data connection, which the listing and the
			// download each need besides the control connection.
			ftp.enterLocalPassiveMode();
			// The absolute path of the folder works as an FTP path because the server's root is
			// the file system root; the listing must hold exactly one name.
			assertTrue(ftp.changeWorkingDirectory(dir.getAbsolutePath()));
			assertEquals(Arrays.asList("hello.txt"), Arrays.asList(ftp.listNames()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			assertTrue(ftp.retrieveFile("hello.txt", out));
			return out.toString("UTF-8");
		} finally {
			// Runs on a refused login and on a failed assertion too, so no connection stays open
			// into the next fetch.
			ftp.disconnect();
		}
	}

	/** The address shows no port when it is 21; a port in use fails the start and the screen offers start again. */
	@Test
	public void thePortShownAndAPortInUse() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The port is saved before the start click, so the server that starts uses 21, as the
		// address check below shows.
		FTPServerService.getSettings().edit().putInt("portNum", 21).commit();
		click(main, "exmobi_start_stop_button");
		service_ = startedService();
		idle();
		// Port 21 is left out of the address, where the first test shows 2121.
		assertEquals("ftp://127.0.0.1", text(main, "exmobi_ip_address"));
		service_.destroy();

		try (ServerSocket taken = new ServerSocket()) {
			taken.bind(new InetSocketAddress("127.0.0.1", 21));
			click(main, "exmobi_start_stop_button");
			service_ = startedService();
			idle();
			// The service is created and started, but with its port taken it does not run, and the
			// screen offers to start again.
			assertFalse(FTPServerService.isRunning());
			assertEquals("Start the server", text(main, "exmobi_start_stop_button_text"));
		}
	}

	/** Without storage the start only warns; back while running asks, then stops the server and closes. */
	@Test
	public void noStorageWarnsAndBackAsksWhileRunning() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Storage is removed after the screen is built, so only the start click sees it missing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(main, "exmobi_start_stop_button");
		// No service start is recorded, only the storage warning toast.
		assertNull(shadowOf(app_).getNextStartedService());
		assertEquals(app_.getString(R.string.exmobi_storage_warning), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(main, "exmobi_start_stop_button");
		service_ = startedService();
		idle();
		// Only the key's up event is sent; while the server runs, back opens a dialog instead of
		// closing the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The dialog's positive button requests the service stop and finishes the activity.
		assertEquals(FTPServerService.class.getName(), shadowOf(app_).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private ServiceController<FTPServerService> startedService() {
		Intent intent = shadowOf(app_).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), intent.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with flags 0 and start id 1 on the recorded
		// intent, as for a first start.
		return Robolectric.buildService(FTPServerService.class, intent).create().startCommand(0, 1);
	}

	private static void idle() {
		// Runs every task queued on the main looper that is due now, so posted screen updates land
		// before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View view(Activity a, String id) {
		// The id is resolved from its name in the activity's own package at run time.
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static void click(Activity a, String id) {
		// performClick calls the listener directly; the looper is run afterwards so work the
		// listener posted is done too.
		view(a, id).performClick();
		idle();
	}
}
