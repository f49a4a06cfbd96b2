/*
 * Shows a demo app-management screen with one list and two tabs. Each tab swaps in a fresh
 * DeskTopAppManageAdapter and its own empty-list tip. The boolean isClickSetuped records the
 * selected tab. Only the first tab's handler checks it, while the second tab rebuilds on every
 * tap. The activity registers with GaeaMain in onCreate and unregisters in onDestroy. The home
 * button and the back key both finish it with a slide-right transition.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppManageAdapter;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class DemoAppManagerActivity extends Activity{
	private ImageView demoRight;
	private RelativeLayout pageAppManagerSetuped;
	private RelativeLayout pageAppManagerUnSetuped;
	private ImageView appMImgSetuped;
	private ImageView appMImgUnSetuped;
	private TextView appMTextSetuped;
	private TextView appMTextUnSetuped;
	/**
	 * Starts true to match the first tab's adapter and tip_1 text set up in onCreate; only the
	 * first tab's click handler reads it, to skip rebuilding when that tab is already selected.
	 */
	private boolean isClickSetuped = true;
	private RelativeLayout emp_appmark_emptylinear;
	private TextView emp_appmark_emptyinfo;
	private ListView pagetwoAppManageList;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        MobArkAgent.setHardwareAccelerated(this);
        ActivityUtil.setNoTitle(this);
        this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_demo_appmanager"));
        this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"), Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));
		// Registers this activity with GaeaMain as both the current context and a tracked
		// activity; onResume restores the context and onDestroy removes the activity, so these
		// calls stay paired across the lifecycle.
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		ActivityUtil.prohibitScreenShot(this);
		demoRight=(ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_gohome_demo"));
		demoRight.setOnClickListener(goToDemoHome);
		pagetwoAppManageList = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_appmange_list"));
		// Initialises server widget state on the AppManager singleton before the first adapter is
		// created and before the service list is processed.
		AppManager.getInstance().initServerWidget();
		DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(this,1);
		pagetwoAppManageList.setAdapter(listView);
		SrvManager.processSrvMngList(null, this);
		pageAppManagerSetuped = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_rel1"));
		pageAppManagerUnSetuped = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_rel2"));
		appMImgSetuped = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_img1"));
		appMImgUnSetuped = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_img2"));
		appMTextSetuped = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_text1"));
		appMTextUnSetuped = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_text2"));
		// Both tab labels drop to 18 sp only when the language string is exactly "en-us"; any
		// other value keeps the size from the layout.
		if (Global.getGlobal().getLanguage(this).equals("en-us")) {
			appMTextSetuped.setTextSize(18);
			appMTextUnSetuped.setTextSize(18);
		}
		emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptylinear"));
		emp_appmark_emptyinfo = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptyinfo"));
		pageAppManagerSetuped.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the second tab is selected, so tapping the already selected first
				// tab does nothing; the second tab's handler below has no such check and rebuilds
				// on every tap.
				if(isClickSetuped==false){
					isClickSetuped = true;
					pageAppManagerSetuped.setBackgroundColor(Color.parseColor("#ed6c00"));
					pageAppManagerUnSetuped.setBackgroundColor(Color.parseColor("#e5e5e5"));
					appMTextSetuped.setTextColor(Color.parseColor("#f7f7f7"));
					appMTextUnSetuped.setTextColor(Color.parseColor("#808080"));
					appMImgSetuped.setVisibility(View.VISIBLE);
					appMImgUnSetuped.setVisibility(View.GONE);
					
					// Detaching the old adapter before attaching a new one built with argument 1
					// makes the list start from a fresh adapter instead of keeping the other
					// tab's.
					pagetwoAppManageList.setAdapter(null);
					DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(DemoAppManagerActivity.this,1);
					pagetwoAppManageList.setAdapter(listView);
					
				    // The empty view and tip are reapplied on each switch so the placeholder text
				    // matches the selected tab: tip_1 for this tab, tip_2 for the other.
				    pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
				    emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
				    emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(DemoAppManagerActivity.this, "R.string.exmobi_desktop_tip_1"));
				}
			}
		});
		pageAppManagerUnSetuped.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				isClickSetuped = false;
				pageAppManagerSetuped.setBackgroundColor(Color.parseColor("#e5e5e5"));
				pageAppManagerUnSetuped.setBackgroundColor(Color.parseColor("#ed6c00"));
				appMTextSetuped.setTextColor(Color.parseColor("#808080"));
				appMTextUnSetuped.setTextColor(Color.parseColor("#f7f7f7"));
				appMImgSetuped.setVisibility(View.GONE);
				appMImgUnSetuped.setVisibility(View.VISIBLE);
				
				pagetwoAppManageList.setAdapter(null);
				// Same swap as the first tab, but the new adapter is built with argument 4, so
				// this tab gets its own adapter.
				DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(DemoAppManagerActivity.this,4);
				pagetwoAppManageList.setAdapter(listView);
				
			    pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
			    emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
			    emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(DemoAppManagerActivity.this, "R.string.exmobi_desktop_tip_2"));
			}
		});
	
   	 	// Initial empty-view state for the default first tab, so the placeholder shows tip_1
   	 	// whenever the first adapter has no rows.
   	 	pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
   	    emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
   	    emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(DemoAppManagerActivity.this, "R.string.exmobi_desktop_tip_1"));
        
    }
    /**
     * Closes the screen with the slide-right pair, the reverse of the slide-left transition used
     * on entry.
     */
    final View.OnClickListener goToDemoHome = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			DemoAppManagerActivity.this.overridePendingTransition(Utils.getResourcesIdentifier(DemoAppManagerActivity.this, "R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(DemoAppManagerActivity.this, "R.anim.exmobi_slide_right_out"));
		}
    };
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key press is consumed so the default back handling never runs; onKeyUp performs
		// the close instead.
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
			// Finishes with the same slide-right transition as the home button, so both exit paths
			// look alike.
			finish();
			ret = true;
			this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out"));
		}
		else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
    protected void onResume() {
        // Makes this activity GaeaMain's context again whenever it returns to the front, since
        // another screen may have set the context while this one was hidden.
        GaeaMain.setContext(this);
    	super.onResume();
    }
	protected void onDestroy() {
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}
}
