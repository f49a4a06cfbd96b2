/*
 * Handles a package-removal broadcast. It drops the matching entry from the installed-widget list
 * in NativeAppManger and, when the receiving context is NativeAppDetialActivity, posts a
 * removal-success alert. If a tracked package name matches, it fires the JavaScript success
 * callback. Each instance unregisters itself after its first broadcast.
 */
package com.welmerex.gaea.client.nativeapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class AppUninstallBroadCastReceiver extends BroadcastReceiver {
	
	public boolean isUtilInstall = false;
	public String mPackageName = "";
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// The data string has the form "package:<name>", so stripping the prefix gives the bare
		// name, e.g. "package:com.a.b" becomes "com.a.b".
		final String packageName = intent.getDataString()
				.replace("package:", "").trim();
		Log.e("===AppUninstallBroadCastReceiver==", "packageName = " + packageName);
		ArrayList<AppDataInfo> local_apps = NativeAppManger.getInstance().getInstalledWidgets();
		
		for (AppDataInfo s : local_apps) {
			if (s.apppackage.equals(packageName)) {				
				// The break stops the for-each loop right after the removal; if both calls return
				// the same ArrayList, iterating on would throw ConcurrentModificationException.
				NativeAppManger.getInstance().getInstalledWidgets().remove(s);
				break;
			}
		}
		// For a dynamically registered receiver this context is the one that registered it, which
		// is how the detail activity's uninstall path is recognised.
		if (context instanceof NativeAppDetialActivity) {
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					// Passed to the alert as its follow-up action.
					String nextAction = "script:closeactivity";
					AlertShowEvent show = new AlertShowEvent(
							UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("exmobi_res_msg_tip",context),
							ResMng.getResString("exmobi_res_msg_removesuccess",context), nextAction, "",
							null);
					show.isSysAlert = true;
					show.isFaultAlert = false;
					EventManager.getInstance().postEvent(0, show, context);
				}
			});

		}
		// The callback fires only when tracking is on and the names match; both fields are then
		// reset so a later broadcast does not repeat it.
		if(isUtilInstall){
			if(mPackageName != null && mPackageName.equals(packageName)){
				JSUtil.ApkSuccessCallBack(packageName);
				isUtilInstall = false;
				mPackageName = "";
			}
		}
		
		// Unregistering here makes each receiver one-shot; the exception is swallowed when the
		// receiver is no longer registered.
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) { }
	}
}
