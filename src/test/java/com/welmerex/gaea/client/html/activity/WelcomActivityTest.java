/*
 * Checks the launcher's start. With app folders written to external storage, setting up the
 * welcome activity loads the settings, reads each folder's config.xml into AppManager and starts
 * the phone desktop. installApp writes one config into an app folder and is shared with other
 * tests.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 1 and 2 as far as the launcher carries them: settings, installed apps, the desktop (the
 * pad start: DeskTopPadActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

	/**
	 * Writes the given config text into a folder under external storage, creating the folder if
	 * needed.
	 */
	public static void installApp(String folder, String config) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/" + folder);
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, "config.xml"));
		w.write(config);
		w.close();
	}

	@Test
	public void launchLoadsSettingsAndAppsAndOpensThePhoneDesktop() throws Exception {
		installApp("b", "<config><name>Mail</name><version>2.0</version></config>");
		installApp("a", "<config><appid>crm</appid><name>CRM</name></config>");
		// This folder has no config.xml and is left out, so two apps are counted, not three.
		new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/empty").mkdirs();

		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();

		assertEquals(8001, Global.getOaSetInfo().mngPort_);
		assertEquals(welcome, GaeaMain.getTopActivity());
		assertEquals(2, AppManager.getInstance().size(1));
		// Folder a's config names appid crm. Folder b's names none, so b's id is its folder name.
		assertEquals("crm", AppManager.getInstance().get(0, 1).appid_);
		assertEquals("b", AppManager.getInstance().get(1, 1).appid_);
		assertEquals("Mail", AppManager.getInstance().get(1, 1).name_);
		Intent started = shadowOf(welcome).getNextStartedActivity();
		assertEquals("com.welmerex.gaea.client.html.activity.DeskTopActivity",
				started.getComponent().getClassName());
	}
}
