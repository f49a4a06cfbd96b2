/*
 * Opens qq.xhtml through SamplePage and reads what the page's script recorded in its answers and
 * state variables. install() registers a bare PackageInfo with the shadow PackageManager, so the
 * plug-in's installed check sees only the packages a test adds.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.welmerex.gaea.client.html.activity.Screens;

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
	public void signInAndSharingAnswerNotSignedIn() throws Exception {
		SamplePage.open("qq.xhtml");
		// The page calls sign-in, user info and share while it loads, and each answer is pushed in
		// call order.
		assertEquals("login not signed in,info not signed in,share not signed in", SamplePage.eval("answers.join()"));
		assertEquals("false false", SamplePage.eval("state"));
	}

	@Test
	public void qqCountsAsInstalledByItsOwnPackageOnly() throws Exception {
		// A package other than the plug-in's own must leave the installed state false.
		install("com.tencent.mm");
		SamplePage.open("qq.xhtml");
		assertEquals("false false", SamplePage.eval("state"));
		install("com.tencent.mobileqq");
		// The check is asked again after the install, so it reads the package list at call time.
		assertEquals(true, SamplePage.eval("qq.isQQInstalled()"));
	}

	/**
	 * Only the package name is set, which is all a lookup by name needs.
	 */
	private static void install(String name) {
		PackageInfo app = new PackageInfo();
		app.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}
}
