/*
 * Takes script events on the caller's thread and maps each known script text to an action; unknown
 * scripts are ignored. The update check has two steps: "gogaeaupdate" asks module 1, whose answer
 * comes back on the UI thread through processClientVersion. That method compares versions and, if
 * the user agrees, downloads and installs the new package. The class also holds the client exit,
 * the file opening and the cache clearing for the settings screen.
 */
package com.welmerex.gaea.client.core.logic;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.nativeapp.NativeAppManger;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONObject;

import java.io.File;

/**
 * Module 2: runs the client's scripts: "script:exit_" (and "script:forceexit") ends the client,
 * "script:closeactivity" closes the screen in front, "script:gogaeaupdate" looks for a newer
 * client on the platform server, "open:<path>" opens that file.
 */
public class LogicManagerModule implements EventManager.Module {

	@Override
	public void processEvent(EventObj event, Context context) {
		if (event instanceof ExecuteScriptEvent) {
			String script = ((ExecuteScriptEvent) event).script_;
			// Both scripts end the client the same way; matching is exact, so any other case or
			// extra text falls through.
			if ("script:exit_".equals(script) || "script:forceexit".equals(script)) {
				exitClient();
			} else if ("script:closeactivity".equals(script)) {
				// Closes whatever screen is topmost at this moment, which need not be the one that
				// sent the script.
				GaeaMain.removeActivity(GaeaMain.getTopActivity());
			} else if ("script:gogaeaupdate".equals(script)) {
				((ConnManagerModule) EventManager.getInstance().getModule(1)).requestClientVersion(context);
			} else if (script.startsWith("open:")) {
				// substring(5) drops the "open:" prefix; for example, "open:/sdcard/a.pdf" opens
				// "/sdcard/a.pdf".
				openFile(script.substring(5), context);
			}
		}
	}

	/**
	 * Opens the file the way the download manager opens one; a file that is not there is told.
	 */
	private static void openFile(String path, Context context) {
		// Only a regular file is opened; a folder or a missing path gets the not-found alert.
		if (new File(path).isFile()) {
			DownLoadManager.getInstance(context).openFile(path);
		} else {
			Utils.showSysAlertInfo(UIbase.AlertType.ALERT_INFO, ResMng.getResString("exmobi_res_msg_filenotexist",
					context), ResMng.getResString("exmobi_res_msg_tip", context), "", context);
		}
	}

	// ---- the client's update ----

	/**
	 * Takes in the platform server's answer about the newest client (null when the server could not
	 * be reached). A version newer than this client's is offered; when the user takes it, the
	 * download manager downloads the package (the answer's url, else Global.clientdownloadurl) and
	 * hands it to the package installer. Otherwise the client is up to date.
	 */
	public static void processClientVersion(final JSONObject answer, final Context context) {
		String version = answer == null ? "" : answer.optString("version");
		// A result above 0 means the server's version is newer. A result of 0 or below, or no
		// answer at all, shows one info alert and stops.
		if (answer == null || Utils.compareVersion(version, Global.softVersion_) <= 0) {
			Utils.showSysAlertInfo(UIbase.AlertType.ALERT_INFO, ResMng.getResString(answer == null
					? "exmobi_res_msg_netconnectfail" : "exmobi_about_uptodate", context),
					ResMng.getResString("exmobi_res_msg_tip", context), "", context);
			return;
		}
		// The server's version is filled into the localized new-version text as its format
		// argument.
		AlertCustomDialog ask = new AlertCustomDialog(context, UIbase.AlertType.ALERT_ASK,
				context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_about_newversion"), version),
				ResMng.getResString("exmobi_res_msg_ask", context), "");
		ask.show();
		ask.setOkClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownLoadManager downloads = DownLoadManager.getInstance(context);
				// optString falls back to clientdownloadurl only when the answer has no "url".
				final DownLoadInfo client = downloads.startDownLoad(answer.optString("url",
						Global.getGlobal().clientdownloadurl), "client.apk", null);
				// Every finished download reaches this observer; the identity test against client
				// lets only this package go to the installer.
				downloads.addObserver(new DownLoadManagerActivity.TaskObserver() {
					@Override
					public void onNewTask() {
					}

					@Override
					public void onUpdateProgress(DownLoadInfo info) {
					}

					@Override
					public void onFinishTask(DownLoadInfo info) {
						if (info == client) {
							NativeAppManger.install(new File(info.filePath_));
						}
					}
				});
			}
		});
	}

	/**
	 * Sends an event to a module later, on the UI thread.
	 */
	public void aSend(int module, EventObj event, Context context) {
		// Unlike sendEvent, the module runs after the caller returns, on the UI thread.
		EventManager.getInstance().postEvent(module, event, context);
	}

	/**
	 * Ends the client: every open screen is finished, then the process is ended.
	 */
	private void exitClient() {
		// Screens are finished and the shared context is dropped before the process is ended;
		// killing its own pid ends the client at that point.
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
		// Each path is the root plus a relative folder, for example root + "data/imgcache/", the
		// same folder that EventObj.IMG_CACHEDIR names.
		for (String folder : CACHE_FOLDERS) {
			FileUtils.clearFolder(Global.getFileRootPath() + folder);
		}
		// The image loader keeps its own memory and disk caches apart from these folders, so both
		// are cleared as well.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}
}
