/*
 * Shows the demo home screen. It holds a list that opens the tapped app, a button that launches
 * DemoAppManagerActivity, and a back button and back key that both run close(). onCreate wires the
 * buttons and runs the installed-widget search once. onResume rebuilds the list adapter every time
 * the screen comes back and shows an empty placeholder based on the adapter's count. close()
 * unregisters from GaeaMain, sends the exit notice, clears the global demo flag, reruns the widget
 * search and applies the slide-right transition.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppListView;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class DemoHomeActivity extends Activity{
	private ImageView demoLeft;
	private ImageView demoRight;
	private ListView pageoneAppListView;
	RelativeLayout relativeLayout;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        MobArkAgent.setHardwareAccelerated(this);
        ActivityUtil.setNoTitle(this);
        GaeaMain.addActivity(this);
        ActivityUtil.prohibitScreenShot(this);
        this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_demo_home"));
        this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"), Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));
		demoLeft=(ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback_demo"));
		demoLeft.setOnClickListener(backToHome);
		demoRight=(ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_gohome_demo"));
		demoRight.setOnClickListener(goToAppmanager);
        pageoneAppListView = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_appmange_list"));
		// Runs the installed-widget search before the first onResume builds the list adapter.
		AppManager.getInstance().searchInstalledWidget();
    }
    protected void onResume() {
    	GaeaMain.setContext(this);
		// A new adapter is built on every resume, so coming back from the app manager shows the
		// current list rather than the one from creation.
		DeskTopAppListView appListView = new DeskTopAppListView(this,1);
		relativeLayout = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_demo_emptylinear1"));
		RelativeLayout rel = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_download_layout"));
		// With zero items the download layout turns white and the placeholder shows; otherwise its
		// background drawable is cleared and the placeholder is hidden.
		if (appListView.getCount() == 0){
			rel.setBackgroundColor(Color.parseColor("#ffffff"));
			relativeLayout.setVisibility(View.VISIBLE);
		}else{
			rel.setBackgroundDrawable(null);
			relativeLayout.setVisibility(View.GONE);
		}
		pageoneAppListView.setAdapter(appListView);
		// The listener reads the item from the parent's current adapter, so it stays correct after
		// each resume swaps in a new adapter.
		pageoneAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeskTopAppListView adapter = (DeskTopAppListView) parent.getAdapter();
				AppDataInfo appdata = (AppDataInfo) adapter.getItem(position);
				Utils.openApp(appdata.appid_, DemoHomeActivity.this, false);
			}
		});
    	super.onResume();
    }
	final View.OnClickListener backToHome = new View.OnClickListener() {
		public void onClick(View v) {
			close();
		}
};

	final View.OnClickListener goToAppmanager = new View.OnClickListener() {
	public void onClick(View v) {
	Intent intent = new Intent(DemoHomeActivity.this,DemoAppManagerActivity.class);
	// A negative request code makes this act like startActivity, so no result is delivered back to
	// this activity.
	startActivityForResult(intent, -1);
	}
};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back press so that only onKeyUp acts on it, by calling close().
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			close();
			ret = true;
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	/**
	 * Shared exit path for the back button and the back key; the demo flag is cleared before the
	 * widget search is rerun, and the slide-right transition is applied last.
	 */
	void close(){
		GaeaMain.removeActivity(this);
		Utils.SendShowCenterExitClient();
		Global.getGlobal().isDemo = false;
		AppManager.getInstance().searchInstalledWidget();
		this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out"));
	}
	protected void onDestroy() {
		super.onDestroy();
	}
}
