package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Jobs 3, 4 and 6 against the platform server stand-in: register, the server's apps with install,
 * update and uninstall, and the demo.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	private PlatformServer server_;

	/**
	 * Runs the UI thread until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void serverWithOneApp() throws Exception {
		serverApp("1.2");
		new File(folder_.getRoot(), "apps/crm/index.html").createNewFile();
		server_ = PlatformServer.start(folder_.getRoot());
		Context c = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(c);
		Global.getGlobal().loadSetting(c);
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server_.getPort();
		AppManager.getInstance().setServerWidgets(new java.util.ArrayList<>());
		AppManager.getInstance().searchInstalledWidget();
	}

	@After
	public void stopServer() {
		server_.stop();
	}

	private void serverApp(String version) throws Exception {
		File dir = new File(folder_.getRoot(), "apps/crm");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "config.xml"));
		w.write("<config><appid>crm</appid><name>CRM</name><version>" + version + "</version></config>");
		w.close();
	}

	private static View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(Utils.getResourcesIdentifier(a, "R.id.exmobi_pagetwo_appmange_list"));
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, String id) {
		return ((TextView) v.findViewById(Utils.getResourcesIdentifier(v.getContext(), "R.id." + id))).getText().toString();
	}

	@Test
	public void theAppManagerInstallsUpdatesAndUninstallsTheServersApps() throws Exception {
		Activity manager = Robolectric.buildActivity(DemoAppManagerActivity.class).setup().get();
		final AppManager apps = AppManager.getInstance();
		waitFor(() -> apps.size(4) == 1);
		manager.findViewById(Utils.getResourcesIdentifier(manager, "R.id.exmobi_pagetwo_pagetwo_rel2")).performClick();
		View row = row(manager, 0);
		assertEquals("CRM", text(row, "exmobi_desktop_app_name"));
		assertEquals("1.2", text(row, "exmobi_desktop_app_version"));
		row.performClick();
		Intent detail = shadowOf(manager).getNextStartedActivity();
		assertEquals("com.welmerex.gaea.client.html.activity.AppViewActivity", detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("type", 0));
		assertEquals("CRM", apps.get(detail.getIntExtra("item", -1), 2).name_);

		apps.addWidget("crm", "1.2", manager);
		waitFor(() -> apps.size(1) == 1);
		assertTrue(new File(Global.getFileRootPath() + "apps/crm/index.html").isFile());
		assertEquals(0, apps.size(4));
		assertEquals("CRM", text(new DeskTopGridAdapter(manager, 1).getView(0, null, null), "exmobi_desktop_app_name"));

		serverApp("1.3");
		apps.initServerWidget();
		waitFor(() -> apps.size(3) == 1);
		manager.findViewById(Utils.getResourcesIdentifier(manager, "R.id.exmobi_pagetwo_pagetwo_rel1")).performClick();
		row(manager, 0).performClick();
		detail = shadowOf(manager).getNextStartedActivity();
		assertEquals(3, detail.getIntExtra("type", 0));
		assertEquals("update", detail.getStringExtra("updatetype"));
		assertEquals("1.3", apps.get(detail.getIntExtra("item", -1), 3).serversion_);

		apps.removeWidget("crm", "1.3", manager);
		assertFalse(new File(Global.getFileRootPath() + "apps/crm").exists());
		assertEquals(0, apps.size(1));
		assertEquals(1, apps.size(4));
	}

	@Test
	public void aRegistrationReachesTheServer() throws Exception {
		UserRegisterEvent register = new UserRegisterEvent();
		register.userEc = "welmerex";
		register.userName = "Li Lei";
		register.userPhone = "13900000000";
		EventManager.getInstance().postEvent(1, register, RuntimeEnvironment.getApplication());
		final File log = new File(folder_.getRoot(), "register.log");
		waitFor(() -> log.isFile());
		assertEquals("{\"ec\":\"welmerex\",\"name\":\"Li Lei\",\"phone\":\"13900000000\"}\n",
				new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}

	@Test
	public void theDemoListsTheInstalledAppsAndLeavingItTellsTheServer() throws Exception {
		WelcomActivityTest.installApp("mail", "<config><name>Mail</name></config>");
		Global.getGlobal().isDemo = true;
		DemoHomeActivity demo = Robolectric.buildActivity(DemoHomeActivity.class).setup().get();
		assertEquals("Mail", text(row(demo, 0), "exmobi_desktop_app_name"));
		demo.findViewById(Utils.getResourcesIdentifier(demo, "R.id.exmobi_desktop_taskbar_gohome_demo")).performClick();
		assertEquals(DemoAppManagerActivity.class.getName(),
				shadowOf(demo).getNextStartedActivity().getComponent().getClassName());

		demo.findViewById(Utils.getResourcesIdentifier(demo, "R.id.exmobi_desktop_taskbar_goback_demo")).performClick();
		assertTrue(demo.isFinishing());
		assertFalse(Global.getGlobal().isDemo);
		final File log = new File(folder_.getRoot(), "showcenter.log");
		waitFor(() -> log.isFile());
		assertEquals("exit 127.0.0.1\n", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}
}
