/*
 * Serves push messages from files through a PlatformServer and writes a setting file that points
 * the client at it with push on. It then opens the page and builds the BackgroundService the
 * client started, whose push client fetches the messages. Everything after start is asynchronous,
 * so the tests poll with Screens.waitFor until the store, the list or the broadcasts reach the
 * expected state. The server is stopped after each test, along with every screen.
 */
package com.welmerex.gaea.client.html.js;

import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * A push message from the platform server stand-in, fetched by the push client that the client
 * starts with its push setting on, reaches the push store and the push list.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	private PlatformServer server_;

	/**
	 * Puts the messages into a stand-in on the folder (pushids 0, 1, …), starts the client on
	 * pushinfo.xhtml with push on, then the push client that it starts.
	 */
	static PlatformServer start(File folder, String... messages) throws Exception {
		new File(folder, "push/messages").mkdirs();
		for (int i = 0; i < messages.length; i++) {
			Files.write(new File(folder, "push/messages/" + i + ".json").toPath(), messages[i].getBytes("UTF-8"));
		}
		PlatformServer server = PlatformServer.start(folder);
		// The setting is written before the page opens, so the client reads this address and the
		// push flag at start.
		File setting = new File(Environment.getExternalStorageDirectory(), "ExMobi/data/sys/setting.xml");
		setting.getParentFile().mkdirs();
		Files.write(setting.toPath(), ("<setting><mngip>127.0.0.1</mngip><mngport>" + server.getPort()
				+ "</mngport><isusepush>true</isusepush></setting>").getBytes("UTF-8"));
		SamplePage.open("pushinfo.xhtml");
		// The client only asked for the service to start. Creating it from the recorded intent is
		// what sets the push client going.
		Robolectric.buildService(BackgroundService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		return server;
	}

	@After
	public void stop() {
		server_.stop();
		Screens.closeAll();
	}

	@Test
	public void aPollsMessagesReachTheStoreAndTheOpenPushListEachOnceInOrder() throws Exception {
		Global.getGlobal().init(RuntimeEnvironment.getApplication());
		// The list is opened before any message is served, so it must update while open.
		ListView rows = Robolectric.buildActivity(PushListActivity.class).setup().get().findViewById(R.id.exmobi_push_listview);
		// two messages, and between them a direct push whose content is no JSON
		server_ = start(folder_.getRoot(), "{\"appid\":\"sample\",\"title\":\"Report\",\"target\":\"\"}",
				"{\"pushmsgtype\":\"Notify\",\"pushmsgcontent\":\"no json\"}",
				"{\"appid\":\"sample\",\"title\":\"Notes\",\"target\":\"\"}");
		// Three ids in the store but two rows: the direct push with non-JSON content is stored yet
		// not listed.
		waitFor(() -> Services.docMng.seleteMessageId().length == 3 && rows.getAdapter().getCount() == 2);
		// Newest first: Notes, served last, is on top.
		assertEquals("Notes Report", ((DocInfo) rows.getAdapter().getItem(0)).title + " "
				+ ((DocInfo) rows.getAdapter().getItem(1)).title);
	}

	@Test
	public void aTappedMessageWithAFileTargetOpensTheFileInItsViewer() throws Exception {
		server_ = start(folder_.getRoot(), "{\"appid\":\"sample\",\"title\":\"Notes\",\"target\":\"xpush:notes.txt\","
				+ "\"files\":{\"notes.txt\":\"Read me\"}}");
		// Waits for the message's broadcast before opening the list.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 1);
		PushListActivity list = Robolectric.buildActivity(PushListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.exmobi_push_listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(null, 0, 0);
		Intent[] view = new Intent[1];
		// The viewer starts on a later pass, so the start is polled and kept in a one-slot array
		// that the lambda can assign.
		waitFor(() -> (view[0] = shadowOf(list).getNextStartedActivity()) != null);
		assertEquals("text/plain", view[0].getType());
		// Reads the file's text back from the path the viewer intent points at.
		assertEquals("Read me", new String(Files.readAllBytes(new File(view[0].getData().getPath()).toPath()), "UTF-8"));
	}
}
