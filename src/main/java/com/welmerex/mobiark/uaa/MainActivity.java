/*
 * Demo screen that plugs the analytics agent into its lifecycle. On creation it shows a layout,
 * sets the report server and records one custom event. Resume and pause are forwarded to the
 * agent, and pause also sets the text of a button.
 */
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.welmerex.gaea.client.R;

public class MainActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exmobi_about);
		MobArkAgent.setReportUrl("http://192.168.4.90:8080");
		MobArkAgent.onEvent(this,"中文中文中文","中文中文中文中文编辑拉拉垃圾啊");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("test","Resume");
		MobArkAgent.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("test","Pause");
		MobArkAgent.onPause(this);
		Button b1 = (Button)findViewById(R.id.Button01);
		b1.setText("123");
	}
	

	
}
