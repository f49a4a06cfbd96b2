/*
 * Hosts the client's pages on one ScreenView and passes Android's lifecycle, key and
 * activity-result callbacks on to the page objects. onCreate registers the activity with GaeaMain
 * and sends an open-page event to event module 0, the WinManagerModule whose lists of web views
 * and native component views the other methods walk. Results of screens that a page started are
 * routed by request code to static holders, which each result answers or clears. Only the activity
 * registered as GaeaMain's page activity tears the windows down when destroyed.
 */
package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.js.JSCameraWindowHolder;
import com.welmerex.gaea.client.html.js.JSDecodeUtil;
import com.welmerex.gaea.client.html.js.JSUppayUtil;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.FileSelectView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PhotoUpLoadView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.qq.ExmobiSdkQQEngine;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The page activity: it opens the app of its "appid" extra at the start page that the app's
 * config.xml names (startpage), and shows the active page of the active window (module 0) on
 * its ScreenView. BACK closes the page; the activity ends with the app's last page.
 */
public class GaeaAndroid extends Activity {
	/**
	 * The page to open in place of the start page (Utils.enterApp), taken on start.
	 */
	public static OpenPageEvent openEvent_;
	/**
	 * The root view that pages draw into, created once in onCreate.
	 */
	private ScreenView screen_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.setNoTitle(this);
		screen_ = new ScreenView(this);
		setContentView(screen_);
		GaeaMain.setContext(this);
		// addActivity ignores duplicates, so the activity is listed once; onDestroy removes it.
		GaeaMain.addActivity(this);
		GaeaMain.setGaeaAndroidActivity(this);

