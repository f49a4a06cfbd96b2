package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.welmerex.client.gaea.exmobiqqsdk.SdkQQEngine;
import com.welmerex.gaea.client.html.activity.Screens;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JSQqUtil on a page (qq.xhtml), over the QQ plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QqTest {

	@After
	public void close() {
		Screens.closeAll();
	}

	@Test
	public void signInAndSharingAnswerNotSignedInAndTheShareReachesThePlugIn() throws Exception {
		SamplePage.open("qq.xhtml");
		assertEquals("login not signed in,info not signed in,share not signed in", SamplePage.eval("answers.join()"));
		assertEquals("false false", SamplePage.eval("state"));
		assertEquals("YOUR_QQ_APP_ID", SdkQQEngine.appId_);
		assertEquals("ExMobi", SdkQQEngine.appName_);
		String icon = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample/icon.png").getPath();
		assertArrayEquals(new Object[] { "News", "Today", 2, "http://example.com/n", icon, "QZone" },
				SdkQQEngine.lastShare_);
	}

	@Test
	public void qqCountsAsInstalledByItsOwnPackageOnly() throws Exception {
		install("com.tencent.mm");
		SamplePage.open("qq.xhtml");
		assertEquals("false false", SamplePage.eval("state"));
		install("com.tencent.mobileqq");
		assertEquals(true, SamplePage.eval("qq.isQQInstalled()"));
	}

	private static void install(String name) {
		PackageInfo app = new PackageInfo();
		app.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}
}
