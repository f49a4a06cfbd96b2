package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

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
	private ScreenView screen_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.setNoTitle(this);
		screen_ = new ScreenView(this);
		setContentView(screen_);
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		GaeaMain.setGaeaAndroidActivity(this);

		OpenPageEvent open = openEvent_;
		openEvent_ = null;
		if (open == null) {
			open = startPage(getIntent().getStringExtra("appid"));
		}
		if (open == null) {
			finish();
			return;
		}
		EventManager.getInstance().sendEvent(0, open, this);
	}

	/**
	 * @return the event that opens the app's start page, or null when the app has none
	 */
	private OpenPageEvent startPage(String appid) {
		DomElement config = DomParser.parseXmlFile(Utils.getAppIdFilePath(appid, "config.xml", this), this);
		DomElement start = config == null ? null : config.selectChildNode("startpage");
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
		GaeaMain.setContext(this);
	}

	@Override
	public void onBackPressed() {
		((WinManagerModule) EventManager.getInstance().getModule(0)).onBackKey(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (GaeaMain.getGaeaAndroidActivity() == this) {
			WinManagerModule windows = (WinManagerModule) EventManager.getInstance().getModule(0);
			while (!windows.windows_.isEmpty()) {
				windows.closeWindow(windows.windows_.size() - 1);
			}
			GaeaMain.setGaeaAndroidActivity(null);
		}
		GaeaMain.removeActivity(this);
		if (GaeaMain.getContext() == this) {
			GaeaMain.setContext(GaeaMain.getTopActivity());
		}
	}

	/**
	 * Hands the result of a screen that a page started to the holder that waits for it. A later
	 * holder adds its request code here: 1905/1908 the camera (JSCameraWindowHolder),
	 * 2905/2912/211001 the web upload (ExmobiWebView), and the UnionPay result (JSUppayUtil);
	 * 1910/1911 the photo-upload control's pickers, 1912 the scanner (JSDecodeUtil).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case com.welmerex.gaea.client.html.view.PhotoUpLoadView.REQUEST_GRID:
		case com.welmerex.gaea.client.html.view.PhotoUpLoadView.REQUEST_ALBUM:
			if (com.welmerex.gaea.client.html.view.PhotoUpLoadView.waiting_ != null) {
				com.welmerex.gaea.client.html.view.PhotoUpLoadView.waiting_.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case com.welmerex.gaea.client.html.js.JSDecodeUtil.REQUEST_DECODE:
			if (com.welmerex.gaea.client.html.js.JSDecodeUtil.jsDecodeHolder != null) {
				com.welmerex.gaea.client.html.js.JSDecodeUtil.jsDecodeHolder.onActivityResult(resultCode, data);
			}
			break;
		default:
			break;
		}
	}
}
