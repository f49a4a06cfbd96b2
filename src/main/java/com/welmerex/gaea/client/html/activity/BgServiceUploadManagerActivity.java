/*
 * Shows the list of background uploads and relays their progress to it. onCreate picks the screen
 * orientation from the active window of module 0 or from the global landscape setting. It then
 * builds the layout from resource identifiers looked up by name and binds an UploadAdapter that
 * falls back to an empty view when there are no rows. The static instence holds the live activity
 * from onCreate until onDestroy, so other code can push progress through onUpdateProgress. The
 * back key is swallowed on key down and closes the screen on key up with a slide-right animation.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.UploadAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class BgServiceUploadManagerActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy, so a caller reaching onUpdateProgress through this
     * field has to expect null once the screen has closed.
     */
    public static BgServiceUploadManagerActivity instence= null;
    private ListView downLoadingList;
	private RelativeLayout emp_appmark_emptylinear1;
	private UploadAdapter uploadAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
		// 禁止截屏
		ActivityUtil.prohibitScreenShot(this);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		instence = this;
		// Landscape is forced only when the active window is in landscape; otherwise portrait is
		// forced unless the global settings allow landscape, in which case no orientation is
		// requested.
		boolean landOrientation = false;
		// 模块 0 为窗口管理模块
		WinManagerModule wmg = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmg != null) {
			com.welmerex.gaea.client.core.view.Window win = wmg.getActiveWindow();
			if (win != null) {
				if (win.landOrientation_) {
					landOrientation = true;
				}
			}

		}

		if (landOrientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (!Global.getGlobal().supportLandscape) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		GaeaMain.setContext(this);

 		// Layouts, animations and view ids are looked up by name string at runtime, so a renamed
 		// resource gives an unusable id here rather than a build error.
 		int resloyoutId = Utils.getResourcesIdentifier(this, "R.layout.exmobi_bgupload_layout");
		setContentView(resloyoutId);
		int anim_slide_left_in = Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_left_in");
		int anim_slide_left_out = Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_left_out");
		// Entering slides in from the left; both exit paths (taskbar back and back key) use the
		// matching right-hand pair after finish().
		this.overridePendingTransition(anim_slide_left_in, anim_slide_left_out);

		//返回
		int exmobi_desktop_taskbar_goback = Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback");
		ImageView deskTopTaskBarGoBack = (ImageView) findViewById(exmobi_desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BgServiceUploadManagerActivity.this.finish();
				int anim_slide_left_in = Utils.getResourcesIdentifier(BgServiceUploadManagerActivity.this,"R.anim.exmobi_slide_right_in");
				int anim_slide_left_out = Utils.getResourcesIdentifier(BgServiceUploadManagerActivity.this,"R.anim.exmobi_slide_right_out");
				BgServiceUploadManagerActivity.this.overridePendingTransition(anim_slide_left_in, anim_slide_left_out); 
			}
		});

		int exmobi_desktop_taskbar_text = Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_text");
		TextView titleText = (TextView) findViewById(exmobi_desktop_taskbar_text);
		titleText.setText(ResMng.getResString("exmobi_bg_upload_title", this));

		int exmobi_download_list = Utils.getResourcesIdentifier(this, "R.id.exmobi_upload_list");


	downLoadingList = (ListView) findViewById(exmobi_download_list);

	int exmobi_appmark_emptylinear1 = Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptylinear1");
	emp_appmark_emptylinear1 = (RelativeLayout) findViewById(exmobi_appmark_emptylinear1);
	// With the empty view set, the list hides itself and the empty layout shows whenever the
	// adapter has no rows.
	downLoadingList.setDividerHeight(0);
	uploadAdapter = new UploadAdapter(this);
	downLoadingList.setAdapter(uploadAdapter);
	downLoadingList.setEmptyView(emp_appmark_emptylinear1);

}

@Override
protected void onStart() {
	super.onStart();
}

@Override
protected void onResume() {
	super.onResume();
}

/**
 * Passes the progress strings and rate through to the adapter unchanged; uploadAdapter exists only
 * after onCreate, so calls must arrive after that.
 */
public void onUpdateProgress(String id, String sendsize, String totalsize, int rate){
	uploadAdapter.upLoadpregress(id,sendsize,totalsize,rate);
}

/**
 * 按键监听
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {

	// Back is consumed on key down so the default handling does not finish the screen without the
	// custom animation; onKeyUp does the closing.
	if(keyCode == KeyEvent.KEYCODE_BACK){
		return true;
	}else{
		return super.onKeyDown(keyCode, event);
	}
}

/**
 * 按键监听
 */
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean w = false;
	if(keyCode == KeyEvent.KEYCODE_BACK){
				this.finish();
                int anim_slide_left_in = Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_right_in");
		int anim_slide_left_out = Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_right_out");
		this.overridePendingTransition(anim_slide_left_in, anim_slide_left_out); 
		w = true;
	}else{
		w = super.onKeyUp(keyCode, event);
	}
	return w;
}

@Override
public boolean onTouchEvent(MotionEvent event) {
	return super.onTouchEvent(event);
}

public boolean dispatchTouchEvent(MotionEvent ev)
{
	return super.dispatchTouchEvent(ev);
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Clearing the static handle stops later progress calls from reaching a destroyed activity's
    // adapter.
    instence= null;

}
}
