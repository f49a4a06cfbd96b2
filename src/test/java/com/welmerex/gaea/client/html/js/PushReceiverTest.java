/*
 * Tests run each case against a push server started by PushMessageTest.start, which is handed the
 * per-test temporary folder and any JSON messages to deliver. The tests then watch three things:
 * the notifications posted to the shadowed NotificationManager, the latest dialog, and script
 * variables on the open page. The last test feeds a later message by writing a file into the
 * server's folder and advancing the main looper by the background service's poll interval. stop()
 * always stops server_, so every test must assign it before it can end.
 */
package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.tabbarmenu.TabbarmenuView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.nio.file.Files;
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
 * script (on a page group, the shown page's), the remote wipe; a page group's slides and links.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	/**
	 * Fresh root for each test; the server keeps its push/messages folder under it, so a test can
	 * drop a message file there after the server has started.
	 */
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	/**
	 * Assigned by the first line of every test and stopped after it.
	 */
	private PlatformServer server_;
	/**
	 * The application's notification service; every read goes through shadowOf so posted
	 * notifications can be counted and fetched by id.
	 */
	private final NotificationManager notifications_ = RuntimeEnvironment.getApplication()
			.getSystemService(NotificationManager.class);

	@After
	public void stop() {
		// The server goes first, then the screens, so no poll lands on a page that is being
		// closed.
		server_.stop();
		Screens.closeAll();
	}

	@Test
	public void aMessageAndADirectPushShowAsNotificationsWhoseTapsOpenThePushListAndThePage() throws Exception {
		// Two messages: an App-typed one whose content names a page, and a direct push with an
		// empty target.
		server_ = PushMessageTest.start(folder_.getRoot(), "{\"pushmsgtype\":\"App\",\"pushmsgcontent\":{\"titlehead\":"
				+ "\"Sample\",\"title\":\"See the page\",\"app\":\"sample\",\"page\":\"page/pushinfo.xhtml\"}}",
				"{\"appid\":\"sample\",\"title\":\"Report\",\"target\":\"\"}");
		// Delivery is asynchronous, so the test polls until both notifications exist.
		waitFor(() -> shadowOf(notifications_).size() == 2);
		// The summary notification is filed under the id of the logo drawable, and its title
		// counts both messages.
		Notification refresh = shadowOf(notifications_).getNotification(R.drawable.exmobi_xpush_logo);
		assertEquals("There are 2 new messages", refresh.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The page's onpush script already recorded the direct push in its pushed variable.
		assertEquals("Report/1", SamplePage.eval("pushed"));
		// Sending the content intent only queues the start; idling the main looper lets the shadow
		// application record the started activity.
		refresh.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushListActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
		// The direct push is filed under notification id 1.
		Notification direct = shadowOf(notifications_).getNotification(1);
		assertEquals("See the page", direct.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Kept so the wait below can tell when the tap has replaced the shown page.
		HtmlPage before = Screens.page();
		direct.contentIntent.send();
		// A short idle runs the intent's delivery before polling for the new page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		waitFor(() -> Screens.page() != before);
		// The newly opened page has not received a push, so its pushed variable is empty.
		assertEquals("", SamplePage.eval("pushed"));
		// The tap both cancels notification 1 and removes message 1 from the store, so the lookup
		// returns null.
		assertNull(shadowOf(notifications_).getNotification(1));
		assertNull(Services.docMng.seleteMessage(1));
	}

	@Test
	public void theRemoteWipeDeletesTheDataAndAppsAndSaysSo() throws Exception {
		// A bomb message carries no content; its arrival alone triggers the wipe.
		server_ = PushMessageTest.start(folder_.getRoot(), "{\"pushmsgtype\":\"bomb\"}");
		// The wipe finishes by showing this dialog text, so waiting for it means the deletion has
		// run.
		waitFor(() -> message().equals("The client's data was deleted remotely. Closing ExMobi"));
		assertFalse(new File(Global.getFileRootPath() + "apps").exists());
		assertFalse(new File(Global.getFileRootPath() + "data").exists());
	}

	/**
	 * Reads the message view of the most recent dialog; it assumes a dialog has already been
	 * shown.
	 */
	private static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exmobi_alert_message)).getText().toString();
	}

	@Test
	public void aGroupPageSlidesItsSidePagesInAndOutAndItsLinksAndPushesReachThePagesThatTheCodePicks() throws Exception {
		// No messages at start; the one for this test is written into the folder at the end.
		server_ = PushMessageTest.start(folder_.getRoot());
		// group.xhtml opens as an HtmlGroup with a main page and left and right side pages.
		Screens.openPage(GaeaMain.getGaeaAndroidActivity(), "group.xhtml");
		HtmlGroup group = (HtmlGroup) Screens.page();
		swipe(group, 200); // toward the right: the left page, whose web view shows while it does
		assertEquals("left", group.getHtmlGroupShowPage().groupName);
		WebView web = ((ExmobiWebView) group.leftPage_.getElementById("web")).webview;
		assertEquals(View.VISIBLE, web.getVisibility());
		// Swiping back brings status to 0 with the main page showing, and the left page's web view
		// is hidden again.
		swipe(group, -200);
		assertEquals(0, group.getStatus());
		assertEquals(View.GONE, web.getVisibility());
		((TabbarmenuView) group.mainPage_.getElementById("menu")).subMenus_.get(0).viewp.performClick();
		Screens.idle();
		assertEquals("Run on the right page", message());
		// A leftward swipe from the main page brings in the right page.
		swipe(group, -200);
		assertEquals("right", group.getHtmlGroupShowPage().groupName);
		// A new file in the server's message folder is the next message it serves.
		Files.write(new File(folder_.getRoot(), "push/messages/0.json").toPath(),
				"{\"appid\":\"sample\",\"title\":\"Report\",\"target\":\"\"}".getBytes("UTF-8"));
		// Advancing by exactly one poll interval lets BackgroundService fetch the file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BackgroundService.POLL_MS));
		// The push reaches the onpush script of the right page, which is the one shown, and not
		// the main page's script.
		waitFor(() -> message().equals("The right page got Report"));
	}

	/** A finger's swipe across the group's screen, the slide that it starts, and the screen drawn after it. */
	private static void swipe(HtmlGroup group, float dx) {
		// The stroke is centred on x 160 at y 200; for dx 200 it runs from x 60 to 260, and for
		// -200 from 260 to 60.
		MediaScreensTest.stroke(group.getScreenView(), 160 - dx / 2, 200, 160 + dx / 2, 200);
		// Every swipe in these tests must start a slide; otherwise the later state checks would
		// test nothing.
		assertTrue(group.showAnimation);
		// 400 ms of looper time lets the slide's animation run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Drawing the screen view into a 320x470 bitmap runs the draw pass, where the group
		// applies the end of the slide.
		group.getScreenView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}
}
