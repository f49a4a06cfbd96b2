/*
 * Main screen of an FTP server app. It shows the Wi-Fi state, the server's address and a
 * start/stop control for FTPServerService, and all of that is redrawn by updateUi. updateUi is
 * called from onCreate, onStart and onResume. It is also called from two receivers: wifiReceiver
 * for system Wi-Fi and connectivity broadcasts, and ftpServerReceiver for the service's STARTED,
 * STOPPED and FAILEDTOSTART local broadcasts. Both receivers are registered in onResume and
 * unregistered in onPause. The back key and the header's left button both go through
 * exitAskDialog, which asks before stopping a running server and closing.
 */
package be.mirenia.swiftp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.net.InetAddress;

import android.support.v4.content.LocalBroadcastManager;

public class MainActivity extends Activity {

	/**
	 * Log tag for every message written by this screen.
	 */
	private static String TAG = "ftp";
	private TextView ipText;
	private TextView instructionText;
	private TextView instructionTextPre;
	private ImageView startStopButton;
	private ImageView wifiImg;
	/**
	 * Set in onCreate before any listener is attached or updateUi runs, because both read it.
	 */
	private Activity mActivity;
	/**
	 * Created in onCreate but registered only in onResume; each broadcast it gets triggers a full
	 * UI refresh.
	 */
	BroadcastReceiver wifiReceiver;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this); // 开启硬件加速
		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtil.prohibitScreenShot(this);
		// Tablets get a fixed landscape orientation and their own layout. Views are then looked up
		// by resource name, so both layouts must define the same ids.
		if (Global.isPAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_activity_main_pad"));
		} else {
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_activity_main"));
		}
		mActivity = this;	
		// If nothing has set the shared Globals context yet, the application context is stored
		// there so other code reading Globals has one.
		Context context = Globals.getContext();
		if(context==null){
			context = this.mActivity.getApplicationContext();
			if(context==null){
				throw new NullPointerException(
						"Null context!?!?!?");
			}
			Globals.setContext(context);
		}
		
		this.wifiReceiver = new BroadcastReceiver() {
			public void onReceive(Context ctx, Intent intent) {
				Log.d(TAG, "Wifi status broadcast received");
	        	updateUi();
		    }
		};
		
		// The header's left button takes the same exit path as the back key.
		ImageView headLeft = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_header_left"));
		headLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAskDialog();
			}
		});
		
		TextView title = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_header_text"));
		title.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_ftp_manager"));
		
		TextView headRight = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_header_right"));
		headRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		
		ipText = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_ip_address"));
		instructionText = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_instruction"));
		instructionTextPre = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_instruction_pre"));
        startStopButton = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_start_stop_button"));
        // Starts the service if it is not running, otherwise stops it. The button's image and text
        // are not changed here; updateUi does that when the service's broadcasts arrive.
        startStopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Only try to start/stop if we have a sane configuration
				Globals.setLastError(null);

				// The root directory becomes the chroot; if it is not a directory, the click does
				// nothing.
				String chrootDirString = "/";
				File chrootDir = new File(chrootDirString);
				if (!chrootDir.isDirectory()) {
					return;
				}

				Context context = mActivity.getApplicationContext();
				Intent intent = new Intent(context, FTPServerService.class);
				// The chroot is stored in Globals before the service is started.
				Globals.setChrootDir(chrootDir);
				if (!FTPServerService.isRunning()) {
					// Without an SD card this shows a warning toast, and the service is then not
					// started, so the click only warns.
					warnIfNoExternalStorage();
					if(Utils.isSdCardPresent()){
					    context.startService(intent);							
					}
				} else {		
				    context.stopService(intent);
				}
			}
        });
       
        wifiImg = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_wifi_state_image"));
        wifiImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the wifi system app
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS); 
				startActivity(intent);
			}
		});

        // First draw, before any broadcast has arrived.
        updateUi();
	}
    
	@Override
	public void onStart() {
		super.onStart();
		updateUi();
	}
	
    @Override
    public void onResume() {
        super.onResume();
		// Refreshes at once, because broadcasts sent while the screen was paused were not
		// received.
		updateUi();

		// Register the intent filter to listen to Wi-Fi state
		// changes.
		Log.v(TAG, "Registered for wifi updates");
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// System Wi-Fi broadcasts go through the activity's own registerReceiver, while the
		// server's broadcasts use LocalBroadcastManager and stay inside the app's process.
		registerReceiver(wifiReceiver,
				wifiFilter);
		
		// Register the intent filter to listen for internal 
	    // messages from the FTP server
		Log.v(TAG, "Registering the FTP server actions");
	    IntentFilter ftpFilter = new IntentFilter();
	    ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.STARTED");
	    ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.STOPPED");
	    ftpFilter.addAction("be.mirenia.swiftp.FTPServerService.FAILEDTOSTART");
	    LocalBroadcastManager.getInstance(this).registerReceiver(ftpServerReceiver, ftpFilter);

    }
    
    @Override 
    public void onPause() {
    	super.onPause();    	
    	Log.v(TAG, "Unregistered for wifi updates");
    	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
    	// Mirrors the two registrations in onResume. Unregistering a receiver that is not
    	// registered throws IllegalArgumentException, so the two methods must stay paired.
    	unregisterReceiver(wifiReceiver);
    	Log.v(TAG,"Unregistering the FTPServer actions");
    	lbm.unregisterReceiver(ftpServerReceiver);
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        // Item id 1 is the one matched in onOptionsItemSelected.
        menu.add(0, 1, 0, Utils.getResourcesIdentifier(this, "R.string.exmobi_menu_settings"));
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Handle item selection
		switch (item.getItemId()) {
		case 1: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
		// Returns true for every item, including ids it does not handle.
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Acts on key-up with a repeat count of 0, so one back press opens the exit dialog. Returning
	 * true consumes the key, so the default back handling does not finish the activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0 ) {
		   exitAskDialog();
			
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	

	
	/**
	 * Reads the SSID and the service's Wi-Fi and running flags, then sets the Wi-Fi text and
	 * image, the button's image, text and enabled state, the address text and the instruction
	 * views. It can also stop the service, either when the service runs without a Wi-Fi address or
	 * when Wi-Fi is not ready.
	 */
	public void updateUi() {
		Log.v(TAG, "Updating UI");
		WifiManager wifiManager = (WifiManager) mActivity
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getWifiState();
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
        }
        
        // Both flags are read once here, and everything below uses these values, even after this
        // method has stopped the service.
        boolean wifiReady = FTPServerService.isWifiEnabled();
        boolean serverRunning = FTPServerService.isRunning();
        
        // Update the text on the WiFi connection TextView
            setText(Utils.getResourcesIdentifier(this, "R.id.exmobi_wifi_state"), wifiReady ? ssid : getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_no_wifi_hint")));
                    
        // Update the image of WiFi state
        ImageView state = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_wifi_state_image"));
        // Only two images are used, chosen by wifiReady alone.
        state.setImageResource(wifiReady ? Utils.getResourcesIdentifier(this, "R.drawable.exmobi_wifi_state4") : Utils.getResourcesIdentifier(this, "R.drawable.exmobi_wifi_state0"));
                           
        // Update the start/stop button and text
        if (serverRunning) {
        	startStopButton.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_list_delete_image"));
        	Log.d(TAG, "updateUi: server is running");
        	InetAddress address = FTPServerService.getWifiIp();
        	if (address != null) {
        		String portString = ":" + FTPServerService.getPort(); 
        		ipText.setText("ftp://" + address.getHostAddress() + (FTPServerService.getPort() == 21 ? "" : portString));
        	}
        	else {
        		// The server is running without an IP address to use,
        		// so stop it.
        		Context context = mActivity.getApplicationContext();
				Intent intent = new Intent(context, FTPServerService.class);
        		context.stopService(intent);        		
        		ipText.setText("");
        	}
        } else {
        	startStopButton.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_btn_bottom_last"));
        }        
        
        // The button is disabled without Wi-Fi, so a server cannot be started from it then.
        startStopButton.setEnabled(wifiReady);
       
        TextView tv = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_start_stop_button_text"));
        if (wifiReady) {
        	tv.setText(serverRunning ? Utils.getResourcesIdentifier(this, "R.string.exmobi_stop_server") : Utils.getResourcesIdentifier(this, "R.string.exmobi_start_server"));
        }
        else {      
        	// With Wi-Fi not ready, a running service is stopped here as well.
        	if (FTPServerService.isRunning()) {
				Context context = mActivity.getApplicationContext();
				Intent intent = new Intent(context, FTPServerService.class);
        		context.stopService(intent);        		
        	}
        	tv.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_no_wifi"));
        }
        
        // Uses the serverRunning value read at the start: the address and the instructions show
        // while the server runs, and the pre-start text shows when it does not.
        ipText.setVisibility(serverRunning ? View.VISIBLE : View.INVISIBLE);
        instructionText.setVisibility(serverRunning ? View.VISIBLE : View.GONE);
        instructionTextPre.setVisibility(serverRunning ? View.GONE : View.VISIBLE);
    }
		
	/**
	 * Looks up the TextView by resource id and sets its text; the id must exist in the current
	 * layout.
	 */
	private void setText(int id, String text) {
		
		TextView tv = (TextView) findViewById(id);
		tv.setText(text);
	}
    
    // Listens for broadcasts from the FTPServerService
    BroadcastReceiver ftpServerReceiver = new BroadcastReceiver() {
        // All three server actions lead to the same refresh; the action itself is only logged.
        public void onReceive(Context context, Intent intent) {
            // intent.getAction() gives the event, such as STARTED
            Log.v(TAG, "FTPServerService action received: " + intent.getAction());
            updateUi();
        }
    };        
	
    /**
     * Stops the service and cancels all notifications this app has shown; exitAskDialog calls it
     * before finishing.
     */
    private void stopServer() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		stopService(intent);		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();		
    }
	
	private void warnIfNoExternalStorage() {
		// The storage state is only logged; the decision to warn comes from Utils.isSdCardPresent.
		String storageState = Environment.getExternalStorageState();
		if (!Utils.isSdCardPresent()) {
			Log.v(TAG, "Warning due to storage state " + storageState);
			Toast toast = Toast.makeText(this, Utils.getResourcesIdentifier(this,
			        "R.string.exmobi_storage_warning"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}	
	
	/**
	 * When the server is running, shows a dialog: OK stops it, cancels notifications and closes
	 * the screen, while Cancel only dismisses the dialog. When the server is not running, calls
	 * stopServer and finishes with no dialog.
	 */
	private void exitAskDialog() {
		if (FTPServerService.isRunning()) {			
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		    builder.setMessage(Utils.getResourcesIdentifier(this, "R.string.exmobi_ftp_closeserver"));
        		    builder.setTitle(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_ask"));
        		    builder.setPositiveButton(Utils
                            .getResourcesIdentifier(this, "R.string.exmobi_ok"),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    stopServer();
                                    dialog.dismiss();
                                    finish();
                                }
                            }  
                    );
        		    
        		    builder.setNegativeButton(Utils
                            .getResourcesIdentifier(this, "R.string.exmobi_cancel"),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }  
                    );
        		    AlertDialog alert = builder.create();
                    alert.show();
		} else {
			stopServer();
			finish();
		}
	}
}
