/*
 * Pad landing screen that offers two ways into the pad desktop: a demo entry and a normal entry.
 * Each entry sets the shared Global.isDemo flag and then starts DeskTopPadActivity. On creation it
 * sets this activity as GaeaMain's context and adds it to GaeaMain's activity list, after removing
 * the welcome screen from that list. The Back key uses a press-twice-to-exit rule: the first press
 * shows a hint, and a second press within three seconds sends an exit script event.
 */
package com.welmerex.gaea.client.html.activity.pad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class IndexPadActivity extends Activity{
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint. Starting at 0 means
	 * the first press is always more than 3000 ms later, so it always shows the hint.
	 */
	private long exitTime = 0;

	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);//设置启动硬件加速
		ActivityUtil.setNoTitle(this);
		GaeaMain.setContext(this);
        setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_index_pad_layout"));
        
		// The welcome screen is taken out of GaeaMain's activity list and its static reference is
		// nulled, so the static field stops pointing at that activity.
		if(WelcomActivity.welcomeActivityInstance!=null){
			GaeaMain.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance=null;
		}
		GaeaMain.addActivity(this);
		
		// View ids are looked up by resource name at runtime through Utils.getResourcesIdentifier
		// rather than through R constants.
		LinearLayout demoLine = (LinearLayout)this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_demo"));
	    LinearLayout homeLine = (LinearLayout)this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_enterhome"));
		demoLine.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view){
        		// The demo entry sets the global demo flag before opening the desktop; the normal
        		// entry clears it.
        		Global.getGlobal().isDemo=true;
        		Intent intent=new Intent(IndexPadActivity.this, DeskTopPadActivity.class);
        		startActivity(intent);
            }
        });
		homeLine.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View view){
        		Global.getGlobal().isDemo=false;
        		Intent intent=new Intent(IndexPadActivity.this, DeskTopPadActivity.class);
        		startActivity(intent);
            }
        });
		
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {

				// Example: with exitTime 0, a press at t=10000 gives 10000 > 3000, so the hint
				// shows and exitTime becomes 10000. A press at 11500 gives 1500, so exit is sent.
				// A press at 14500 instead would show the hint again.
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					Toast.makeText(getApplicationContext(),
							Utils.getResourcesIdentifier(IndexPadActivity.this,
									"R.string.exmobi_desktop_press_exit"),
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					ExecuteScriptEvent event_ = new ExecuteScriptEvent();
					event_.script_ = "script:exit_";
					// Exit does not call finish() here; it is handed to the event manager as a
					// script event.
					EventManager.getInstance().sendEvent((short) 2, event_, IndexPadActivity.this);
				}
			}
			break;
			// Back always returns true, so it is consumed. Other keys return false and
			// super.onKeyDown is not called for them.
			default:{
				ret = false;
			}
		}
		return ret;
	}

}
