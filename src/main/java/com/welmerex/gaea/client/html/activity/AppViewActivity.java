/*
 * Shows the detail page for one application entry held by AppManager. The entry is chosen by the
 * intent extras "item" (position) and "type", and "updatetype" picks the wording for entries that
 * need work. onCreate registers the activity with GaeaMain, picks a tablet or phone layout, wires
 * the back icon, finds the views, sizes the operate button and calls setupView when a position was
 * given. setupView fills in the text and icon and, by type, wires buttons that open a confirm
 * dialog; its OK button calls addWidget or removeWidget on AppManager. The back key is consumed on
 * press and finishes the activity on release, and onDestroy removes the activity from GaeaMain.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class AppViewActivity extends Activity {

    /**
     * Detail rows filled in by setupView. Rows whose value is empty are hidden at the end of
     * setupView.
     */
    private TextView appTextId, appTextVersion, appTextSerVersion, appTextSize, appTextState, appTextInfo;
    /**
     * appOperate is the single-button case (types 2 and 1). appOperate1 and appOperate2, inside
     * appOperateLinear, are the two-button case (type 3).
     */
    private TextView appOperate,appOperate1,appOperate2;
    private LinearLayout appOperateLinear;
    private AppManager mWidgetManager;
    /**
     * Registered with AppManager in onCreate. Both callbacks are empty, so data set changes do not
     * refresh this screen.
     */
    private final MyDataSetObserver mObserver = new MyDataSetObserver();
    private ImageView appIcon;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

		MobArkAgent.setHardwareAccelerated(this);

		ActivityUtil.prohibitScreenShot(this);
		GaeaMain.addActivity(this);
		GaeaMain.setContext(this);

		// requestWindowFeature must be called before setContentView, which Android requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks the screen to portrait unless landscape support is enabled globally.
		if (!Global.getGlobal().supportLandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (Global.isPAD) {
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.exmobi_widget_info_pad"));

		} else {
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.exmobi_widget_info"));
		}
        this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"), Utils
                .getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));

        ImageView deskTopTaskBarGoBack = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_desktop_taskbar_goback"));

        deskTopTaskBarGoBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	 // On a tablet the detail view is closed through the desktop instance instead of
            	 // finishing this activity. On a phone the activity finishes with the slide-right
            	 // animation.
            	 if (Global.isPAD) {
                     DeskTopPadActivity.desktopInstance.closeAppDetial();
                         
                 } else {
                     AppViewActivity.this.finish();
                     AppViewActivity.this.overridePendingTransition(Utils.getResourcesIdentifier(AppViewActivity.this,
                             "R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(AppViewActivity.this,
                             "R.anim.exmobi_slide_right_out"));
                 }
            }
        });
        
        
		appOperateLinear = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_app_detail_summary_op"));
		appOperate1 = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_app_detail_summary_operate1"));
		appOperate2 = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_app_detail_summary_operate2"));
        
        appIcon = (ImageView)findViewById(Utils.getResourcesIdentifier(this,
                "R.id.exmobi_desktop_widget_info_icon"));
        
        appOperate = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_operate"));
        // Sets the operate button to half the usable width. On a phone, 1080 px gives 540. On a
        // tablet, 468 dp is subtracted first; for example, 1920 px minus 702 px gives 609. If the
        // button has no layout params, its width is left as the layout defines it.
        ViewGroup.LayoutParams params = appOperate.getLayoutParams();
    	if(params != null)
    	{
    	    DisplayMetrics displayMetric = getResources().getDisplayMetrics();
    	    if(Global.isPAD)
    	    {
    	    	int activityViewWidth = displayMetric.widthPixels - Utils.changeDipToPx(468);
    	    	params.width = activityViewWidth/2;
    	    }
    	    else
    	    {
	    	    params.width = displayMetric.widthPixels/2;
    	    }
    	    appOperate.setLayoutParams(params);
    	}
        appTextId = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_id"));
        appTextVersion = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_version"));
        appTextSerVersion = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_serversion"));
        appTextSize = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_size"));
        appTextState = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_state"));
        appTextInfo = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_app_detail_summary_info"));


        mWidgetManager = AppManager.getInstance();
        mWidgetManager.addObserver(mObserver);

        // -1 means the extra is absent. Without a position, setupView is skipped and the views
        // keep their layout defaults. A type of -1 would match none of the type branches.
        int position = getIntent().getIntExtra("item", -1);
        int type = getIntent().getIntExtra("type", -1);
        
        String updateType = getIntent().getStringExtra("updatetype");
        // Normalizes a missing update type to "" so the equals checks in setupView never receive
        // null.
        if (updateType == null)
        	updateType = "";
        if (position != -1) {
            setupView(position, type,updateType);
        }
    }

    private void setupView(int position, int type, String updateType) {
        // Gets the entry by position within the list for the given type.
        final AppDataInfo item = mWidgetManager.get(position, type);
        appTextId.setText(item.name_);
        // serversion_ fills appTextVersion under the "appversion" label. version_ fills
        // appTextSerVersion under the "clientversion" label. Both rows are hidden when their value
        // is null or empty.
        if (item.serversion_ != null && item.serversion_.length() > 0) {
            appTextVersion.setVisibility(View.VISIBLE);
            appTextVersion.setText(ResMng.getResString("exmobi_appviewactivity_appversion", this) + item.serversion_);
        } else {
            appTextVersion.setVisibility(View.GONE);
        }

        if (item.version_ != null && item.version_.length() > 0) {
            appTextSerVersion.setVisibility(View.VISIBLE);
            appTextSerVersion.setText(ResMng.getResString("exmobi_appviewactivity_clientversion", this) + item.version_);
        } else {
            appTextSerVersion.setVisibility(View.GONE);
        }
        appTextSize.setText(ResMng.getResString("exmobi_appviewactivity_appsize", this) + item.appSizeDescription_);

        if (item.description_ != null && item.description_.length() > 0) {
            appTextInfo.setText(item.description_);
        } else {
            appTextInfo.setText(ResMng.getResString("exmobi_nativeshare_nodescription", this));
        }

        // When no drawable can be loaded from the icon path, the default logo is set as the view's
        // background rather than its image.
        Drawable b = FileUtils.getDrawable(item.icon_,this);
        if (b != null) {
            appIcon.setImageDrawable(b);
        } else {
            appIcon.setBackgroundResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_desktopview_defaultlogo"));
        }

        // not installed
        if (type == 2) {

            // Not-installed entries get a single install button. Confirming calls addWidget with
            // the entry's id and server version.
            appTextState.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_unsetup")));
            appOperate.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_setup"));
            appOperate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	AlertCustomDialog dlg = new AlertCustomDialog(v.getContext(),
        					UIbase.AlertType.ALERT_ASK,
        					ResMng.getResString(
        					"exmobi_desktopappmanageadapter_setub_install",
							AppViewActivity.this)
							, ResMng.getResString(
									"exmobi_res_msg_ask",
									AppViewActivity.this),Global.getGlobal().currentApp_);
					dlg.show();
					dlg.setOkClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							 // Passes GaeaMain.context_ rather than this activity as the context.
							 mWidgetManager.addWidget(item.appid_, item.serversion_, GaeaMain.context_);
						}
					});
                   
                }
            });
        // installed, needs update or sync
        } else if (type == 3) {
            // Replaces the single button with the two-button row: appOperate1 updates or syncs,
            // and appOperate2 uninstalls.
            appOperateLinear.setVisibility(View.VISIBLE);
            appOperate.setVisibility(View.GONE);

            // "update" and "sync" only change the state text and the first button's label. Any
            // other value leaves both at their layout text, but the click listener is still
            // attached.
            if ("update".equals(updateType)) {
            	appTextState.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_needupdate")));
            	appOperate1.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_update"));
			}else if ("sync".equals(updateType)) {
				appTextState.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_needsync")));
				appOperate1.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_sync"));
			}
            
            appOperate2.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_unload"));
            
            appOperate1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	AlertCustomDialog dlg = new AlertCustomDialog(v.getContext(),
        					UIbase.AlertType.ALERT_ASK,
        					ResMng.getResString(
        					"exmobi_desktopappmanageadapter_setub",
							AppViewActivity.this)
							, ResMng.getResString(
									"exmobi_res_msg_ask",
									AppViewActivity.this),Global.getGlobal().currentApp_);
					dlg.show();
					dlg.setOkClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Update and sync both call addWidget in the same way; only the
							// wording differs.
							mWidgetManager.addWidget(item.appid_, item.serversion_, GaeaMain.context_);

						}
					});
                }
            });
            
            appOperate2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	AlertCustomDialog dlg = new AlertCustomDialog(v.getContext(),
        					UIbase.AlertType.ALERT_ASK,
        					ResMng.getResString(
        					"exmobi_desktopappmanageadapter_uninstall",
							AppViewActivity.this)
							, ResMng.getResString(
									"exmobi_res_msg_ask",
									AppViewActivity.this),Global.getGlobal().currentApp_);
					dlg.show();
					dlg.setOkClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uninstall goes through removeWidget with the same id and server
							// version pair that install uses.
							mWidgetManager.removeWidget(item.appid_, item.serversion_, GaeaMain.context_);
						}
					});
                }
            });

        // installed
        } else if (type == 1) {

            // Shows the locally-installed wording only for LOCALSETUPED entries. Any other status
            // shows the generic installed wording.
            if (item.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED) {
                appTextState.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_localsetuped")));
            } else {
                appTextState.setText(getString(Utils.getResourcesIdentifier(this, "R.string.exmobi_setuped")));
            }

            // Installed entries get a single uninstall button.
            appOperate.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_res_msg_unload"));
            appOperate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	AlertCustomDialog dlg = new AlertCustomDialog(v.getContext(),
        					UIbase.AlertType.ALERT_ASK,
        					ResMng.getResString(
        					"exmobi_desktopappmanageadapter_uninstall",
							AppViewActivity.this)
							, ResMng.getResString(
									"exmobi_res_msg_ask",
									AppViewActivity.this),Global.getGlobal().currentApp_);
					dlg.show();
					dlg.setOkClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mWidgetManager.removeWidget(item.appid_, item.serversion_, GaeaMain.context_);
						}
					});
                }
            });

        }
        // Runs after every type branch and hides rows whose value is an empty string. For example,
        // if appSizeDescription_ is "", the size row is hidden even though its text was set above.
        if(item.serversion_.length()==0){
        	appTextVersion.setVisibility(View.GONE);
        }
        if(item.version_.length()==0){
        	appTextSerVersion.setVisibility(View.GONE);
        }
        if(item.appSizeDescription_.length()==0){
        	appTextSize.setVisibility(View.GONE);
        }
    }


    /**
     * Back is handled on release: it finishes with the slide-right animation and returns true.
     * Other keys go to the default handler.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                
                    AppViewActivity.this.finish();
                    this.overridePendingTransition(Utils.getResourcesIdentifier(AppViewActivity.this,
                            "R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(AppViewActivity.this,
                            "R.anim.exmobi_slide_right_out"));
                
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key on press so the default press handling does not run. The actual
        // finish happens in onKeyUp.
        boolean res = false;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                res = true;
                break;

        }
        if (res) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * No-op observer. It exists only so the activity has an object to register with AppManager.
     */
    private static class MyDataSetObserver extends DataSetObserver {
        public void onChanged() {
        }

        public void onInvalidated() {
        }
    }

    @Override
    protected void onDestroy() {
    	// Removes the activity from GaeaMain's list before the framework tears it down, matching
    	// the addActivity call in onCreate.
    	GaeaMain.removeActivity(this);
        super.onDestroy();
    }

}
