/*
 * Runs real downloads against an HTTP server inside the test's own JVM and checks what the
 * download screen and notifications show at each stage. The server writes every response in three
 * parts: 5000 bytes, 5000 more, then the final 10000. It blocks on the half and release latches
 * between parts, which freezes each download at a known byte count. DownLoadManager's own threads
 * advance DownLoadInfo.currentBytes_, and the test polls that with waitFor. It then idles the main
 * looper, so that whatever was posted to the screen is applied before rows are read.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.activity.fileselect.SelectDirActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The download manager: two downloads from a server of the test's own show their progress, land
 * in the download folder and are saved as elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerActivityTest {
	/**
	 * Opened once the first 5000 bytes are out, letting every response send its second 5000.
	 */
	final CountDownLatch half = new CountDownLatch(1);
	/**
	 * Lets every response finish; stopServer also counts it down, so no handler thread stays
	 * blocked after a test.
	 */
	final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Cookie header of the last .pdf request, written on a server thread.
	 */
	String cookie;
	HttpServer server;

	/**
	 * Releases any blocked handler before stopping the server, which is first told to wait 0
	 * seconds.
	 */
	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	/**
	 * Port 0 lets the system choose a free port, and the returned base URL carries it.
	 */
	String serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pooled executor lets both downloads be served at once; otherwise handlers would run
		// one at a time on the server's dispatch thread, and the second request would wait behind
		// the blocked first.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				if (ex.getRequestURI().getPath().endsWith(".pdf")) {
					cookie = ex.getRequestHeaders().getFirst("Cookie");
				}
				// The full length of 20000 is declared up front, so the client can compute
				// percentages before the body ends.
				ex.sendResponseHeaders(200, 20000);
				try {
					// Each stage writes 5000 bytes, flushes them to the client, then waits; both
					// responses share the same latches, so they advance together.
					for (CountDownLatch latch : new CountDownLatch[] { half, release }) {
						ex.getResponseBody().write(new byte[5000]);
						ex.getResponseBody().flush();
						latch.await();
					}
				} catch (InterruptedException e) {
				}
				// 5000 + 5000 + 10000 = 20000, which matches the declared length.
				ex.getResponseBody().write(new byte[10000]);
				ex.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	static void waitFor(DownLoadInfo info, long bytes) throws Exception {
		// Polls for at most 200 × 20 ms, about four seconds, and returns quietly on timeout,
		// leaving the assertions after it to report a shortfall.
		for (int i = 0; i < 200 && info.currentBytes_ < bytes; i++) {
			Thread.sleep(20);
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsWithProgressAndSavesAsElsewhere() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Global must be initialised before DownLoadManager and getFileRootPath are used.
		Global.getGlobal().init(app);
		String url = serve();
		// Only the pdf gets a cookie array, so the server must see sid=1 on that request.
		DownLoadInfo report = DownLoadManager.getInstance(app).startDownLoad(url + "report.pdf", "report.pdf",
				new String[] { "sid=1" });
		DownLoadInfo notes = DownLoadManager.getInstance(app).startDownLoad(url + "notes.txt", "notes.txt", null);
		// The screen opens after both downloads have started, so it has to show tasks that are
		// already running.
		DownLoadManagerActivity screen = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		ListView downloading = screen.findViewById(R.id.exmobi_downloading_list);
		waitFor(report, 5000);
		waitFor(notes, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, downloading.getVisibility());
		// 5000 of 20000 bytes is 25%, and sizes are shown in whole kilobytes: 5000/1024 gives 4
		// and 20000/1024 gives 19.
		assertEquals("4K/19K  25%", text(downloading.findViewWithTag(report.transId_), R.id.exmobi_downloading_item_info_progress));

		Thread.sleep(600);
		half.countDown();
		waitFor(report, 10000);
		waitFor(notes, 10000);
		shadowOf(Looper.getMainLooper()).idle();
		// At the second stage, 10000/1024 gives 9K and 10000 of 20000 gives 50%, for both
		// downloads alike.
		assertEquals("9K/19K  50%", text(downloading.findViewWithTag(report.transId_), R.id.exmobi_downloading_item_info_progress));
		assertEquals("9K/19K  50%", text(downloading.findViewWithTag(notes.transId_), R.id.exmobi_downloading_item_info_progress));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A running download has a notification under the id of its transId_.
		assertTrue(shadowOf(nm).getNotification(report.transId_) != null);

		release.countDown();
		waitFor(report, 20000);
		waitFor(notes, 20000);
		// A short real sleep lets the download threads finish, and the looper idle then applies
		// what they left for the main thread.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Finished files land in data/download under the root path, with the name given to
		// startDownLoad.
		File saved = new File(Global.getFileRootPath() + "data/download/report.pdf");
		assertEquals(20000, saved.length());
		assertEquals("sid=1", cookie);
		// Once both downloads are done, no notification is left.
		assertEquals(0, shadowOf(nm).size());
		ListView downloaded = screen.findViewById(R.id.exmobi_downloaded_list);
		assertEquals(View.VISIBLE, downloaded.getVisibility());
		assertEquals(2, downloaded.getAdapter().getCount());
		// getDownLoadInfos(1) lists finished tasks in the downloaded adapter's order, so indexOf
		// gives report's row.
		View row = downloaded.getAdapter().getView(DownLoadManager.getInstance(null).getDownLoadInfos(1).indexOf(report),
				null, downloaded);
		// 20000 bytes shows as 19.5 KB, since 20000/1024 = 19.53 is printed with one decimal.
		assertEquals("report.pdf 19.5 KB", text(row, R.id.exmobi_downloaded_item_filename) + " "
				+ text(row, R.id.exmobi_downloaded_item_filesize));

		// The info button opens the row's menu, and Save starts SelectDirActivity for a result,
		// with the file's path as sourcefile.
		row.findViewById(R.id.exmobi_show_download_info).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.exmobi_operation_menu_layout).getVisibility());
		row.findViewById(R.id.exmobi_operation_menu_layout_save).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(SelectDirActivity.class.getName(), choose.getComponent().getClassName());
		assertEquals(saved.getPath(), choose.getStringExtra("sourcefile"));
		// The target folder must exist before it is chosen.
		new File(Global.getFileRootPath() + "backup").mkdirs();
		// The result is replayed twice, once to a new folder and once to the file's own folder;
		// each time, OK on the confirmation saves the file and shows the same toast.
		for (String folder : new String[] { Global.getFileRootPath() + "backup", saved.getParent() }) {
			shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("filename", folder));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("The file is saved", ShadowToast.getTextOfLatestToast());
		}
		// The copy is complete, and saving into the file's own folder leaves the original at its
		// full 20000 bytes.
		assertEquals(20000, new File(Global.getFileRootPath() + "backup/report.pdf").length());
		assertEquals(20000, saved.length());
	}

	@Test
	public void aRowsCancelStopsItsDownloadAndTheRowsViewShowsTheNextTaskWithItsCancel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(app);
		String url = serve();
		DownLoadInfo report = DownLoadManager.getInstance(app).startDownLoad(url + "r.pdf", "r.pdf", null);
		DownLoadInfo notes = DownLoadManager.getInstance(app).startDownLoad(url + "n.txt", "n.txt", null);
		DownLoadManagerActivity screen = Robolectric.buildActivity(DownLoadManagerActivity.class).setup().get();
		ListView downloading = screen.findViewById(R.id.exmobi_downloading_list);
		waitFor(report, 5000);
		waitFor(notes, 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Each row carries its task's transId_ as its tag, and that tag is how the row is found.
		View row = downloading.findViewWithTag(report.transId_);
		row.findViewById(R.id.exmobi_downloading_item_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getCount(0) counts the tasks still downloading, and one is left.
		assertEquals(1, DownLoadManager.getInstance(null).getCount(0));
		// the list hands the cancelled row's view to the task that now stands first
		View reused = downloading.getAdapter().getView(0, row, downloading);
		assertEquals(notes.transId_, reused.getTag());
		// The reused view must show a visible cancel button, whatever state the cancelled row had.
		assertEquals(View.VISIBLE, reused.findViewById(R.id.exmobi_downloading_item_cancel).getVisibility());
	}

	@Test
	public void theNotificationsCancelStopsTheDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(app);
		DownLoadInfo report = DownLoadManager.getInstance(app).startDownLoad(serve() + "r.pdf", "r.pdf", null);
		waitFor(report, 5000);
		// This is the broadcast a notification's cancel sends: the action is the package name plus
		// .download.notify.delete, and ItemId is transId_ as text.
		app.sendBroadcast(new Intent(app.getPackageName() + ".download.notify.delete").putExtra("ItemId", "" + report.transId_));
		shadowOf(Looper.getMainLooper()).idle();
		// The latches are opened only after the cancel, so finishing the response cannot complete
		// the file.
		half.countDown();
		release.countDown();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// The task is in neither list, the download folder holds no partial file, and no
		// notification remains.
		assertEquals(0, DownLoadManager.getInstance(null).getCount(0));
		assertEquals(0, DownLoadManager.getInstance(null).getCount(1));
		assertEquals(0, new File(Global.getFileRootPath() + "data/download").list().length);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
