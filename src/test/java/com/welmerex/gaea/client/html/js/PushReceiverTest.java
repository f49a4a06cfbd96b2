package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * The push receiver (ExmobiSDKReceiver) with messages that the push client fetched from the
 * stand-in, on the sample page pushinfo.xhtml: the notifications and their taps, the page's onpush
 * script, the remote wipe.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	private PlatformServer server_;
	private final NotificationManager notifications_ = RuntimeEnvironment.getApplication()
			.getSystemService(NotificationManager.class);

	@After
	public void stop() {
		server_.stop();
		Screens.closeAll();
	}

	@Test
	public void aMessageAndADirectPushShowAsNotificationsWhoseTapsOpenThePushListAndThePage() throws Exception {
		server_ = PushMessageTest.start(folder_.getRoot(), "{\"pushmsgtype\":\"App\",\"pushmsgcontent\":{\"titlehead\":"
				+ "\"Sample\",\"title\":\"See the page\",\"app\":\"sample\",\"page\":\"page/pushinfo.xhtml\"}}",
				"{\"appid\":\"sample\",\"title\":\"Report\",\"target\":\"\"}");
		waitFor(() -> shadowOf(notifications_).size() == 2);
		Notification refresh = shadowOf(notifications_).getNotification(R.drawable.exmobi_xpush_logo);
		assertEquals("There are 2 new messages", refresh.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Report/1", SamplePage.eval("pushed"));
		refresh.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		Notification direct = shadowOf(notifications_).getNotification(1);
		assertEquals("See the page", direct.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		HtmlPage before = Screens.page();
		direct.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		waitFor(() -> Screens.page() != before);
		assertEquals("", SamplePage.eval("pushed"));
		assertNull(shadowOf(notifications_).getNotification(1));
		assertNull(Services.docMng.seleteMessage(1));
	}

	@Test
	public void theRemoteWipeDeletesTheDataAndAppsAndSaysSo() throws Exception {
		server_ = PushMessageTest.start(folder_.getRoot(), "{\"pushmsgtype\":\"bomb\"}");
		waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exmobi_alert_message)).getText()
				.toString().equals("The client's data was deleted remotely. Closing ExMobi"));
		assertFalse(new File(Global.getFileRootPath() + "apps").exists());
		assertFalse(new File(Global.getFileRootPath() + "data").exists());
	}
}
