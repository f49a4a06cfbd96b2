/*
 * Settings screen for the FTP server's anonymous flag, username, password and port, kept in the
 * SharedPreferences returned by FTPServerService.getSettings. onCreate loads the current values
 * into the old* fields, and initViews fills the form from them. The header's right button compares
 * the form with those values; if anything differs, it writes all four keys, stops the server and
 * shows a toast. In both cases the screen then closes. The left button closes without saving.
 */
package be.mirenia.swiftp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class SettingActivity extends Activity {
    private SharedPreferences prefs_;
    private EditText nameEdit_;
    private EditText passwordEdit_;
    private EditText portEdit_;
    private CheckBox isAnonymous_;
    
    /**
     * Values as loaded in onCreate; the save handler compares the form against them to decide
     * whether anything changed.
     */
    boolean isOldAno_;
    String oldAccount_;
    String oldPassword_;
    int oldPort_;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this); // 开启硬件加速
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityUtil.prohibitScreenShot(this);
		if (Global.isPAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_setting_pad"));
		} else {
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_setting"));
		}
    	prefs_ = FTPServerService.getSettings();
    	isOldAno_ = prefs_.getBoolean("isAnonymous", true);
    	oldAccount_ = prefs_.getString("username", "");
    	oldPassword_ = prefs_.getString("password", "");
    	// Defaults when a key is absent: anonymous on, empty account and password, and port 2121.
    	oldPort_ = prefs_.getInt("portNum", 2121);
    	initViews();
    }
    
    private void initViews(){
		ImageView headLeft = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_header_left"));
		headLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView headRight = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_header_right"));
		headRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save handler for the header's right button.
				boolean isAno = isAnonymous_.isChecked();
				String account = nameEdit_.getText().toString();
				String password = passwordEdit_.getText().toString();
				int port;
				try {
					// Integer.valueOf parses a decimal string: "8021" gives 8021, while "" or
					// "abc" throw NumberFormatException and fall back to the old port.
					port = Integer.valueOf(portEdit_.getText().toString());
				} catch (NumberFormatException e) {
					// Keep the previous port when the field is not a number
					port = oldPort_;
				}
				boolean isNeedClose = false;
				SharedPreferences.Editor pEdit = prefs_.edit();
				// Any single difference counts. For example, changing only the port from 2121 to
				// 2122 rewrites all four keys.
				if (isOldAno_ != isAno || !oldAccount_.equals(account) || !oldPassword_.equals(password)
						|| oldPort_ != port) {
					isNeedClose = true;
				}
				if (isNeedClose) {
					pEdit.putBoolean("isAnonymous", isAno);
					pEdit.putString("username", account);
					pEdit.putString("password", password);
					pEdit.putInt("portNum", port);
					// commit writes synchronously, so the values are stored before the server is
					// stopped. The new settings therefore apply to the next start.
					pEdit.commit();
					stopServer();
					Toast.makeText(getApplicationContext(),
							Utils.getResourcesIdentifier(SettingActivity.this,
									"R.string.exmobi_close_server"), Toast.LENGTH_SHORT).show();
				}
				SettingActivity.this.finish();
			}
		});
		nameEdit_ = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_input_account"));
		nameEdit_.setText(oldAccount_);
		passwordEdit_ = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_input_password"));
		passwordEdit_.setText(oldPassword_);
		portEdit_ = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_input_port"));
		// The stored int port is shown in the form as text.
		portEdit_.setText(""+oldPort_);
		isAnonymous_ = (CheckBox)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_checkbox_anonymous"));
		// Anonymous mode disables the name and password fields. Their text is still read and saved
		// by the save handler.
		isAnonymous_.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					nameEdit_.setEnabled(false);
					passwordEdit_.setEnabled(false);
				}else{
					nameEdit_.setEnabled(true);
					passwordEdit_.setEnabled(true);
				}
			}
		});
		// Called after the listener is attached, so if this changes the checked state, the fields'
		// enabled state follows. The listener fires only on an actual change of state.
		isAnonymous_.setChecked(isOldAno_);
    }
	
	private void warnIfNoExternalStorage() {
		Environment.getExternalStorageState();
		if (!Utils.isSdCardPresent()) {
			Toast toast = Toast.makeText(this, Utils.getResourcesIdentifier(this,
					"R.string.exmobi_storage_warning"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}	
	
	/**
	 * Shows the storage warning but, unlike MainActivity, starts the service whether or not an SD
	 * card is present; it does nothing if the service is already running.
	 */
	private void startServer() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		if (!FTPServerService.isRunning()) {
			warnIfNoExternalStorage();
		    startService(intent);			
		}
	}
	
	/**
	 * Only stops the service; unlike MainActivity's version, it does not cancel notifications.
	 */
	private void stopServer() {
		Context context = getApplicationContext();
		Intent intent = new Intent(context, FTPServerService.class);
		stopService(intent);
	}
}
