/*
 * Drives the desktop's settings, about, register, app manager and demo screens against a local
 * PlatformServer that serves a temporary folder. It checks both the screens and the log files the
 * server writes there. Before each test the folder holds one app, crm at version 1.2, and the
 * client's saved settings point at the server's port; the server is stopped afterwards. Helpers
 * rewrite the app's version to make an update appear, wait for a server log, and type into fields
 * by id name.
 */
package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.html.activity.Screens.follow;
import static com.welmerex.gaea.client.html.activity.Screens.launch;
import static com.welmerex.gaea.client.html.activity.Screens.ok;
import static com.welmerex.gaea.client.html.activity.Screens.row;
import static com.welmerex.gaea.client.html.activity.Screens.started;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/**
 * Jobs 1 to 4 and 6 of the desktop's screens, reached from the desktop, against the platform
 * server stand-in: settings, about, register, the server's apps with install, update and
 * uninstall, and the demo.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * Each test gets a new root folder. The server serves from it and writes its logs into it.
	 */
	@Rule
	public TemporaryFolder folder_ = new TemporaryFolder();
	private PlatformServer server_;

	/** The stand-in serves one app; the client's saved settings point at it. */
	@Before
	public void serverWithOneApp() throws Exception {
		serverApp("1.2");
		// index.html is the file that an install must bring to the client's apps folder.
		new File(folder_.getRoot(), "apps/crm/index.html").createNewFile();
		server_ = PlatformServer.start(folder_.getRoot());
		Context c = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(c);
		// The settings are loaded, pointed at the local server and saved, so the launcher reads
		// them back when the desktop starts.
		Global.getGlobal().loadSetting(c);
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = server_.getPort();
		Global.getGlobal().saveSetting();
		// Empties AppManager's server app list, so nothing is listed before the desktop asks the
		// server.
		AppManager.getInstance().setServerWidgets(new java.util.ArrayList<>());
	}

	@After
	public void stopServer() {
		server_.stop();
	}

	/**
	 * Rewrites crm's config with the given version. Calling it while the server runs is how the
	 * update test makes a newer version appear.
	 */
	private void serverApp(String version) throws Exception {
		File dir = new File(folder_.getRoot(), "apps/crm");
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "config.xml"));
		w.write("<config><appid>crm</appid><name>CRM</name><version>" + version + "</version></config>");
		w.close();
	}

	/**
	 * Waits, draining the UI thread, until the named log in the folder has content, then reads all
	 * of it as UTF-8. A log never written fails waitFor after 10 s.
	 */
	private String log(String name) throws Exception {
		final File log = new File(folder_.getRoot(), name);
		waitFor(() -> log.length() > 0);
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	private static void type(android.app.Activity a, String id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	@Test
	public void settingsAreSavedShownAfterARestartAndANewAddressRegistersAgain() throws Exception {
		OaSetInfo set = Global.getOaSetInfo();
		// The address is emptied in the saved settings. Entering one on the screen and leaving
		// must then register again with the user fields set here.
		set.mngIp_ = "";
		set.ec_ = "welmerex";
		set.userName_ = "Li Lei";
		set.userPhoneNum_ = "13900000000";
		Global.getGlobal().saveSetting();
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_setting").performClick();
		SettingActivity setting = follow(desk, SettingActivity.class);
		type(setting, "exmobi_setting_ipdomain_input", "127.0.0.1");
		type(setting, "exmobi_setting_port_input", String.valueOf(server_.getPort()));
		view(setting, "exmobi_setting_advance_cache_threshold").performClick();
		// Item 3 of the cache threshold choices, shown after the restart as Never.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		GridView open = (GridView) view(setting, "exmobi_switch_mGridView");
		// Grid cell 3 picks the slide-up open manner that is checked after the restart.
		open.performItemClick(null, 3, 3);
		// The home button saves, finishes the screen and sends the registration, whose JSON body
		// the server logs.
		view(setting, "exmobi_desktop_taskbar_gohome").performClick();
		assertTrue(setting.isFinishing());
		assertEquals("{\"ec\":\"welmerex\",\"name\":\"Li Lei\",\"phone\":\"13900000000\"}\n", log("register.log"));

		// A second launch rereads the saved settings, standing for a restart of the client.
		desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_setting").performClick();
		setting = follow(desk, SettingActivity.class);
		assertEquals("127.0.0.1", text(setting, "exmobi_setting_ipdomain_input"));
		assertEquals(String.valueOf(server_.getPort()), text(setting, "exmobi_setting_port_input"));
		assertEquals("Never", text(setting, "exmobi_setting_advance_cache_threshold_text"));
		assertEquals(SettingActivity.OpenSwitchManner.slideup, Global.getOaSetInfo().openSwitchManner);
	}

	@Test
	public void aboutShowsTheClientAndOpensItsContacts() throws Exception {
		// The about screen reads its homepage and hotline from this contact file under the
		// client's data folder.
		new File(Global.getFileRootPath() + "data/sys").mkdirs();
		FileWriter w = new FileWriter(Global.getFileRootPath() + "data/sys/contactaddress.xml");
		w.write("<contact><homepage>http://home.example/</homepage><hotline>5550123</hotline></contact>");
		w.close();
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_about").performClick();
		AboutActivity about = follow(desk, AboutActivity.class);
		assertEquals("Device: phone", text(about, "exmobi_about_info_licence"));
		view(about, "exmobi_about_officenet").performClick();
		assertEquals("http://home.example/", shadowOf(about).getNextStartedActivity().getDataString());
		// The second link is not in the contact file, so the screen takes it from elsewhere.
		view(about, "exmobi_about_officesi").performClick();
		assertEquals("http://www.partner.example/", shadowOf(about).getNextStartedActivity().getDataString());
		view(about, "exmobi_about_officenumber").performClick();
		ok();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel://5550123", call.getAction() + " " + call.getDataString());
		view(about, "exmobi_desktop_taskbar_goback").performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void aboutsUpdateHandsANewerClientToTheInstallerAndElseSaysUpToDate() throws Exception {
		// The served market folder holds the client package and its version text. From what
		// follows, 1.1 counts as newer than this client and 1.0 does not.
		File market = new File(folder_.getRoot(), "market");
		market.mkdirs();
		Files.write(new File(market, "client.apk").toPath(), "apk".getBytes());
		Files.write(new File(market, "client.version").toPath(), "1.1".getBytes());
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_about").performClick();
		AboutActivity about = follow(desk, AboutActivity.class);
		view(about, "exmobi_about_update").performClick();
		// The version check is not finished when the click returns, so the test waits for the
		// dialog before tapping OK.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ok();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled. The install Intent's
		// data is the downloaded file, which must hold the served bytes.
		waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("apk", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));

		Files.write(new File(market, "client.version").toPath(), "1.0".getBytes());
		view(about, "exmobi_about_update").performClick();
		waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "exmobi_alert_message")
				.equals("The client is up to date"));
	}

	@Test
	public void registerChecksTheFieldsAndSendsTheUser() throws Exception {
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		// enterhome and then the home button bring the desktop to its more list. The row at
		// position 3 of that list opens register.
		view(desk, "exmobi_enterhome").performClick();
		view(desk, "exmobi_desktop_taskbar_gohome").performClick();
		((ListView) view(desk, "exmobi_pagethree_more_list")).performItemClick(null, 3, 3);
		RegisterActivity register = follow(desk, RegisterActivity.class);
		// A '#' in the number is refused: an alert explains why and the screen stays open.
		type(register, "exmobi_register_phonenumber_input", "139#");
		view(register, "exmobi_desktop_taskbar_gohome").performClick();
		assertEquals("The phone number must not hold special characters",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(register.isFinishing());
		type(register, "exmobi_register_phonenumber_input", "13900000000");
		type(register, "exmobi_register_username_input", "Li Lei");
		type(register, "exmobi_register_ec_input", "welmerex");
		view(register, "exmobi_desktop_taskbar_gohome").performClick();
		assertTrue(register.isFinishing());
		assertEquals("{\"ec\":\"welmerex\",\"name\":\"Li Lei\",\"phone\":\"13900000000\"}\n", log("register.log"));
	}

	@Test
	public void theDrawerAndTheAppDetailInstallUpdateAndUninstallTheServersApps() throws Exception {
		final AppManager apps = AppManager.getInstance();
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_enterhome").performClick();
		view(desk, "exmobi_desktop_taskbar_goback").performClick();
		// As the waits here show, AppManager keeps apps in numbered groups. Group 4 fills with the
		// server's apps once fetched, group 1 holds installed apps, and group 3 holds apps with a
		// newer version on the server.
		waitFor(() -> apps.size(4) == 1);
		view(desk, "exmobi_pagetwo_pagetwo_rel2").performClick();
		row(desk, "exmobi_pagetwo_appmange_list", 0).performClick();
		AppViewActivity detail = follow(desk, AppViewActivity.class);
		assertEquals("CRM", text(detail, "exmobi_app_detail_summary_id"));
		// The same operate button installs here and uninstalls later, each time after OK.
		view(detail, "exmobi_app_detail_summary_operate").performClick();
		ok();
		// Install is not finished when OK returns. The test waits for crm to join the installed
		// group, then checks that the served index.html reached the client.
		waitFor(() -> apps.size(1) == 1);
		assertTrue(new File(Global.getFileRootPath() + "apps/crm/index.html").isFile());
		view(desk, "exmobi_desktop_taskbar_goback").performClick();
		assertEquals("CRM", text(row(desk, "exmobi_desktop_grid_scrollview_linear", 0), "exmobi_desktop_app_name"));

		// Raising the server version to 1.3 and going back makes the desktop fetch again, so crm
		// moves into the update group.
		serverApp("1.3");
		view(desk, "exmobi_desktop_taskbar_goback").performClick();
		waitFor(() -> apps.size(3) == 1);
		row(desk, "exmobi_pagetwo_appmange_list", 0).performClick();
		detail = follow(desk, AppViewActivity.class);
		assertEquals("A new version is on the server", text(detail, "exmobi_app_detail_summary_state"));
		view(detail, "exmobi_app_detail_summary_operate1").performClick();
		ok();
		// After the update crm leaves group 3, and the installed entry carries version 1.3.
		waitFor(() -> apps.size(3) == 0);
		assertEquals("1.3", apps.get(0, 1).version_);

		row(desk, "exmobi_pagetwo_appmange_list", 0).performClick();
		detail = follow(desk, AppViewActivity.class);
		view(detail, "exmobi_app_detail_summary_operate").performClick();
		ok();
		// Uninstall removes the folder and the installed entry before the click returns, yet crm
		// stays among the server's apps.
		assertFalse(new File(Global.getFileRootPath() + "apps/crm").exists());
		assertEquals(0, apps.size(1));
		assertEquals(1, apps.size(4));
	}

	@Test
	public void theDemoListsTheInstalledAppsAndLeavingItTellsTheServer() throws Exception {
		WelcomActivityTest.installApp("mail", "<config><name>Mail</name></config>");
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_demo").performClick();
		DemoHomeActivity demo = follow(desk, DemoHomeActivity.class);
		// Opening the demo sets the global demo flag. Leaving clears it and makes the server log
		// an exit with the address.
		assertTrue(Global.getGlobal().isDemo);
		assertEquals("Mail", text(row(demo, "exmobi_pagetwo_appmange_list", 0), "exmobi_desktop_app_name"));
		// The demo's home button starts the demo app manager.
		view(demo, "exmobi_desktop_taskbar_gohome_demo").performClick();
		started(demo, DemoAppManagerActivity.class);

		view(demo, "exmobi_desktop_taskbar_goback_demo").performClick();
		assertTrue(demo.isFinishing());
		assertFalse(Global.getGlobal().isDemo);
		assertEquals("exit 127.0.0.1\n", log("showcenter.log"));
	}
}
