/*
 * Shows an about screen with client and device details, plus entries that open a homepage, open a
 * partner page, call a hotline or start an update. onCreate picks a tablet or phone layout from
 * the "activityType" extra. It then fills the three contact fields through getContactAddress and
 * sets up the task bar, info rows and clickable rows, in that order. The contact fields are read
 * later, when a row is clicked. The back key and the task bar back icon both go through exitAbout,
 * which removes this activity from GaeaMain's list and sets a slide-right transition.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class AboutActivity extends Activity {
	
	private ImageView taskbarBack = null;
	private ImageView taskbarSave = null; 
	private TextView taskbartext = null;
	private TextView versiontext = null;
	private TextView dpitext = null;
	private TextView esntext = null;
	private TextView imsitext = null;
	private TextView resolutiontext = null;
	private TextView licencetext = null;
	private RelativeLayout officenet = null;
	private RelativeLayout officesi = null;
	private RelativeLayout officenumber = null;
	private RelativeLayout update = null;
	/**
	 * Contact targets used by the click listeners in initButtons. getContactAddress gives each one
	 * a built-in default and may then override it from XML.
	 */
	private String homepage = "";
	private String  partner = "";
	private String hotline = "";
	
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		MobArkAgent.setHardwareAccelerated(this);
		
		ActivityUtil.prohibitScreenShot(this);
		GaeaMain.setContext(this);
		ActivityUtil.setNoTitle(this);

		// Only the exact extra value "pad" selects the tablet layout. A missing extra or any other
		// value uses the phone layout.
		String type = this.getIntent().getStringExtra("activityType");
		if(type != null && type.equals("pad"))
		{
			setContentView(Utils.getResourcesIdentifier(AboutActivity.this, "R.layout.exmobi_about_pad"));

		}
		else
		{
			setContentView(Utils.getResourcesIdentifier(AboutActivity.this, "R.layout.exmobi_about"));
			
		}

		// Runs before initButtons so the fields hold their final values by the time any row can be
		// clicked. The listeners read the fields at click time, not when they are created.
		getContactAddress();

		initTaskBar();
		 initInfoText();
		 initButtons();
		 overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"),
		 Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));
		 
		 GaeaMain.addActivity(this);
	}
	
	
	 @Override
     public void onResume() {
     
         GaeaMain.setContext(this);

         super.onResume();
     }
     
	 /**
	  * Sets all three defaults first, then overrides each one whose child element exists in
	  * sys/contactaddress.xml. If parsing returns null, all defaults stand. If one child is
	  * missing, only that value keeps its default.
	  */
	 private void getContactAddress(){
			homepage = "http://www.vendor.example/";
			partner = "http://www.partner.example/";
			hotline = "tel://5550100";
			
			String path = Utils.getSysFilePath("sys", "contactaddress.xml");
			DomElement contactaddress = DomParser.parseXmlFile(path, this);
			if(contactaddress != null){
				DomElement value = null;
				value = contactaddress.selectChildNode("homepage");
				if(value != null){
					homepage = value.getText();
				}
				value = contactaddress.selectChildNode("partner");
				if(value != null){
					partner = value.getText();
				}
				value = contactaddress.selectChildNode("hotline");
				if(value != null){
					hotline = "tel://"+value.getText();
				}
			}
		}
	
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Handles only the back key, which runs exitAbout and returns true to consume the event. Every
	 * other key returns false directly and is not passed to super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_BACK:
			this.exitAbout( );
			
			res = true;
		}
		
		return res;
	}
	
	private void initTaskBar(){
		taskbarBack = (ImageView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_desktop_taskbar_goback"));
		taskbarBack.setImageResource(Utils.getResourcesIdentifier(AboutActivity.this, "R.drawable.exmobi_desktop_setting_taskbar_back"));
		taskbarBack.setClickable(true);
		
		taskbarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitAbout();
			}
		});
		taskbarSave = (ImageView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_desktop_taskbar_gohome"));
		// On a tablet, GONE removes the home icon and the space it takes. On a phone, INVISIBLE
		// keeps its space, so the title stays in the same place.
		if(Global.isPAD)
			taskbarSave.setVisibility(View.GONE);
		else
			taskbarSave.setVisibility(View.INVISIBLE);
		taskbartext = (TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_desktop_taskbar_text"));
		// Uses the setText overload that takes a string resource id.
		taskbartext.setText(Utils.getResourcesIdentifier(AboutActivity.this, "R.string.exmobi_desktop_more_list_about"));
	}
	
	private void initInfoText(){

		versiontext =(TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_version"));
		dpitext =(TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_dpi"));
		esntext =(TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_esn"));
		imsitext =(TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_imsi"));
		resolutiontext =(TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_resolution"));
		licencetext = (TextView)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_info_licence"));
		// Each row is a localized label from a string resource followed by a value. Version, dpi,
		// resolution and licence use ": " as the separator, while esn and imsi use a single space.
		String text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_version_text"));
		text +=": "+Global.softVersion_;
		versiontext.setText(text);
		text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_dpi_text"));
		text +=": "+Global.getGlobal().getDeviceDPI();
		dpitext.setText(text);
		text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_esn_text"));
		text +=" "+Global.getGlobal().imei_;
		esntext.setText(text);
		text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_imsi_text"));
		text +=" "+Global.getGlobal().imsi_;
		imsitext.setText(text);
		text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_resolution_text"));
		// Builds width*height from the full screen width and the real screen height. For example,
		// 1080 and 1920 give "label: 1080*1920".
		text +=": "+String.valueOf(Global.getGlobal().screenAllWidth_)+"*"+String.valueOf(Global.getGlobal().getRealScreenHeight());
		resolutiontext.setText(text);
		text = getResources().getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_about_licence_text"));
		text +=": "+Global.getGlobal().getDeviceType();
		licencetext.setText(text);
		
	}

	private void initButtons(){
		officenet = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_officenet"));
		officenet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW with the homepage URI lets the system pick a handler, normally a
				// browser.
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(homepage));
                startActivity(intent);
			}
		});
		officesi = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_officesi"));
		officesi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(partner));
                startActivity(intent);
			}
		});
		officenumber = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_officenumber"));
		officenumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Asks for confirmation first. Only the dialog's OK listener fires ACTION_CALL,
				// which places the call directly instead of opening the dialer.
				AlertCustomDialog dlg = new AlertCustomDialog(v.getContext(),
						UIbase.AlertType.ALERT_ASK,
						ResMng.getResString("exmobi_about_customservice",
								v.getContext())
								, ResMng.getResString(
										"exmobi_res_msg_ask",
										v.getContext()),Global.getGlobal().currentApp_);
				dlg.show();
				dlg.setOkClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse(hotline));
		                startActivity(intent);
					}
				});
			
			}
		});
		
		update = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(AboutActivity.this, "R.id.exmobi_about_update"));
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches module index 0 as a WinManagerModule and closes its initialization map
				// if it is still open. Only then does it hand the update script to module index 2.
				WinManagerModule pWinManagerModule = (WinManagerModule) EventManager
				.getInstance().getModule(0);
				if(!pWinManagerModule.isCloseInitializationMap()){
					pWinManagerModule.closeInitializationMap();
				}

				// Sends the "script:gogaeaupdate" script as an ExecuteScriptEvent through aSend,
				// with this activity as the last argument.
				ExecuteScriptEvent update = new ExecuteScriptEvent();
				update.script_ = "script:gogaeaupdate";
				LogicManagerModule lmm = (LogicManagerModule) EventManager.getInstance().getModule(2);
				lmm.aSend(2, update, AboutActivity.this);
			}
		});

		
	}
	
	/**
	 * Removes this activity from GaeaMain's list and sets the slide-right animation pair, the
	 * reverse of the slide-left pair used on entry.
	 */
	private void exitAbout(){
		GaeaMain.removeActivity(this);
		overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"),
		Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out"));
	}
}
