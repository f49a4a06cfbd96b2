/*
 * Exercises the desktop activity through views looked up by resource name with Screens.view, and
 * through touches timed on the main looper's clock. Apps are installed as folders with a config
 * through WelcomActivityTest.installApp. This happens either before launch, or afterwards followed
 * by an AppManager rescan and a pause and resume. The home view's enter button leads to the app
 * page, and the taskbar's home button opens the more drawer, whose seventh row exits. Back keys
 * walk from the app page to home and then, with a warning toast in between, to exit.
 */
package com.welmerex.gaea.client.html.activity;

import static com.welmerex.gaea.client.html.activity.Screens.launch;
import static com.welmerex.gaea.client.html.activity.Screens.row;
import static com.welmerex.gaea.client.html.activity.Screens.started;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppManager;

import java.time.Duration;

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

	/**
	 * Time of the gesture's ACTION_DOWN; every later event of that gesture carries it as its down
	 * time.
	 */
	private static long down_;

	/**
	 * A finger on the desktop's middle row: 70 ms a move, a second's rest after it is lifted.
	 */
	private static void finger(DeskTopActivity desk, int action, float x) {
		// Pending looper work runs first, so each event lands on a settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		// Only a down starts a new gesture time, and moves and ups reuse the stored one.
		down_ = action == MotionEvent.ACTION_DOWN ? SystemClock.uptimeMillis() : down_;
		// y is fixed at 260, on the middle row, and only x varies.
		desk.dispatchTouchEvent(MotionEvent.obtain(down_, SystemClock.uptimeMillis(), action, x, 260, 0));
		// Moves get 70 ms each, so the clock advances between events; after an up, a full second
		// lets the screen come to rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 70));
	}

	@Test
	public void theHomeViewEntersTheAppGridAndTheDrawerListsItsRows() throws Exception {
		WelcomActivityTest.installApp("a", "<config><appid>crm</appid><name>CRM</name></config>");
		WelcomActivityTest.installApp("b", "<config><name>Mail</name></config>");
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		// All five home buttons must be shown before the app page is entered.
		for (String button : new String[] { "enterhome", "setting", "wifi_debug", "about", "demo" }) {
			assertTrue(view(desk, "exmobi_" + button).isShown());
		}
		view(desk, "exmobi_enterhome").performClick();
		assertFalse(view(desk, "exmobi_pagehome").isShown());
		assertTrue(view(desk, "exmobi_pageView").isShown());
		assertFalse(view(desk, "exmobi_home_img_tip_left").isShown());
		// Two installed apps give two entries, and entry 1 is the second app installed, Mail.
		assertEquals(2, ((ListView) view(desk, "exmobi_desktop_grid_scrollview_linear")).getCount());
		assertEquals("Mail", text(row(desk, "exmobi_desktop_grid_scrollview_linear", 1), "exmobi_desktop_app_name"));
		// a swipe over the grid opens the drawer, a tap on the strip over a cell closes it, a tap opens the app
		finger(desk, MotionEvent.ACTION_DOWN, 250);
		finger(desk, MotionEvent.ACTION_MOVE, 150);
		finger(desk, MotionEvent.ACTION_UP, 50);
		assertTrue(((AbsoluteLayout.LayoutParams) view(desk, "exmobi_pageone").getLayoutParams()).x < 0);
		// A tap at x 20 while the drawer is open only closes it: x goes back to 0 and no activity
		// starts.
		finger(desk, MotionEvent.ACTION_DOWN, 20);
		finger(desk, MotionEvent.ACTION_UP, 20);
		assertEquals(0, ((AbsoluteLayout.LayoutParams) view(desk, "exmobi_pageone").getLayoutParams()).x);
		assertNull(shadowOf(desk).getNextStartedActivity());
		// A tap at x 160 lands on the cell of app b, which starts GaeaAndroid with appid b.
		finger(desk, MotionEvent.ACTION_DOWN, 160);
		finger(desk, MotionEvent.ACTION_UP, 160);
		assertEquals("b", started(desk, GaeaAndroid.class).getStringExtra("appid"));

		view(desk, "exmobi_desktop_taskbar_gohome").performClick();
		StringBuilder rows = new StringBuilder();
		// The drawer has seven rows, and each label is collected by position, followed by a
		// semicolon.
		for (int i = 0; i < 7; i++) {
			rows.append(text(row(desk, "exmobi_pagethree_more_list", i), "exmobi_desktop_more_list_item_text")).append(';');
		}
		assertTrue(view(desk, "exmobi_pagethree_more_list").isShown());
		assertEquals("Downloads;Push messages;Settings;Register;About;Back to home;Exit;", rows.toString());
	}

	@Test
	public void withoutAppsTheTipsShowAndMoreThanFiveAppsComeAsAList() throws Exception {
		// The controller is kept so that the activity can be paused and resumed after apps are
		// installed.
		ActivityController<DeskTopActivity> controller = launch(DeskTopActivity.class);
		DeskTopActivity desk = controller.get();
		view(desk, "exmobi_enterhome").performClick();
		assertTrue(view(desk, "exmobi_home_img_tip_left").isShown());
		assertTrue(view(desk, "exmobi_appmark_emptyinfo1").isShown());

		for (int i = 0; i < 6; i++) {
			WelcomActivityTest.installApp("app" + i, "<config><name>App " + i + "</name></config>");
		}
		// Files alone don't change the screen: AppManager must rescan, and the pause and resume
		// then make the desktop show the new list.
		AppManager.getInstance().searchInstalledWidget();
		controller.pause().resume();
		// With six apps, more than five, the apps appear in the list view and the empty-state tips
		// are hidden.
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
		// Position 6 is the Exit row, and clicking it only asks for confirmation, so the process
		// is still alive.
		more.performItemClick(null, 6, 6);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// OK on the confirmation finishes the desktop and kills the process.
		Screens.ok();
		assertTrue(desk.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void twoBacksOnTheHomeViewEndTheClient() throws Exception {
		DeskTopActivity desk = launch(DeskTopActivity.class).get();
		view(desk, "exmobi_enterhome").performClick();
		// The first back leaves the app page for the home view.
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(view(desk, "exmobi_pagehome").isShown());
		// The second back only shows a warning toast.
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// A third back right after the warning kills the process.
		desk.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
