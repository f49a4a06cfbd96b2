package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * Module 2: runs the client's scripts: "script:exit_" (and "script:forceexit") ends the client,
 * "script:closeactivity" closes the screen in front, "open:<path>" opens that file.
 */
public class LogicManagerModule implements EventManager.Module {

	@Override
	public void processEvent(EventObj event, Context context) {
		if (event instanceof ExecuteScriptEvent) {
			String script = ((ExecuteScriptEvent) event).script_;
			if ("script:exit_".equals(script) || "script:forceexit".equals(script)) {
				exitClient();
			} else if ("script:closeactivity".equals(script)) {
				GaeaMain.removeActivity(GaeaMain.getTopActivity());
			} else if (script.startsWith("open:")) {
				openFile(script.substring(5), context);
			}
		}
	}

	/**
	 * Opens the file the way the download manager opens one; a file that is not there is told.
	 */
	private static void openFile(String path, Context context) {
		if (new File(path).isFile()) {
			DownLoadManager.getInstance(context).openFile(path);
		} else {
			Utils.showSysAlertInfo(UIbase.AlertType.ALERT_INFO, ResMng.getResString("exmobi_res_msg_filenotexist",
					context), ResMng.getResString("exmobi_res_msg_tip", context), "", context);
		}
	}

	/**
	 * Sends an event to a module later, on the UI thread.
	 */
	public void aSend(int module, EventObj event, Context context) {
		EventManager.getInstance().postEvent(module, event, context);
	}

	/**
	 * Ends the client: every open screen is finished, then the process is ended.
	 */
	private void exitClient() {
		GaeaMain.finishAllActivities();
		GaeaMain.setContext(null);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// ---- the settings screen ----

	/**
	 * The client's cache folders under the root folder.
	 */
	private static final String[] CACHE_FOLDERS = { "data/audio/", "data/imgcache/",
			"data/imagecache/", "data/downloadcache/", "data/previewcache/", "data/openedcache/",
			"data/appicon/" };

	/**
	 * Empties every cache of the client: its cache folders and the image loader's caches.
	 */
	public static void doClearAllCache(Context context) {
		for (String folder : CACHE_FOLDERS) {
			FileUtils.clearFolder(Global.getFileRootPath() + folder);
		}
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
