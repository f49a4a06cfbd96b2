/*
 * Drives the embedding API's demo screen by tapping its buttons and reading the toast each tap
 * leaves. A zip of a small app is written to external storage before the screen's install or
 * update button reads it. The appid in config.xml names the app's folder under apps. Install and
 * update report later, so those toasts are awaited with Screens.waitFor, while other buttons
 * report at once and tap returns their toast. GaeaMain.finishAllActivities after each test closes
 * whatever the screen or the opened app left open.
 */
package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.html.activity.Screens.follow;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The embedding API's test screen, started by intent as the platform starts it, with a zip of a
 * small app where its buttons read it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExmobiMainTestActivityTest {
	/**
	 * The appid names the install folder apps/demoapp, and startpage points at the page packed
	 * beside the config.
	 */
	private static final String CONFIG = "<config><appid>demoapp</appid><name>Demo</name>"
			+ "<startpage>res:page/index.xhtml</startpage></config>";
	/**
	 * Text of the single div, which the opened app must show.
	 */
	private static final String PAGE = "<html><head></head><body><div>Demo start page</div></body></html>";

	@After
	public void close() {
		GaeaMain.finishAllActivities();
	}

	@Test
	public void theScreenInstallsTheAppFromTheZipOpensItAndRemovesIt() throws Exception {
		// Arguments come as pairs of entry name and entry text.
		zip("config.xml", CONFIG, "page/index.xhtml", PAGE);
		ExmobiMainTestActivity screen = start();
		tap(screen, "exmobi_setupapp_bt");
		// Install reports later, so the test waits for the toast instead of reading it from tap.
		waitFor(() -> "应用安装成功！".equals(ShadowToast.getTextOfLatestToast()));
		// An update from the same zip over the installed app succeeds as well.
		tap(screen, "exmobi_updateapp_bt");
		waitFor(() -> "应用更新成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The path of the diff file is the installed app's folder.
		assertEquals("差异文件路径：" + Global.getFileRootPath() + "apps/demoapp/", tap(screen, "exmobi_getdifffile_bt"));

		tap(screen, "exmobi_test_appicon");
		// follow picks up the GaeaAndroid activity that the icon tap started.
		GaeaAndroid app = follow(screen, GaeaAndroid.class);
		assertEquals("Demo start page", app.getScreenView().getPage().getElmentsByTagName("div").get(0).pElement_.getText());
		app.onBackPressed();

		// Removal deletes the app's folder, and the existence check then reports the app as not
		// installed.
		assertEquals("应用卸载成功！", tap(screen, "exmobi_remove_app_bt"));
		assertFalse(new File(Global.getFileRootPath() + "apps/demoapp").exists());
		assertEquals("应用未安装", tap(screen, "exmobi_appisexist_bt"));
	}

	@Test
	public void theScreenShowsTheStoredSettingsRegistrationAndDownloadsPostsAPushAndExits() throws Exception {
		ExmobiMainTestActivity screen = start();
		// The settings the screen stores on start are echoed, ending with this screen as the root
		// activity, and are also written to setting.xml in the sys folder.
		assertEquals("注册信息：ip=192.168.7.1 port=8001 sslPort=8443 isSsl=false cacheTime=3 rootActivityName="
				+ ExmobiMainTestActivity.class.getName(), tap(screen, "exmobi_getsettinginfo_bt"));
		assertTrue(FileUtils.readFile(Utils.getSysFilePath("sys", "setting.xml"), screen).contains("<mngip>192.168.7.1</mngip>"));
		assertEquals("注册信息：ec=fh phone=13900000000 name=fh", tap(screen, "exmobi_getregister_bt"));

		// A file placed in the download folder is listed by name, and the clear button deletes it.
		File download = new File(Utils.getSysFilePath("download", "report.txt"));
		FileUtils.writeFile(download.getPath(), "report");
		assertEquals("已下载文件信息:  filename=report.txt", tap(screen, "exmobi_getdownloadedinfo_bt"));
		assertEquals("清空成功！", tap(screen, "exmobi_cleardownload_bt"));
		assertFalse(download.exists());

		tap(screen, "exmobi_push_bt");
		NotificationManager notifications = screen.getSystemService(NotificationManager.class);
		// The push notification is posted asynchronously, so the test waits until exactly one is
		// present.
		waitFor(() -> shadowOf(notifications).size() == 1);
		Notification push = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("直推app消息，notifyid为direct_app_immediately0_1", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// After exit, the client reports that it is not initialised, and an update fails without
		// any wait.
		tap(screen, "exmobi_exitexmobi_bt");
		assertEquals("未初始化", tap(screen, "exmobi_initexmobi_check_bt"));
		assertEquals("应用更新失败！", tap(screen, "exmobi_updateapp_bt"));
	}

	@Test
	public void aZipWithoutAnAppInstallsNothingAndLeavesTheInstalledAppAsItWas() throws Exception {
		// A zip with only a page has no config.xml, so the update fails at once, the install fails
		// after a wait, and no app folder appears.
		zip("page/index.xhtml", PAGE);
		ExmobiMainTestActivity screen = start();
		assertEquals("应用更新失败！", tap(screen, "exmobi_updateapp_bt"));
		tap(screen, "exmobi_setupapp_bt");
		waitFor(() -> "应用安装失败请检测应用包！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Global.getFileRootPath() + "apps/demoapp").exists());

		// With the app installed, an update from a zip without config.xml fails and leaves the
		// installed page exactly equal to PAGE.
		zip("config.xml", CONFIG, "page/index.xhtml", PAGE);
		tap(screen, "exmobi_setupapp_bt");
		waitFor(() -> "应用安装成功！".equals(ShadowToast.getTextOfLatestToast()));
		zip("page/index.xhtml", "<html/>");
		tap(screen, "exmobi_updateapp_bt");
		waitFor(() -> "应用更新失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PAGE, FileUtils.readFile(Global.getFileRootPath() + "apps/demoapp/page/index.xhtml", screen));
	}

	private static ExmobiMainTestActivity start() {
		// ACTION_MAIN with the class name set starts the screen as the platform would.
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
				ExmobiMainTestActivity.class.getName());
		return Robolectric.buildActivity(ExmobiMainTestActivity.class, intent).setup().get();
	}

	/**
	 * @return the toast that the tap showed
	 */
	private static String tap(ExmobiMainTestActivity screen, String id) {
		view(screen, id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Writes ExMobi/demoapp.zip on the device's storage from names and texts.
	 */
	static void zip(String... entries) throws Exception {
		// The path is fixed, so each call replaces the previous zip.
		File file = new File(Environment.getExternalStorageDirectory(), "ExMobi/demoapp.zip");
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// Entries are read as name and text pairs, so an odd count throws on the last name.
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry(entries[i]));
				// Texts are stored as UTF-8.
				zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
