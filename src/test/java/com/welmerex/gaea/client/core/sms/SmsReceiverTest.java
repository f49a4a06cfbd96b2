/*
 * Tests the app's SMS receiver end to end under Robolectric. Each test builds a text from a
 * command prefix (_S$, _B$ or _P$), a body and a closing " $", delivers it through receive and
 * then checks the effect: the settings screen, the written setting.xml, the client's dialog,
 * deleted folders or messages fetched from a local PlatformServer. Settings bodies are made by
 * encrypted, so they pass through the same AES and Base64 step the client undoes. The tests share
 * the application instance and set static Global fields before sending.
 */
package com.welmerex.gaea.client.core.sms;

import static com.welmerex.gaea.client.html.activity.Screens.follow;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivityTest;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * SMS that the device receives (SmsReceiver in the manifest): settings, remote wipe, push.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
	private final Application app_ = RuntimeEnvironment.getApplication();

	/**
	 * Delivers the text as the device does an incoming SMS: SMS_RECEIVED with its PDU.
	 */
	private void receive(String text) {
		// The submit PDU has no service-centre field, but an incoming PDU starts with that field's
		// length; the new array is zero-filled, so the prepended byte 0 marks an empty address.
		byte[] message = SmsMessage.getSubmitPdu(null, "10086", text, false).encodedMessage;
		byte[] pdu = new byte[message.length + 1]; // no service centre address
		System.arraycopy(message, 0, pdu, 1, message.length);
		app_.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu }), null);
		// The ordered broadcast is dispatched on the main looper, so without this idle the
		// receiver would not have run when the assertions execute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * @return the settings as the server sends them: AES with the client's key, then Base64
	 */
	private static String encrypted(String settings) throws Exception {
		return Base64.encodeToString(KAesUtil.encrypt("REPLACE_WITH_KEY".getBytes(), settings.getBytes()),
				Base64.NO_WRAP);
	}

	/**
	 * @return the message of the client's dialog on top, "" for another dialog
	 */
	private static String dialogMessage() {
		// Returns "" instead of failing when the newest dialog lacks the client's message view, so
		// waitFor keeps polling until the client's own dialog is on top.
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.exmobi_alert_message);
		return message == null ? "" : message.getText().toString();
	}

	@Test
	public void aSettingsSmsChangesTheRunningClientsServerAsTheSettingsScreenShows() throws Exception {
		DeskTopActivity desk = Screens.launch(DeskTopActivity.class).get();
		// The task list is set so that its top activity is the desktop, which puts the message on
		// the running-client path that ends in the closing dialog.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = desk.getComponentName();
		shadowOf(app_.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

		// Fields are split on "|"; as the second test's assertions show, the first is the host,
		// the second the port, the fourth the HTTPS flag ("t" gives true), the fifth the EC and
		// the sixth the title.
		receive("_S$ " + encrypted("127.0.0.2|8080|8443|f|EC9|Sales|crm") + " $");
		assertEquals("The client's settings were changed by SMS. The client closes now; start it again.",
				dialogMessage());
		view(desk, "exmobi_setting").performClick();
		SettingActivity setting = follow(desk, SettingActivity.class);
		assertEquals("127.0.0.2", text(setting, "exmobi_setting_ipdomain_input"));
		assertEquals("8080", text(setting, "exmobi_setting_port_input"));
	}

	@Test
	public void aSettingsSmsInTwoPartsMakesTheSettingFileWhenTheClientIsNotRunning() throws Exception {
		Global.fileRootPath_ = ""; // a process that the SMS started
		String settings = encrypted("127.0.0.2|8080|8443|t||Sales"); // no EC
		File file = new File(Environment.getExternalStorageDirectory(), "ExMobi/data/sys/setting.xml");
		// "01#" tags the message and "2/2" gives part and count. The last part arrives first and
		// no file appears, so the file is written only once every part is in. The encrypted text
		// is split after 10 characters.
		receive("_S$ 01# 2/2 " + settings.substring(10) + " $");
		assertFalse(file.exists());
		receive("_S$ 01# 1/2 " + settings.substring(0, 10) + " $");
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<mngip>127.0.0.2</mngip>") && xml.contains("<mngport>8080</mngport>")
				&& xml.contains("<isusehttps>true</isusehttps>") && xml.contains("<ec></ec>")
				&& xml.contains("<title>Sales</title>"));
	}

	@Test
	public void aWipeSmsWipesDataAndAppsOnlyWhenItNamesThisDevice() throws Exception {
		WelcomActivityTest.installApp("a", "<config><appid>crm</appid><name>CRM</name></config>");
		Screens.launch(DeskTopActivity.class);
		// The wipe body is the MD5 of a device id; a hash of …002 does not match this id, so the
		// apps folder must survive the first message.
		shadowOf((TelephonyManager) app_.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		File apps = new File(Global.getFileRootPath() + "apps");

		receive("_B$ " + Utils.md5("860000000000002") + " $");
		assertTrue(apps.exists());
		receive("_B$ " + Utils.md5("860000000000001") + " $");
		// The wipe completes asynchronously, so the test polls for its dialog before checking that
		// the folders are gone.
		waitFor(() -> dialogMessage().equals("The client's data was deleted remotely. Closing ExMobi"));
		assertFalse(apps.exists());
		assertFalse(new File(Global.getFileRootPath() + "data").exists());
	}

	@Test
	public void aPushSmsFetchesTheClientsNewMessages() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "platform");
		new File(folder, "push/messages").mkdirs();
		Files.write(new File(folder, "push/messages/0.json").toPath(),
				"{\"appid\":\"crm\",\"title\":\"New order\",\"target\":\"\"}".getBytes("UTF-8"));
		// The server serves the files under folder, including the one queued message written
		// above.
		PlatformServer server = PlatformServer.start(folder);
		Screens.launch(DeskTopActivity.class);
		// The client's management address is pointed at the local server, so the fetch set off by
		// the empty "_P$ $" body reaches it and stores one message id.
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server.getPort();
		receive("_P$ $");
		waitFor(() -> Services.docMng.seleteMessageId().length == 1);
		server.stop();
	}
}
