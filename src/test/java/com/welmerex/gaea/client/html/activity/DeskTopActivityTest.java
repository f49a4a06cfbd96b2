package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.html.activity.Screens.launch;
import static com.welmerex.gaea.client.html.activity.Screens.row;
import static com.welmerex.gaea.client.html.activity.Screens.started;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 4 of the desktop: its home view, the app page (tips, the grid with its dots, the
 * list), the "more" drawer and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskTopActivityTest {

	@Test
	public void theHomeViewEntersTheAppGridAndTheDrawerListsItsRows() throws Exception {
		WelcomActivityTest.installApp("a", "<config><appid>crm</appid><name>CRM</name></config>");
		WelcomActivityTest.installApp("b", "<config><name>Mail</name></config>");
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		for (String button : new String[] { "enterhome", "setting", "wifi_debug", "about", "demo" }) {
			assertTrue(view(desk, "exmobi_" + button).isShown());
		}
		view(desk, "exmobi_enterhome").performClick();
		assertFalse(view(desk, "exmobi_pagehome").isShown());
		assertTrue(view(desk, "exmobi_pageView").isShown());
		assertFalse(view(desk, "exmobi_home_img_tip_left").isShown());
		assertEquals(2, ((ListView) view(desk, "exmobi_desktop_grid_scrollview_linear")).getCount());
		View cell = row(desk, "exmobi_desktop_grid_scrollview_linear", 1);
		assertEquals("Mail", text(cell, "exmobi_desktop_app_name"));
		cell.performClick();
		assertEquals("b", started(desk, GaeaAndroid.class).getStringExtra("appid"));

		view(desk, "exmobi_desktop_taskbar_gohome").performClick();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			rows.append(text(row(desk, "exmobi_pagethree_more_list", i), "exmobi_desktop_more_list_item_text")).append(';');
		}
		assertTrue(view(desk, "exmobi_pagethree_more_list").isShown());
		assertEquals("Downloads;Push messages;Settings;Register;About;Back to home;Exit;", rows.toString());
	}

	@Test
	public void withoutAppsTheTipsShowAndMoreThanFiveAppsComeAsAList() throws Exception {
		ActivityController<DeskTopActivity> controller = launch(DeskTopActivity.class);
		DeskTopActivity desk = controller.get();
		view(desk, "exmobi_enterhome").performClick();
		assertTrue(view(desk, "exmobi_home_img_tip_left").isShown());
		assertTrue(view(desk, "exmobi_appmark_emptyinfo1").isShown());

		for (int i = 0; i < 6; i++) {
			WelcomActivityTest.installApp("app" + i, "<config><name>App " + i + "</name></config>");
		}
		AppManager.getInstance().searchInstalledWidget();
		controller.pause().resume();
		assertEquals(6, ((ListView) view(desk, "exmobi_pageone_appview_list")).getCount());
		assertTrue(view(desk, "exmobi_pageone_appview_list").isShown());
		assertFalse(view(desk, "exmobi_home_img_tip_left").isShown());
		assertFalse(view(desk, "exmobi_appmark_emptyinfo1").isShown());
	}

	@Test
	public void theDrawersExitRowEndsTheClientOnOk() throws Exception {
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_enterhome").performClick();
		view(desk, "exmobi_desktop_taskbar_gohome").performClick();
		ListView more = (ListView) view(desk, "exmobi_pagethree_more_list");
		more.performItemClick(null, 6, 6);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		Screens.ok();
		assertTrue(desk.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void twoBacksOnTheHomeViewEndTheClient() throws Exception {
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_enterhome").performClick();
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(view(desk, "exmobi_pagehome").isShown());
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
