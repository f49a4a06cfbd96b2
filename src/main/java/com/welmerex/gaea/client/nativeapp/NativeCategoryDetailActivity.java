/*
 * Shows a list backed by NativeCategoryDetailAdapter under a title taken from the "entryType"
 * intent extra, or from a ResMng string when the extra is missing or empty. Like the market
 * screen, it registers with GaeaMain, blocks screenshots, locks pads to landscape and redraws its
 * adapter on resume and through refresh. Back is consumed in onKeyDown and acted on in onKeyUp,
 * which finishes the activity.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.nativeapp.adapter.NativeCategoryDetailAdapter;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

// 分类下管理应用界面
public class NativeCategoryDetailActivity extends Activity {

    private ListView categoryList;
    private NativeCategoryDetailAdapter adapter;

    private RelativeLayout emp_appmark_emptylinear;
    private ImageView emp_category_taskbar_goback;
    private TextView emp_taskbar_text;
    /**
     * Title text shown in the task bar. It is never null after onCreate: a null extra becomes "",
     * and "" is replaced by the default string.
     */
    private String entryType = "";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the orientation changes on a pad; the same layout is used on both device types.
        if (Global.isPAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        GaeaMain.setContext(this);
        GaeaMain.addActivity(this);
        ActivityUtil.prohibitScreenShot(this);

        setContentView(Utils.getResourcesIdentifier(this,
                "R.layout.exmobi_native_category_layout"));
        // With no extras or a null entryType, entryType ends up as "" and then falls back to the
        // exmobi_nativecategory_appcategory string.
        Bundle extr = this.getIntent().getExtras();
        if (extr != null) {
            entryType = extr.getString("entryType");
            if (entryType == null) {
                entryType = "";
            }
        }
        if (entryType.length() == 0) {
            entryType = ResMng
                    .getResString("exmobi_nativecategory_appcategory", this);
        }
        initView();
        initData();
    }

    private void initView() {
        categoryList = (ListView) this
                .findViewById(Utils.getResourcesIdentifier(this,
                        "R.id.exmobi_emp_category_detail_list"));

        emp_appmark_emptylinear = (RelativeLayout) this
                .findViewById(Utils.getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptylinear"));
        // The placeholder is shown whenever the adapter has no rows.
        categoryList.setEmptyView(emp_appmark_emptylinear);
        emp_taskbar_text = (TextView) this.findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_emp_taskbar_text"));
        emp_category_taskbar_goback = (ImageView) this
                .findViewById(Utils.getResourcesIdentifier(this,
                        "R.id.exmobi_emp_category_taskbar_goback"));
        emp_category_taskbar_goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Must run after initView, because it uses categoryList and emp_taskbar_text.
     */
    private void initData() {
        adapter = new NativeCategoryDetailAdapter(this);
        categoryList.setAdapter(adapter);
        emp_taskbar_text.setText(entryType);
    }

    @Override
    public void onDestroy() {
        // Unregisters from GaeaMain before the framework teardown, pairing addActivity in
        // onCreate.
        GaeaMain.removeActivity(this);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        // Restores this activity as GaeaMain's context and redraws the list before the framework
        // resume.
        GaeaMain.setContext(this);
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back on key-down keeps the default handling from finishing the activity, so
        // only onKeyUp finishes it.
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            ret = true;
            break;
        default:
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /**
     * There is no null check here, unlike onResume, so refresh must be called only after onCreate
     * has created the adapter.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

}