		// The waiting event is read and cleared at once, so one activity uses it; without one the
		// app's start page is opened.
		OpenPageEvent open = openEvent_;
		openEvent_ = null;
		if (open == null) {
			open = startPage(getIntent().getStringExtra("appid"));
		}
		// No config, no startpage or an unreadable page file leaves nothing to show, so the
		// activity finishes at once and its onDestroy unregisters it.
		if (open == null) {
			finish();
			return;
		}
		// Module 0 handles the event, with this activity as its context.
		EventManager.getInstance().sendEvent(0, open, this);
	}

	/**
	 * @return the event that opens the app's start page, or null when the app has none
	 */
	private OpenPageEvent startPage(String appid) {
		DomElement config = DomParser.parseXmlFile(Utils.getAppIdFilePath(appid, "config.xml", this), this);
		DomElement start = config == null ? null : config.selectChildNode("startpage");
		// Without a startpage element the path is built from an empty name but never read: xhtml
		// stays null and null is returned.
		String path = Utils.getFileFullPath(appid, start == null ? "" : start.getText(), "", "");
		String xhtml = start == null ? null : FileUtils.readFile(path, this);
		if (xhtml == null) {
			return null;
		}
		OpenPageEvent open = new OpenPageEvent();
		open.appId_ = appid;
		open.xhtml_ = xhtml;
		open.pageLocation_ = path;
		open.isNewWindow_ = true;
		open.target_ = 1;
		return open;
	}

	public ScreenView getScreenView() {
		return screen_;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may have set the shared context while this one was hidden, so it is set
		// back on each resume.
		GaeaMain.setContext(this);
		// Only native components get onResume and onPause; web views get onStart and onStop
		// instead.
		eachComponent(Component::onResume);
	}

	/**
	 * super is never called, so closing pages and ending the activity on BACK is left wholly to
	 * the window manager.
	 */
	@Override
	public void onBackPressed() {
		((WinManagerModule) EventManager.getInstance().getModule(0)).onBackKey(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another GaeaAndroid may have become the page activity since; then the windows belong to
		// it and are left alone.
		if (GaeaMain.getGaeaAndroidActivity() == this) {
			WinManagerModule windows = (WinManagerModule) EventManager.getInstance().getModule(0);
			// The loop walks a copy, so it is not disturbed if ondestory changes htmlViews_.
			for (ExmobiWebView view : new ArrayList<ExmobiWebView>(windows.htmlViews_)) {
				view.ondestory();
			}
			// Windows close from the last index down until none is left; each closeWindow must
			// shrink windows_ or this loop never ends.
			while (!windows.windows_.isEmpty()) {
				windows.closeWindow(windows.windows_.size() - 1);
			}
			GaeaMain.setGaeaAndroidActivity(null);
		}
		// The activity is already finishing here, so removeActivity only takes it off the list.
		GaeaMain.removeActivity(this);
		if (GaeaMain.getContext() == this) {
			// The shared context falls back to the newest open activity, or null when this was the
			// last.
			GaeaMain.setContext(GaeaMain.getTopActivity());
		}
	}

	/**
	 * Hands the result of a screen that a page started to the holder that waits for it: 1905 the
	 * photo and 1908 the video of the camera (JSCameraWindowHolder), 2905/2912/211001 the web
	 * upload (ExmobiWebView), 1910/1911 the photo-upload control's pickers, 1912 the scanner
	 * (JSDecodeUtil), 2101 the file chooser (FileSelectView), the UnionPay result (JSUppayUtil),
	 * known by its pay_result, and the other results to the QQ plug-in.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1905:
			// A photo counts only with an OK result and a file at Global.photoUri of more than
			// zero bytes; a missing file has length 0 and fails too.
			cameraReturned(resultCode == RESULT_OK && Global.photoUri != null
					&& new File(Global.photoUri.getPath()).length() > 0,
					Global.photoUri == null ? "" : Global.photoUri.getPath());
			break;
		case 1908:
			// On a cancel or a failed copy the holder gets false and an empty path.
			String video = resultCode == RESULT_OK ? savedVideo(data) : null;
			cameraReturned(video != null, video == null ? "" : video);
			break;
		case 2905:
		case 2912:
		case 211001:
			uploadResult(requestCode, resultCode, data);
			break;
		// Each static holder is checked for null, since no control may be waiting when the result
		// comes.
		case PhotoUpLoadView.REQUEST_GRID:
		case PhotoUpLoadView.REQUEST_ALBUM:
			if (PhotoUpLoadView.waiting_ != null) {
				PhotoUpLoadView.waiting_.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case JSDecodeUtil.REQUEST_DECODE:
			if (JSDecodeUtil.jsDecodeHolder != null) {
				JSDecodeUtil.jsDecodeHolder.onActivityResult(resultCode, data);
			}
			break;
		case FileSelectView.REQUEST:
			FileSelectView.chosen(resultCode, data);
			break;
		default:
			// A component gets the result only when its requestCode_ is set and equal; the null
			// check comes first because unboxing a null for == would throw.
			for (NativeComponentView view : windows().nativeViews_) {
				if (view.component_ != null && view.requestCode_ != null && view.requestCode_ == requestCode) {
					view.component_.onActivityResult(requestCode, resultCode, data);
				}
			}
			// the QQ plug-in's screens (sign-in) answer to it
			ExmobiSdkQQEngine.onActivityResult(requestCode, resultCode, data);
			// the UnionPay plug-in's pay screen answers with pay_result
			if (data != null && data.hasExtra("pay_result") && JSUppayUtil.uppInfo != null) {
				JSUppayUtil.uppInfo.UppCallBack(data);
			}
			break;
		}
	}

	// ---- script objects ----

	private JSCameraWindowHolder cameraHolder_;

	/**
	 * The camera object that waits for the photo or video (request 1905 or 1908).
	 */
	public void setJsCameraWindowHolder(JSCameraWindowHolder holder) {
		cameraHolder_ = holder;
	}

	private void cameraReturned(boolean isSuccess, String value) {
		// The holder is cleared before it is called, so each holder is answered once, and one set
		// during afterReturn stays for the next result.
		JSCameraWindowHolder holder = cameraHolder_;
		cameraHolder_ = null;
		if (holder != null) {
			holder.afterReturn(isSuccess, value);
		}
	}

	/**
	 * Copies the video that the camera app recorded into the folder that the page asked for
	 * (Global.cameraSavepath).
	 *
	 * @return its path there, or null when there is no video
	 */
	private String savedVideo(Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		String name = uri.getLastPathSegment();
		// getName drops any folder part, so the copy is written directly in Global.cameraSavepath.
		name = name == null ? null : new File(name).getName();
		// A name without a dot, or "." or "..", is replaced by a date-time name ending .mp4: a
		// last segment "42" becomes such a name.
		File to = new File(Global.cameraSavepath, name != null && name.contains(".") && !".".equals(name)
				&& !"..".equals(name) ? name
				: Utils.getDateTimeFilename() + ".mp4");
		// The save folder is created when missing, since FileOutputStream would fail without it.
		to.getParentFile().mkdirs();
		try (InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which stops the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return to.getPath();
		} catch (Exception e) {
			// Any failure, such as a stream that cannot be opened or a file that cannot be
			// written, is logged and answered as no video.
			Log.e("GaeaAndroid", "video " + uri + ": " + e.getMessage());
			return null;
		}
	}

	// ---- the native views of the pages: web views and plug-in components ----

	private static WinManagerModule windows() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	/**
	 * Answers the web page that asked for a file to upload (ExmobiWebView's file chooser): the photo
	 * of the camera (2905), the picture of the album (2912), the files of the file picker (211001,
	 * a JSON array of paths in the extra "file"), or null when none was chosen.
	 */
	private static void uploadResult(int requestCode, int resultCode, Intent data) {
		Uri[] files = null;
		// For the camera the photo comes from Global.photoUri, not from the result's data.
		if (resultCode == RESULT_OK && requestCode == 2905) {
			files = new Uri[] { Global.photoUri };
		} else if (resultCode == RESULT_OK && requestCode == 2912 && data != null && data.getData() != null) {
			files = new Uri[] { data.getData() };
		} else if (resultCode == RESULT_OK && requestCode == 211001 && data != null) {
			try {
				// ["/a/1.jpg","/a/2.jpg"] gives two file Uris; an empty array gives null, and text
				// that does not parse ends as null through the catch.
				JSONArray paths = new JSONArray(data.getStringExtra("file"));
				files = paths.length() == 0 ? null : new Uri[paths.length()];
				for (int i = 0; i < paths.length(); i++) {
					files[i] = Uri.fromFile(new File(paths.getString(i)));
				}
			} catch (Exception e) {
				files = null;
			}
		}
		// One callback is answered: the array callback first, else the single-file one with the
		// first file; either way the page gets an answer, null when nothing was chosen.
		if (ExmobiWebView.mFilePathCallback != null) {
			ExmobiWebView.mFilePathCallback.onReceiveValue(files);
		} else if (ExmobiWebView.mUploadFile != null) {
			ExmobiWebView.mUploadFile.onReceiveValue(files == null ? null : files[0]);
		}
		// Both callbacks are cleared, so a later chooser starts with none waiting and no result
		// reaches an old one.
		ExmobiWebView.mFilePathCallback = null;
		ExmobiWebView.mUploadFile = null;
	}

	private static void eachComponent(Consumer<Component> call) {
		// Iterating a copy keeps the loop unaffected if a component's callback changes
		// nativeViews_.
		for (NativeComponentView view : new ArrayList<NativeComponentView>(windows().nativeViews_)) {
			if (view.component_ != null) {
				call.accept(view.component_);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Web views hear only of start and stop; components of all four lifecycle steps.
		for (ExmobiWebView view : new ArrayList<ExmobiWebView>(windows().htmlViews_)) {
			view.onStart();
		}
		eachComponent(Component::onStart);
	}

	@Override
	protected void onPause() {
		super.onPause();
		eachComponent(Component::onPause);
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ExmobiWebView view : new ArrayList<ExmobiWebView>(windows().htmlViews_)) {
			view.onStop();
		}
		eachComponent(Component::onStop);
	}

	/**
	 * @return true when a component of the page in front took the key
	 */
	private static boolean componentTakes(int keyCode, KeyEvent event) {
		// Only components on the page that Utils.getPageButAlertPage returns are asked.
		HtmlPage page = Utils.getPageButAlertPage();
		for (NativeComponentView view : new ArrayList<NativeComponentView>(windows().nativeViews_)) {
			// A key-down goes to onKeyDown and any other action to onKeyUp; the first component
			// that returns true ends the search.
			if (view.component_ != null && view.getPage() == page && (event.getAction() == KeyEvent.ACTION_DOWN
					? view.component_.onKeyDown(keyCode, event) : view.component_.onKeyUp(keyCode, event))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The components of the page in front take the key first; MENU goes to its web views.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (componentTakes(keyCode, event)) {
			return true;
		}
		for (ExmobiWebView view : new ArrayList<ExmobiWebView>(windows().htmlViews_)) {
			// MENU reaches every web view of the front page, and the key still goes on to super
			// afterwards.
			if (keyCode == KeyEvent.KEYCODE_MENU && view.getPage() == Utils.getPageButAlertPage()) {
				view.handleMenuKeyEvent();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A component that takes the key-up keeps it from super.
		return componentTakes(keyCode, event) || super.onKeyUp(keyCode, event);
	}
}
