/*
 * Shows a screen where the user enters a host IP and port and starts or stops WifiDebugService
 * with them. onCreate inflates the layout by resource name, wires the task bar, buttons and input
 * fields, and registers a local receiver for the action made of the package name plus
 * "_connected"; onDestroy unregisters it. Both that receiver and onResume feed updateButtonState,
 * which disables the connect button while connected. onResume refills the fields and the button
 * from values kept by SharedPrefUtil, and onCreate first resets the stored connected flag to false
 * when the service is not running, so a flag left from a stopped service does not keep the button
 * disabled.
 */
package com.welmerex.gaea.client.html.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.wifidebug.SharedPrefUtil;
import com.welmerex.gaea.client.wifidebug.WifiDebugService;
import com.welmerex.mobiark.uaa.MobArkAgent;

import android.support.v4.content.LocalBroadcastManager;

public class WifiDebugActivity extends Activity {

	// ip输入框
	private EditText mEtIp;
	
	// 端口输入框
	private EditText mEtPort;
	
	// 连接按钮
	private Button mBtnConnect;
	
	// 连接状态监听对象
	private ConnectionStateReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobArkAgent.setHardwareAccelerated(this);

		GaeaMain.setContext(this);
		// 屏蔽此界面截屏操作
		ActivityUtil.prohibitScreenShot(this);
		// 删除标题栏
		ActivityUtil.setNoTitle(this);

		// Layout, ids, strings and animations are all looked up by name through
		// Utils.getResourcesIdentifier instead of generated R constants.
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_wifi_debug"));
		
		// These three calls must follow setContentView because they find views in the inflated
		// layout, and initEditTexts must have run before onResume touches mEtIp and mEtPort.
		initTaskBar();

		initButtons();
		
		initEditTexts();

		overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"), 
				Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));

		GaeaMain.addActivity(this);
		
		// For package p the action is "p_connected"; only local broadcasts with that action reach
		// the receiver, which reads their boolean "connected" extra.
		mReceiver = new ConnectionStateReceiver();
		IntentFilter filter = new IntentFilter(getPackageName() + "_connected");
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
		
		// Without this reset, a connected flag saved while the service ran would survive the
		// service stopping and leave the button disabled.
		if(!isWifiDebugServiceRunning()){
			SharedPrefUtil.saveBoolean(this,false);
		}
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void onResume(){
		// Set again on each resume as well as in onCreate, so GaeaMain holds this activity
		// whenever the screen returns to the foreground.
		GaeaMain.setContext(this);
		
		// The stored flag sets the button state before any broadcast arrives.
		updateButtonState(SharedPrefUtil.loadBoolean(this));
		
		mEtIp.setText(SharedPrefUtil.loadString(this));
		// A stored port of 0 counts as unset and leaves the field empty; a stored 8080 is shown as
		// "8080".
		mEtPort.setText(SharedPrefUtil.loadInt(this) == 0 ? "" : "" + SharedPrefUtil.loadInt(this));
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
	}
	
	/**
	 * 初始化任务栏
	 */
	private void initTaskBar() {
		ImageView mIvTaskBarBack = ((ImageView) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_desktop_taskbar_goback")));
		mIvTaskBarBack.setImageResource(Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_desktop_setting_taskbar_back"));
		mIvTaskBarBack.setClickable(true);
		mIvTaskBarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitWifiDebug();
			}
		});

		// 隐藏掉顶部任务栏主页按钮
		ImageView hiddenView = ((ImageView) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_desktop_taskbar_gohome")));
		hiddenView.setVisibility(View.INVISIBLE);

		TextView mTvTaskBarTitle = ((TextView) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_desktop_taskbar_text")));
		mTvTaskBarTitle.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_desktop_wifi_debug"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false and is not marked handled
		// here.
		boolean isProcessed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 点击返回按钮退出配置界面
			exitWifiDebug();
			isProcessed = true;
			break;
		}

		return isProcessed;
	}
	
	/**
	 * 退出
	 */
	private void exitWifiDebug(){
		// Drops this activity from GaeaMain's list, then sets the slide-right exit animation.
		GaeaMain.removeActivity(this);
		overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"), 
				Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out"));
	}
	
	/**
	 * 初始化按钮
	 */
	private void initButtons(){
		mBtnConnect = (Button) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_btn_connect"));
		mBtnConnect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service is started only when the active network is a connected Wi-Fi
				// network.
				if(!checkWifi()){
					Toast.makeText(WifiDebugActivity.this, "Please set the wifi.", Toast.LENGTH_SHORT).show();
				}else{
					connect();
				}
			}
		});
		
		Button mBtnCancel = (Button) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_btn_cancel"));
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				disconnect();
			}
		});
	}
	
	/**
	 * 连接
	 */
	private void connect(){
		String ip = mEtIp.getText().toString().trim();
		String portStr = mEtPort.getText().toString().trim();
		
		// Both values are trimmed first, so a field holding only spaces counts as empty.
		if("".equalsIgnoreCase(ip) || "".equals(portStr)){
			Toast.makeText(this, "Ip or Port must not be null.", Toast.LENGTH_SHORT).show();
		}else{
			int port ;
			
			try{
				// A port such as "80a" shows a toast and starts nothing.
				port =Integer.parseInt(portStr);
			}catch(NumberFormatException e){
				Toast.makeText(this, "Port must be a integer number.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The service receives the address under the extra "ip" and the port as an int under
			// "port".
			Intent intent = new Intent(this,WifiDebugService.class);
			intent.putExtra("ip",ip);
			intent.putExtra("port",port);
			
			startService(intent);
		}
	}
	
	/**
	 * 取消连接
	 */
	private void disconnect(){
		// The button is not changed here; it is re-enabled only when a broadcast reports
		// disconnected or on the next resume.
		stopService(new Intent(this, WifiDebugService.class));
	}
	
	/**
	 * 检查是否已连接Wifi网络
	 */
	private boolean checkWifi(){
		boolean wifiState = false;
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false; a mobile or other non-Wi-Fi network is also
		// false.
		NetworkInfo info = conMgr.getActiveNetworkInfo();
		if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
			wifiState = info.isConnected();
		}
		
		return wifiState;
	}
	
	/**
	 * 初始化编辑框
	 */
	private void initEditTexts(){
		mEtIp = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_et_ip"));
		mEtPort = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_et_port"));
	}
	
	/**
	 * 更新连接按钮显示状态
	 */
	private void updateButtonState(boolean isConnected){
		// While connected the button shows the connected text and is disabled, so a second start
		// cannot be requested.
		if(isConnected){
			mBtnConnect.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_btn_connected"));
			mBtnConnect.setEnabled(false);
		}else{
			mBtnConnect.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_btn_connect"));
			mBtnConnect.setEnabled(true);
		}
	}
	
	/**
	 * 检查与远程通信的Service是否仍在运行
	 */
	private boolean isWifiDebugServiceRunning() {  
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);  
        // Integer.MAX_VALUE asks for every running service; a match is by the service's fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {  
            if (WifiDebugService.class.getName().equals(service.service.getClassName())) {  
                return true;  
            }  
        }  
        
        return false;  
    }  
	
	/**
	 * 监听软件与远程服务之间的链接状态
	 */
	private class ConnectionStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Bundle.getBoolean returns false when the "connected" key is absent, so such a
			// broadcast shows the button as disconnected.
			boolean isConnected = intent.getExtras().getBoolean("connected");
			
			updateButtonState(isConnected);
		}
		
	}
}
