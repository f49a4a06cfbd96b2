package com.welmerex.mobiark.uaa;

import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.widget.Button;

import com.welmerex.gaea.client.R;
import com.welmerex.mobiark.uaa.util.UaaConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import platform.PlatformServer;

/**
 * The analytics agent's records, in its cache file and uploaded to the report url (the
 * stand-in), and its demo screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MobArkAgentTest {
	private final Application app_ = RuntimeEnvironment.getApplication();
	private final Thread.UncaughtExceptionHandler before_ = Thread.getDefaultUncaughtExceptionHandler();
	private final File folder_ = new File(Environment.getExternalStorageDirectory(), "platform");
	private PlatformServer server_;

	@Before
	public void start() {
		shadowOf(app_).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder_.mkdirs();
		server_ = PlatformServer.start(folder_);
	}

	@After
	public void stop() {
		server_.stop();
		UaaConstants.Url = "";
		Thread.setDefaultUncaughtExceptionHandler(before_);
	}

	private static String read(File file) throws Exception {
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
	}

	private static File cache() {
		return new File(Environment.getExternalStorageDirectory(), "mobclick_agent_cached_" + MobArkAgent.appkey);
	}

	/**
	 * @return the records that the agent has, in its file and uploaded
	 */
	private String records() throws Exception {
		return read(cache()) + read(new File(folder_, "uaaup.log"));
	}

	@Test
	public void theRecordsCollectInTheCacheFileAndGoToTheReportUrl() throws Exception {
		MobArkAgent.setReportUrl("http://127.0.0.1:" + server_.getPort());
		Thread.setDefaultUncaughtExceptionHandler(null);
		Files.write(new File(Environment.getExternalStorageDirectory(), "mobclick_agent_cached_crm").toPath(),
				"{\"errorlog\":[{\"ti".getBytes("UTF-8")); // a write cut short
		MobArkAgent.uaaStart(app_);
		MobArkAgent.onError(app_, "crm", "2.0");
		MobArkAgent.onResume(app_, "page/index.xhtml");
		MobArkAgent.onEvent(app_, "page/index.xhtml", "order", "new");
		MobArkAgent.onEventEx(app_, "page/index.xhtml", "pay");
		MobArkAgent.onPause(app_, "page/index.xhtml");
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("no stock");
		});
		crash.start();
		crash.join();
		waitFor(() -> records().contains("normallog") && records().contains("no stock"));

		MobArkAgent.setReportUrl("http://127.0.0.1:" + server_.getPort() + "/none"); // refused: kept
		MobArkAgent.uploadAllData(app_, new ArrayList<String>(Arrays.asList("crm")));
		Thread.sleep(500);
		MobArkAgent.setReportUrl("http://127.0.0.1:" + server_.getPort());
		MobArkAgent.uploadAllData(app_, new ArrayList<String>(Arrays.asList("crm")));
		waitFor(() -> !cache().exists());
		String uploaded = read(new File(folder_, "uaaup.log"));
		assertTrue(uploaded, uploaded.contains("\"appkey\":\"crm\"") && uploaded.contains("\"eventid\":\"order\"")
				&& uploaded.contains("\"eventid\":\"pay\"") && uploaded.contains("\"activity\":\"page/index.xhtml\",\"sessionid\"")
				&& uploaded.contains("no stock"));
	}

	@Test
	public void theDemoScreenShowsTheAboutLayoutAndLogsItsEventAndVisit() throws Exception {
		ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).create();
		MobArkAgent.setReportUrl("http://127.0.0.1:" + server_.getPort()); // not the demo's LAN address
		demo.start().resume().pause();
		assertEquals("123", ((Button) demo.get().findViewById(R.id.Button01)).getText().toString());
		assertFalse(demo.get().findViewById(R.id.exmobi_about_info_licence) == null);
		waitFor(() -> records().contains("\"eventlable\":\"中文中文中文中文编辑拉拉垃圾啊\"") && records().contains("normallog"));
	}
}
