/*
 * Runs once at launch and does all its work in onCreate in a single pass, ending by starting a
 * desktop screen. It never finishes itself.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.pad.IndexPadActivity;
import com.welmerex.gaea.client.logupload.ums.common.UmsAgent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xpush.BackgroundService;

/**
 * The launcher: shows the loading screen, sets up Global and GaeaMain, loads the settings and the
 * installed apps, installs the crash log, starts the push client when the push setting is on, then opens the phone desktop, or the pad start screen on a large screen. The
 * desktop that opens closes this screen.
 */
public class WelcomActivity extends Activity {
	/**
	 * This screen while it is open; the desktops close it through GaeaMain.
	 */
	public static Activity welcomeActivityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.setNoTitle(this);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_welcome"));
		welcomeActivityInstance = this;
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		UmsAgent.onError(this); // the crash log

		Global.getGlobal().init(this);
		// loadSetting comes after init and fills the settings that are read below, so the push
		// check and the screen choice see the loaded values.
		Global.getGlobal().loadSetting(this);
		FileUtils.copyAssets(this, "data");
		AppManager.getInstance().searchInstalledWidget();
		if (Global.getOaSetInfo().isUsePush) {
			startService(new Intent(this, BackgroundService.class)); // the push client
		}

		// Global.isPAD is read only after init and loadSetting. Nothing after this call finishes
		// the screen.
		startActivity(new Intent(this, Global.isPAD ? IndexPadActivity.class : DeskTopActivity.class));
	}
}
