/*
 * A test screen for ExMobiEngine: it initializes the engine at startup with fixed server and
 * registration values, then gives each button one engine operation and reports the outcome in a
 * short Toast. Views and the layout are found by resource name through
 * Utils.getResourcesIdentifier, not through generated constants. The handlers share two flags.
 * isInit blocks installing until the engine has been initialized. isAppExit blocks removal, the
 * difference-path lookup and the open shortcut; install and remove callbacks and the existence
 * query change it.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.ExMobiDownloadInfo;
import com.welmerex.gaea.export.ExMobiEngine;
import com.welmerex.gaea.export.ExMobiEngineListener;
import com.welmerex.gaea.export.ExMobiPushInfo;
import com.welmerex.gaea.export.ExMobiRegisterInfo;
import com.welmerex.gaea.export.ExMobiSettingInfo;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

public class ExmobiMainTestActivity extends Activity {
    /**
     * Local copy of the engine's init state. onCreate and the init button set it to true, the
     * check button refreshes it from ExMobiEngine.isInit(), and exit clears it; only the install
     * handler reads it.
     */
    boolean isInit = false;
    /**
     * Whether appId is taken to be installed. It starts false on each new activity instance, so
     * after a restart, removal and the difference lookup are refused until install succeeds or an
     * existence query sets it.
     */
    boolean isAppExit = false;
    /**
     * Every app operation on this screen targets this one id.
     */
    String appId = "demoapp";
    /**
     * Install and update both read the package from this path. For example, an external storage
     * directory of /sdcard gives /sdcard/ExMobi/demoapp.zip.
     */
    String zipPath = android.os.Environment.getExternalStorageDirectory() + "/ExMobi/demoapp.zip";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	// Runs before the layout is inflated by setContentView.
    	MobArkAgent.setHardwareAccelerated(this);
        
        // initView must run after this call, because findViewById searches this layout; if it ran
        // earlier, each lookup would return null and the first setOnClickListener would throw.
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_main_test"));
        initView();
        // These are the same values the init button uses, so the engine is already initialized by
        // the time any button can be pressed.
        ExMobiSettingInfo  settingInfo=new  ExMobiSettingInfo();
        settingInfo.cacheTime=3;
        settingInfo.ip="192.168.7.1";
        settingInfo.isSsl=false;
        settingInfo.port="8001";
        settingInfo.sslPort="8443";
        settingInfo.rootActivityName="com.welmerex.gaea.client.html.activity.ExmobiMainTestActivity";
        ExMobiRegisterInfo registerInfo=new ExMobiRegisterInfo();
        registerInfo.ec="fh";
        registerInfo.name="fh";
        registerInfo.phone="13900000000";
        ExMobiEngine.init(this, settingInfo, registerInfo);
        // Set as soon as init returns, without asking the engine; the check button is the handler
        // that reads the engine's own state.
        isInit = true;
    }
    private void initView(){
        //初始化
        Button initBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_initexmobi_bt"));
        // Re-runs init with identical values, which lets the engine be started again after the
        // exit button has cleared isInit.
        initBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
		        ExMobiSettingInfo  settingInfo=new  ExMobiSettingInfo();
		        settingInfo.cacheTime=3;
		        settingInfo.ip="192.168.7.1";
		        settingInfo.isSsl=false;
		        settingInfo.port="8001";
		        settingInfo.sslPort="8443";
		        settingInfo.rootActivityName="com.welmerex.gaea.client.html.activity.ExmobiMainTestActivity";
		        ExMobiRegisterInfo registerInfo=new ExMobiRegisterInfo();
		        registerInfo.ec="fh";
		        registerInfo.name="fh";
		        registerInfo.phone="13900000000";
		        ExMobiEngine.init(ExmobiMainTestActivity.this, settingInfo, registerInfo);
		        isInit = true;
			}
		}); 
        //初始化情况下的测试——是否初始化
        Button isInitBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_initexmobi_check_bt"));
        isInitBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Overwrites the local flag in both directions, so a later install follows
				// whatever the engine reports.
				isInit = ExMobiEngine.isInit();
				if(isInit){
					Toast.makeText(getApplicationContext(),"初始化成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"未初始化", Toast.LENGTH_SHORT).show();
				}
			}
		});
        //安装应用
        Button setupappBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setupapp_bt"));
        setupappBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Install is refused while isInit is false, for example right after exit.
				if(!isInit){
					Toast.makeText(getApplicationContext(),"还未初始化，请先初始化！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The result arrives through the listener; isAppExit changes only on success. The
				// operationType and message codes are not inspected.
				ExMobiEngine.setupApp(ExmobiMainTestActivity.this, appId, zipPath, new ExMobiEngineListener(){
					@Override
					public void onError(int operationType, int message) {
						Toast.makeText(getApplicationContext(),"应用安装失败请检测应用包！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int operationType) {
						isAppExit = true;
						Toast.makeText(getApplicationContext(),"应用安装成功！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
        //卸载应用
        Button removeappBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_remove_app_bt"));
        removeappBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// No engine call is made unless the flag is true; on success the flag goes back to
				// false, so a second press reports that the app is not installed.
				if(isAppExit){
					ExMobiEngine.removeApp(ExmobiMainTestActivity.this, appId, new ExMobiEngineListener(){
							@Override
							public void onError(int operationType, int message) {
								Toast.makeText(getApplicationContext(),"应用卸载失败请检测应用包！", Toast.LENGTH_SHORT).show();
							}
		
							@Override
							public void onSuccess(int operationType) {
								isAppExit = false;
								Toast.makeText(getApplicationContext(),"应用卸载成功！", Toast.LENGTH_SHORT).show();
							}
					});		
				}else{
					Toast.makeText(getApplicationContext(),"未安装该应用！", Toast.LENGTH_SHORT).show();
				}
			}
		}); 
        //获取差异化文件路径
        Button getdiffBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_getdifffile_bt"));
        getdiffBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(isAppExit){	
					// The returned path is concatenated as-is; a null result would appear as the
					// text "null".
					String path = ExMobiEngine.getDifferencePath(ExmobiMainTestActivity.this,appId);
					Toast.makeText(getApplicationContext(),"差异文件路径："+path, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"未安装该应用！", Toast.LENGTH_SHORT).show();
				}
			}
		});
        //更新应用
        Button updateappBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_updateapp_bt"));
        updateappBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Update checks neither flag and never changes isAppExit, whichever callback
				// fires.
				ExMobiEngine.upadateApp(ExmobiMainTestActivity.this, appId, 0, zipPath, new ExMobiEngineListener(){
					@Override
					public void onError(int operationType, int message) {
						Toast.makeText(getApplicationContext(),"应用更新失败！", Toast.LENGTH_SHORT).show();
					}
	
					@Override
					public void onSuccess(int operationType) {
						Toast.makeText(getApplicationContext(),"应用更新成功！", Toast.LENGTH_SHORT).show();
					}	
			});		
			}
		});
        //查询应用是否存在
        Button appisexistBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appisexist_bt"));
        appisexistBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The one handler that can clear isAppExit without a remove callback.
				isAppExit = ExMobiEngine.isAppExist(ExmobiMainTestActivity.this, appId);
				if(isAppExit){
					Toast.makeText(getApplicationContext(),"应用已安装", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"应用未安装", Toast.LENGTH_SHORT).show();
				}
			}
		});
        //打开应用
        ImageView openAppBt = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_test_appicon"));
        openAppBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The engine is queried only when the flag is false; a true flag goes straight to
				// openApp, passing an empty string as the third argument.
				if(!isAppExit){
					isAppExit = ExMobiEngine.isAppExist(ExmobiMainTestActivity.this, appId);
				}
				if(isAppExit){
					ExMobiEngine.openApp(ExmobiMainTestActivity.this, appId, "");
				}else{
					Toast.makeText(getApplicationContext(),"应用未安装", Toast.LENGTH_SHORT).show();
				}
			}
		});
        //获取已下载文件信息
        Button getdownloadedinfoBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_getdownloadedinfo_bt"));
        getdownloadedinfoBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Null entries are skipped when building the text. For example, entries a.zip and
				// null give " filename=a.zip"; the size is 2, so the Toast appears.
				ArrayList<ExMobiDownloadInfo> downloadList = ExMobiEngine.getDownloadInfos(ExmobiMainTestActivity.this, 0);
				StringBuffer sb = new StringBuffer();
				for(ExMobiDownloadInfo info: downloadList){
					if(info != null){
						sb.append(" filename="+info.fileName);		
					}
				}
				// An empty list produces no Toast at all.
				if(downloadList.size() > 0){
					Toast.makeText(getApplicationContext(),"已下载文件信息: "+sb.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});   
        //清空下载
        Button cleardownloadBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_cleardownload_bt"));
        cleardownloadBt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The boolean returned by clearDownload selects which of the two messages is
				// shown.
				boolean isclear = ExMobiEngine.clearDownload(ExmobiMainTestActivity.this);
				if(isclear){
					Toast.makeText(getApplicationContext(),"清空成功！", Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(getApplicationContext(),"清空失败！", Toast.LENGTH_SHORT).show();	
				}
			}
		});
        //获取设置信息
        Button getsettinginfoBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_getsettinginfo_bt"));
        getsettinginfoBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A null result shows nothing; otherwise all six fields go into one Toast.
				ExMobiSettingInfo settingInfo = ExMobiEngine.getSettingInfo(ExmobiMainTestActivity.this);
				if(settingInfo != null){
					String ip = settingInfo.ip;
					String port = settingInfo.port;
					String sslPort = settingInfo.sslPort;
					boolean isSsl = settingInfo.isSsl;
					int cacheTime = settingInfo.cacheTime;
					String rootActivityName = settingInfo.rootActivityName;
					Toast.makeText(getApplicationContext(),"注册信息：ip="+ip+" port="+port+" sslPort="+sslPort+" isSsl="+isSsl+" cacheTime="+cacheTime+" rootActivityName="+rootActivityName, Toast.LENGTH_SHORT).show();	
				}
			}
		});        
        //获取注册信息
        Button getregisterBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_getregister_bt"));
        getregisterBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// As with the settings handler, a null result is ignored.
				ExMobiRegisterInfo registerInfo = ExMobiEngine.getRegisterInfo(ExmobiMainTestActivity.this);
				if(registerInfo != null){
				    String ec = registerInfo.ec;
				    String phone = registerInfo.phone;
				    String name = registerInfo.name;
					Toast.makeText(getApplicationContext(),"注册信息：ec="+ec+" phone="+phone+" name="+name, Toast.LENGTH_SHORT).show();	
				}
			}
		});        
        //退出exmobi
        Button exitexmobiBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_exitexmobi_bt"));
        exitexmobiBt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Only isInit is reset; isAppExit keeps its value across exit and re-init.
				ExMobiEngine.exit(ExmobiMainTestActivity.this);
				isInit = false;
			}
		});
        
        //推送
        Button pushBt = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_push_bt"));
        pushBt.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// A fixed id, type and JSON message literal are passed unchanged to pushNotify;
				// nothing is returned or shown here.
				ExMobiPushInfo msg = new ExMobiPushInfo();
				msg.id = "108";
				msg.type = "app";
				msg.message = "{\"app\":\"demoapp\",\"title\":\"直推app消息，notifyid为direct_app_immediately0_1\",\"titlehead\":\"应用消息\",\"param\":[\"title=title不能作为参数哦\",\"esn=ORIBEQ8TDEA6CMV8\",\"empMobileimsi=460000000000001\",\"remark=停留在这里\",\"custLocaltion=100.000000,30.000000\",\"srvDt=2013-12-20 16:00\",\"imsi=460000000000002\",\"custMobile=13800000001\",\"orderId={5C35861B-859A-4663-BFB7-C3A9E6AB9DB2}\"],\"page\":\"page/all/push/directpushpage.xhtml\",\"notifyid\":\"direct_app_immediately0_1\",\"immediately\":\"0\"}";
				ExMobiEngine.pushNotify(ExmobiMainTestActivity.this, msg);
			}
		});        
    }
    
}
