package com.welmerex.gaea.client.core.logic;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * Module 2: runs the client's scripts.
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
			}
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
