package com.welmerex.gaea.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivityTest;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Jobs 2 to 4 through the parts that the desktop builds on: the app cells, the "more" drawer's
 * rows and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopPartsTest {

	@Test
	public void anAppCellOpensItsApp() throws Exception {
		WelcomActivityTest.installApp("demo", "<config><name>Demo</name></config>");
		Activity a = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		shadowOf(a).getNextStartedActivity();
		View cell = new DeskTopGridAdapter(a, 1).getView(0, null, new FrameLayout(a));
		assertEquals("Demo", ((TextView) cell.findViewById(
				Utils.getResourcesIdentifier(a, "R.id.exmobi_desktop_app_name"))).getText().toString());
		cell.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("com.welmerex.gaea.client.base.GaeaAndroid", open.getComponent().getClassName());
		assertEquals("demo", open.getStringExtra("appid"));
	}

	@Test
	public void theMoreDrawerHasItsSevenRows() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DeskTopMoreListAdapter more = new DeskTopMoreListAdapter(a);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < more.getCount(); i++) {
			View row = more.getView(i, null, new FrameLayout(a));
			texts.append(((TextView) row.findViewById(Utils.getResourcesIdentifier(a,
					"R.id.exmobi_desktop_more_list_item_text"))).getText()).append(';');
		}
		assertEquals("Downloads;Push messages;Settings;Register;About;Back to home;Exit;",
				texts.toString());
	}

	@Test
	public void okOnTheExitDialogEndsTheClient() {
		Activity desk = Robolectric.buildActivity(Activity.class).setup().get();
		GaeaMain.addActivity(desk);
		AlertCustomDialog dialog = new AlertCustomDialog(desk, UIbase.AlertType.ALERT_ASK,
				"Exit the client?", "Confirm", "");
		dialog.show();
		dialog.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExecuteScriptEvent et = new ExecuteScriptEvent();
				et.script_ = "script:exit_";
				EventManager.getInstance().sendEvent((short) 2, et, desk);
			}
		});
		Dialog shown = ShadowDialog.getLatestDialog();
		shown.findViewById(Utils.getResourcesIdentifier(desk, "R.id.exmobi_alert_ok")).performClick();
		assertTrue(!shown.isShowing() && desk.isFinishing());
		assertEquals(null, GaeaMain.getTopActivity());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
