/*
 * Shows details for one native app and wires its install and delete buttons from the app's local
 * record. The record is fetched by appid_ from NativeAppManger. With no local record, install runs
 * the setup script directly. When the server version compares higher, install asks before
 * downloading. A record that is not yet installed gets a button that registers an install receiver
 * and installs. Delete either uninstalls through the system, watched by
 * AppUninstallBroadCastReceiver, or removes the downloaded widget. downloadCompleted and
 * installCompleted rewire the buttons later on the openPageHander thread.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.nativeapp.event.NativeGetImageEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;

public class NativeAppDetialActivity extends Activity {

	/**
	 * Shared static input. It must be set before the activity starts, since initListener and
	 * initData read its appid_ without first checking for null. installCompleted replaces it with
	 * the local record.
	 */
	public static AppDataInfo currentAppInfo ;
	RelativeLayout emp_appdetail_taskbar ;
	ImageView returnImg ;
	ImageView appIcon ;
	TextView appName ;
	Button installBtn ; 
	Button deleteBtn ;
	TextView appVersion ;


	TextView appSize ;
	TextView appDescription ;
	TextView appcommentNum ;
	boolean oneShow = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		// requestWindowFeature has to be called before setContentView, as must the theme and
		// orientation chosen below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtil.prohibitScreenShot(this);
		// Tablets are locked to landscape; phones get the custom theme instead.
		if (Global.isPAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setTheme(Utils.getResourcesIdentifier(this, "R.style.exmobi_MyTheme"));
		}
		
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_native_appdetial"));
		GaeaMain.setContext(this);
		GaeaMain.addActivity(this);
		// initView fills the view fields that initListener and initData then use, so this order is
		// required.
		initView();
		initListener();
		initData();
	}

	private void initView(){
		appName = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appdetial_name"));
		appVersion = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appdetial_version"));
		emp_appdetail_taskbar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_native_appdetail_taskbar"));
		appSize = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appdetial_size"));
		appDescription = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_native_detail_appDetail_one"));

		installBtn = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_native_install_btn"));
		deleteBtn = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_native_delete_btn"));

		returnImg = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_emp_appmanager_taskbar_workspace"));     
		// On a tablet the return image gets the delete drawable. On a phone the root layout is
		// stretched to fill its parent, and params are created when the root has none.
		if(Global.isPAD){
			returnImg.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_pad_delete"));
		}else{
			LinearLayout root = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_native_appdetial_root"));
			ViewGroup.LayoutParams lp =  root.getLayoutParams();
			if(lp == null){
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  
						ViewGroup.LayoutParams.FILL_PARENT);
			}
			lp.width = LayoutParams.FILL_PARENT;
			lp.height = LayoutParams.FILL_PARENT;
			root.setLayoutParams(lp);		
		}
		appIcon = (ImageView)findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_widget_icon"));

	}

	private void initListener(){
		returnImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The local record, or null when the app is unknown locally; it chooses which button
		// wiring below applies.
		final AppDataInfo appItem = NativeAppManger.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
		if(appItem != null){
			installBtn.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_native_install_click_bg"));
			// A positive result from compareVersion(server version, local version) selects the
			// confirmed-download branch instead of the local install branch.
			int version = Utils.compareVersion(currentAppInfo.serversion_, appItem.version_);
			if(version  > 0){
				installBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertCustomDialog dialog = new AlertCustomDialog(NativeAppDetialActivity.this,
								UIbase.AlertType.ALERT_ASK, 
								ResMng.getResString("exmobi_nativeshare_downloadapp", NativeAppDetialActivity.this), 
								ResMng.getResString("exmobi_res_msg_ask", NativeAppDetialActivity.this),
								Global.getGlobal().currentApp_);
						dialog.show();
						dialog.setOkClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {
								if(currentAppInfo != null){
									SrvManager.processNativeSetupScript
									(
											currentAppInfo.appid_,
											currentAppInfo.version_,
											currentAppInfo.downloadurl
											);

								}
							}
						});
					}
				});
			}else{
				// Already installed and no newer server version, so nothing is left to install.
				if(appItem.hasInstall){

					installBtn.setVisibility(View.GONE);
				}else{
					installBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {							

							// The receiver is registered before installNativeApp runs so it is in
							// place when the added or replaced broadcast arrives. The old version
							// is captured first for it to compare. The "package" data scheme is
							// needed because these broadcasts carry a package: URI, and a filter
							// without a scheme would not match them.
							AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
							receiver.oldAppversion = Utils.getAppVersionByPackageName(v.getContext() ,currentAppInfo.apppackage);
							IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
							filter.addDataScheme("package");
							filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

							try {
								v.getContext().registerReceiver(receiver, filter);
							} catch (Exception e) { }
							NativeAppManger.installNativeApp(NativeAppDetialActivity.currentAppInfo.appid_);
						}

					});
				}
			}

			// An installed app is deleted through the system uninstaller; a record that is not
			// installed is deleted by removeApplication.
			if(appItem.hasInstall){
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uninstallApplication(appItem,NativeAppDetialActivity.this);				
					} 
				});
			}else{
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeApplication();					} 
				});

			}
		}else{
			// With no local record there is nothing to delete, and install runs the setup script
			// without a confirmation dialog.
			deleteBtn.setVisibility(View.GONE);
			installBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(currentAppInfo != null){
						SrvManager.processNativeSetupScript
						(
								currentAppInfo.appid_,
								currentAppInfo.version_,
								currentAppInfo.downloadurl
								);

					}
				}

			});
		}
	}
	/**
	 * Asks for confirmation, then has NativeAppManger remove the widget by id and version, passing
	 * this activity as context.
	 */
	void removeApplication(){
		AlertCustomDialog dialog = new AlertCustomDialog(NativeAppDetialActivity.this,
				UIbase.AlertType.ALERT_ASK, 
				ResMng.getResString("exmobi_nativeshare_deleteapp", NativeAppDetialActivity.this), 
				ResMng.getResString("exmobi_res_msg_ask", NativeAppDetialActivity.this),
				Global.getGlobal().currentApp_);
		dialog.show();
		dialog.setOkClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				if(currentAppInfo != null){
					NativeAppManger.getInstance().removeWidget(currentAppInfo.appid_, currentAppInfo.version_, NativeAppDetialActivity.this);
				}
			}
		});

	}

	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall screen. The removal receiver is
	 * registered only after startActivity succeeds, using this activity as context so the receiver
	 * can recognise it. If startActivity throws, no receiver is registered.
	 */
	void uninstallApplication(AppDataInfo app,Context context){
		Uri packageURI = Uri.parse("package:" + app.apppackage); 
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI); 
		try {
			context.startActivity(uninstallIntent);
			AppUninstallBroadCastReceiver receiver = new AppUninstallBroadCastReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
			filter.addDataScheme("package");

			context.registerReceiver(receiver, filter);
		} catch (Exception e) { }
	}

	/**
	 * Called after a download finishes. On the handler thread it turns install into a real
	 * install, with the same receiver registration as initListener. It also makes delete visible,
	 * now bound to removeApplication.
	 */
	public void downloadCompleted(){
		Utils.openPageHander.post(new Runnable() {	
			@Override
			public void run() {
				installBtn.setBackgroundResource(Utils.getResourcesIdentifier(NativeAppDetialActivity.this, "R.drawable.exmobi_native_install_click_bg"));
				installBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						AppInstallBroadCastReceiver receiver = new AppInstallBroadCastReceiver();
						receiver.oldAppversion = Utils.getAppVersionByPackageName(v.getContext() ,currentAppInfo.apppackage);
						IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
						filter.addDataScheme("package");
						filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
						try {
							v.getContext().registerReceiver(receiver, filter);
						} catch (Exception e) { }
						NativeAppManger.installNativeApp(currentAppInfo.appid_);

					}

				});
				deleteBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						removeApplication();
					}
				});
				deleteBtn.setVisibility(View.VISIBLE);

			}
		});

	}

	/**
	 * Called after installation. It hides install, reloads currentAppInfo from NativeAppManger's
	 * local record, and marks it installed. Delete then triggers a system uninstall of that
	 * record's package.
	 */
	public void installCompleted(){
		Utils.openPageHander.post(new Runnable() {	
			@Override
			public void run() {
				installBtn.setVisibility(View.GONE);
				currentAppInfo = NativeAppManger.getInstance().getAppinfoByAppId(currentAppInfo.appid_);			
				currentAppInfo.hasInstall = true;
				deleteBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uninstallApplication(currentAppInfo,NativeAppDetialActivity.this);
					} 
				});
				deleteBtn.setVisibility(View.VISIBLE);        
			}
		});
	}

	/**
	 * Icon fallback runs in order: the local record's icon, then the cached artwork file at the
	 * path from getHttpIconPath if that file exists, then the bundled default icon.
	 */
	private void initData(){
		AppDataInfo appItem = NativeAppManger.getInstance().getAppinfoByAppId(currentAppInfo.appid_);
		if(currentAppInfo != null){
			Drawable draw = null;
			if(appItem != null){
				draw =  FileUtils.getDrawable(appItem.icon_ ,NativeAppDetialActivity.this);
			}
			if(draw == null){
				String fileName = NativeGetImageEvent.getHttpIconPath(currentAppInfo.artworkurl);
				if (fileName != null) {
					File file = new File(fileName);
					if (file.exists()) {
						draw = FileUtils.getDrawable(fileName ,NativeAppDetialActivity.this);
					}
				}
				if(draw == null){
					draw =  getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_native_grid_icon"));
				}
			}
			appIcon.setImageDrawable(draw);
		}
		appName.setText(currentAppInfo.name_);
		// Shows the local version when non-empty, otherwise the server version; e.g. version_ ""
		// with serversion_ "2.1" shows the label followed by "2.1".
		if (currentAppInfo.version_.length() > 0) {
			appVersion.setText(ResMng.getResString("exmobi_nativeshare_version",
					NativeAppDetialActivity.this)
					+ currentAppInfo.version_);
		} else {
			appVersion.setText(ResMng.getResString("exmobi_nativeshare_version",
					NativeAppDetialActivity.this)
					+ currentAppInfo.serversion_);
		}
		// Size comes from currentAppInfo, then from the local record. When neither has text, the
		// split line is hidden.
		if (currentAppInfo.appSizeDescription_.length() > 0) {
			appSize.setText(currentAppInfo.appSizeDescription_);
		} else {

			if (appItem != null) {
				if(appItem.appSizeDescription_.length()>0){
					appSize.setText(appItem.appSizeDescription_);
				}else{

					ImageView img = (ImageView)findViewById(Utils.getResourcesIdentifier
							(NativeAppDetialActivity.this ,
									"R.id.exmobi_native_split_line"));
					img.setVisibility(View.GONE);
				}
			}else{
				ImageView img = (ImageView)findViewById(Utils.getResourcesIdentifier
						(NativeAppDetialActivity.this ,
								"R.id.exmobi_native_split_line"));
				img.setVisibility(View.GONE);
			}
		}		
		// Trimming makes a whitespace-only description count as empty, so the placeholder text is
		// shown.
		if(currentAppInfo.description_.trim().length() > 0){
			appDescription.setText(currentAppInfo.description_);
			appDescription.getPaint().measureText(currentAppInfo.description_);
			int lineWidth = Global.getGlobal().screenAllWidth_ -Utils.changeDipToPx(32);

		}else{
			appDescription.setText(ResMng.getResString("exmobi_nativeshare_nodescription", NativeAppDetialActivity.this));
		}
	}


	@Override
	public void onResume() {
		// Re-points GaeaMain at this activity whenever it returns to the front.
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the GaeaMain.addActivity call in onCreate.
		GaeaMain.removeActivity(this);
		super.onDestroy();
	}


}
