package com.welmerex.gaea.client.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings file: defaults when it is absent, and what is saved is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

	@Test
	public void settingsSurviveASaveAndDefaultWhenAbsent() {
		Context c = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(c);
		Global.getGlobal().loadSetting(c);
		assertEquals("", Global.getOaSetInfo().mngIp_);
		assertEquals(8443, Global.getOaSetInfo().mngSslPort_);
		assertFalse(Global.getOaSetInfo().isUseHttps_);

		Global.getOaSetInfo().mngIp_ = "127.0.0.1 & <lab>";
		Global.getOaSetInfo().mngPort_ = 18001;
		Global.getOaSetInfo().isUseHttps_ = true;
		Global.getOaSetInfo().saveCacheDays_ = "Never";
		Global.getOaSetInfo().proxyenable = true;
		Global.getOaSetInfo().proxyport = 3128;
		Global.getOaSetInfo().isUseOpenSwitch = false;
		Global.getOaSetInfo().userName_ = "Li Lei";
		Global.getGlobal().saveSetting();
		Global.getGlobal().loadSetting(c);
		assertEquals("127.0.0.1 & <lab>", Global.getOaSetInfo().mngIp_);
		assertEquals(18001, Global.getOaSetInfo().mngPort_);
		assertEquals(8443, Global.getOaSetInfo().mngSslPort_);
		assertTrue(Global.getOaSetInfo().isUseHttps_);
		assertEquals("Never", Global.getOaSetInfo().saveCacheDays_);
		assertTrue(Global.getOaSetInfo().proxyenable);
		assertEquals(3128, Global.getOaSetInfo().proxyport);
		assertFalse(Global.getOaSetInfo().isUseOpenSwitch);
		assertTrue(Global.getOaSetInfo().isUseCloseSwitch);
		assertEquals("Li Lei", Global.getOaSetInfo().userName_);
	}
}
