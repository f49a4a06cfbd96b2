/*
 * Runs the pad start under a large landscape screen configuration, where the launcher opens
 * IndexPadActivity and then the pad desktop. One test opens the sample app from the desktop grid.
 * The other shows the menu's panels and the screens embedded as child activities of the pad,
 * confirms leaving unsaved settings, and returns home. Screens.closeAll runs after each test so no
 * page window or client activity outlives it.
 */
package com.welmerex.gaea.client.html.activity.pad;

import static com.welmerex.gaea.client.html.activity.Screens.follow;
import static com.welmerex.gaea.client.html.activity.Screens.launch;
import static com.welmerex.gaea.client.html.activity.Screens.row;
import static com.welmerex.gaea.client.html.activity.Screens.text;
import static com.welmerex.gaea.client.html.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

/**
 * Job 7: on a pad the launcher opens the pad start and then the pad desktop, whose grid opens a
 * tapped app and whose menu shows the app manager with the app detail, embeds the other screens
 * and returns home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land", shadows = { ShadowSdkSandboxActivityAuthority.class,
		DeskTopPadActivityTest.ShadowKeyboard.class })
public class DeskTopPadActivityTest {

	/**
	 * The soft keyboard serves the focused field, as on a device.
	 */
	@Implements(InputMethodManager.class)
	public static class ShadowKeyboard extends ShadowInputMethodManager {
		/**
		 * The keyboard reports itself active only for a view that has focus. This lets the
		 * settings field focused below count as being edited.
		 */
		@Implementation
		protected boolean isActive(View view) {
			return view.isFocused();
		}
	}

	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void aTappedAppCellOpensTheAppsStartPage() throws Exception {
		// The sample is copied before the launch so that it sits at grid position 0.
		Screens.installSample();
		IndexPadActivity start = launch(IndexPadActivity.class).get();
		view(start, "exmobi_enterhome").performClick();
		DeskTopPadActivity pad = follow(start, DeskTopPadActivity.class);
		((GridView) view(pad, "exmobi_pad_desktop_grid")).performItemClick(null, 0, 0);
		GaeaAndroid app = Screens.openSample(pad).get();
		assertTrue(app.getScreenView().getPage().pageLocation_.endsWith("ExMobi/apps/sample/page/index.xhtml"));
	}

	@Test
	public void thePadDesktopsMenuShowsItsPanelsAndScreens() throws Exception {
		WelcomActivityTest.installApp("crm", "<config><name>CRM</name></config>");
		IndexPadActivity start = launch(IndexPadActivity.class).get();
		view(start, "exmobi_enterhome").performClick();
		DeskTopPadActivity pad = follow(start, DeskTopPadActivity.class);
		// The clock field must hold two digits, two digits and four digits, separated by slashes.
		assertTrue(text(pad, "exmobi_pad_desktop_showtime").matches("\\d\\d/\\d\\d/\\d{4}"));
		assertEquals("CRM", text(row(pad, "exmobi_pad_desktop_grid", 0), "exmobi_desktop_app_name"));

		view(pad, "exmobi_icon_appmanager").performClick();
		assertTrue(view(pad, "exmobi_pagetwo").isShown());
		row(pad, "exmobi_pagetwo_appmange_list", 0).performClick();
		assertTrue(view(pad, "exmobi_pad_desktop_appdetial").isShown());
		// Embedded screens run under the pad's local activity manager, so its current activity is
		// the screen on show.
		Activity detail = pad.getLocalActivityManager().getCurrentActivity();
		assertEquals(AppViewActivity.class, detail.getClass());
		assertEquals("CRM", text(detail, "exmobi_app_detail_summary_id"));

		// Each menu view id is exmobi_icon_ plus an entry, paired by index with the screen class
		// it must embed. After the loop the app detail panel is hidden.
		String[] entries = { "downloadmanager", "push", "setting", "register", "about" };
		Class<?>[] screens = { DownLoadManagerActivity.class, PushListActivity.class, SettingActivity.class,
				RegisterActivity.class, AboutActivity.class };
		for (int i = 0; i < entries.length; i++) {
			view(pad, "exmobi_icon_" + entries[i]).performClick();
			Activity screen = pad.getLocalActivityManager().getCurrentActivity();
			assertEquals(screens[i], screen.getClass());
			assertTrue(screen.getWindow().getDecorView().isShown());
		}
		assertFalse(view(pad, "exmobi_pad_desktop_appdetial").isShown());

		view(pad, "exmobi_icon_setting").performClick();
		Activity setting = pad.getLocalActivityManager().getCurrentActivity();
		View ip = view(setting, "exmobi_setting_ipdomain_input");
		// The IP field gets focus both on the view and as the pad's current focus, so the keyboard
		// shadow reports it active before the cover is tapped.
		ip.requestFocus();
		shadowOf(pad).setCurrentFocus(ip);
		view(pad, "exmobi_pad_desktop_cover_layout1").performClick();
		assertEquals("Leave the settings without saving?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"exmobi_alert_message"));
		Screens.ok();
		// After OK the embedded screen area is hidden.
		assertFalse(view(pad, "exmobi_pad_desktop_activity_view").isShown());

		view(pad, "exmobi_icon_returnhome").performClick();
		// Return home finishes the pad desktop.
		assertTrue(pad.isFinishing());
	}
}
