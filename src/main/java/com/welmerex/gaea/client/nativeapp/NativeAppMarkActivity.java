/*
 * Builds a three-tab app market screen whose tabs switch a ViewFlipper to child 0 (recommend tab),
 * child 1 (category tab) or child 2 (local tab), and the local tab is selected at start. onCreate
 * picks a pad or phone layout, registers the activity with GaeaMain, finds views by resource name
 * in initView, wires tab and item listeners in initListener, and then posts a category-list
 * request that carries the installed apps as JSON through EventManager. Three booleans record the
 * selected tab, so a tap on the tab already shown does nothing. onResume and refresh only tell the
 * three adapters to redraw; no data is passed to them in this class.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.nativeapp.adapter.NativeAppMarkFenleiAdapter;
import com.welmerex.gaea.client.nativeapp.adapter.NativeAppTuijianAdapter;
import com.welmerex.gaea.client.nativeapp.adapter.NativeLocalAppAdapter;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppCategoryListEvent;
import com.welmerex.gaea.client.nativeapp.event.NativeGetAppListEvent;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

// 应用超市 应用分类的界面
public class NativeAppMarkActivity extends Activity {
    /**
     * Holds the three tab pages; the click handlers show index 0 for the recommend tab, 1 for the
     * category tab and 2 for the local tab.
     */
    private ViewFlipper appMarkViewFlipper;
    /**
     * Recommend grid bound to hAppView1; tapping a cell opens the detail screen for that cell's
     * AppDataInfo.
     */
    private GridView appMarkGridView;

    /**
     * Clickable tab headers. The selected header gets the exmobi_native_app_mark_bg_color
     * background and the other two get exmobi_native_app_mark_bg_color1.
     */
    private LinearLayout appMarkLocal;
    private LinearLayout appMarkTuijian;
    private LinearLayout appMarkFenlei;

    /**
     * appMarkListView is the category list, and a tap on a row requests that category's apps.
     * appMarkListViewLocal shows the localApp adapter.
     */
    private ListView appMarkListView;
    private ListView appMarkListViewLocal;
    /**
     * Placeholders for the grid, the category list and the local list, in that order. Each is
     * registered with setEmptyView, so the framework shows it while the matching adapter has no
     * rows.
     */
    private RelativeLayout emp_appmark_emptylinear;
    private RelativeLayout emp_appmark_emptylinear1;
    private RelativeLayout emp_appmark_emptylinear2;
    /**
     * Back image in the title bar; its click handler finishes this activity.
     */
    private ImageView emp_appmark_taskbar_workspace;
    private ImageView emp_tuijian_item_bg;
    private ImageView emp_appfenlei_item_bg;
    private ImageView emp_applocal_item_bg;
    /**
     * Marker images; after any tab click only the selected tab's marker is VISIBLE and the other
     * two are GONE.
     */
    private ImageView emp_mark_tuijian_tip;
    private ImageView emp_mark_fenlei_tip;
    private ImageView emp_mark_local_tip;
    /**
     * Tab labels; the selected tab's label is set to #ffffff and the others to #666666.
     */
    private TextView emp_mark_fenlei_font;
    private TextView emp_mark_tuijian_font;
    private TextView emp_mark_local_font;
    /**
     * Texts inside the three placeholders, set to grey #999999 with strings from ResMng. The third
     * is looked up under the id ending in emptyinfo4.
     */
    private TextView emp_appmark_emptyinfo;
    private TextView emp_appmark_emptyinfo1;
    private TextView emp_appmark_emptyinfo2;

    /**
     * After any tab click exactly one flag is true. Local starts true to match the flipper
     * starting on child 2 and the local label starting white.
     */
    private boolean isClickTuijian = false;
    private boolean isClickFenlei = false;
    private boolean isClickLocal = true;

    /**
     * Created in initView and redrawn by refresh and onResume.
     */
    NativeAppTuijianAdapter hAppView1;
    NativeAppMarkFenleiAdapter markFenleiAdapter;
    NativeLocalAppAdapter localApp;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
        // A window feature must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On a pad the screen is locked to landscape and the pad layout is used; otherwise the
        // phone layout is used.
        if (Global.isPAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(Utils
                    .getResourcesIdentifier(this,
                            "R.layout.exmobi_native_applaction_mark_pad"));
        } else {
            setContentView(Utils.getResourcesIdentifier(this,
                    "R.layout.exmobi_native_applaction_mark"));
        }
        ActivityUtil.prohibitScreenShot(this);

        // The context is set before requestApplist, which passes GaeaMain.context_ to postEvent.
        GaeaMain.setContext(NativeAppMarkActivity.this);
        GaeaMain.addActivity(this);

        // initListener uses the fields that initView fills, so the calls must run in this order;
        // the other order would leave the listeners attached to null fields.
        initView();
        initListener();

        requestApplist();
    }

    /**
     * Clears NativeAppManger and then builds a category-list request with version "1.0.0" and an
     * "applications" array. The array has one toJsonObject entry per installed app; two installed
     * apps, for example, give an array of two objects. If a JSONException occurs, the request is
     * still posted with whatever fields were already set. The reply is not handled in this class.
     */
    void requestApplist() {
        NativeAppManger.getInstance().clean();

        NativeGetAppCategoryListEvent event = new NativeGetAppCategoryListEvent();
        event.appid_ = "home_exmobi@welmerex";
        try {
            event.requestData.put("version", "1.0.0");
            // 发送applist version
            ArrayList<AppDataInfo> installed = NativeAppManger.getInstance()
                    .getInstalledWidgets();
            JSONArray appArray = new JSONArray();
            for (AppDataInfo app : installed) {
                appArray.put(app.toJsonObject());
            }
            event.requestData.put("applications", appArray);
        } catch (JSONException e) {

        }
        // Posted with the GaeaMain context, unlike the category-row request, which passes this
        // activity.
        EventManager.getInstance().postEvent(3, event,
                GaeaMain.context_);
    }

    private void initView() {
        appMarkViewFlipper = (ViewFlipper) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_grid"));
        // Starts on child 2, the local page, to match the initial isClickLocal = true.
        appMarkViewFlipper.setDisplayedChild(2);

        appMarkTuijian = (LinearLayout) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_tuijian"));

        appMarkFenlei = (LinearLayout) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_fenlei"));
        appMarkLocal = (LinearLayout) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_local"));

        emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptylinear"));
        emp_appmark_emptylinear1 = (RelativeLayout) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptylinear1"));
        emp_appmark_emptylinear2 = (RelativeLayout) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptylinear2"));

        appMarkGridView = (GridView) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_mark_gridview"));
        emp_appmark_taskbar_workspace = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_emp_category_taskbar_goback"));

        emp_mark_tuijian_tip = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_mark_tuijian_tip"));
        emp_mark_fenlei_tip = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_mark_fenlei_tip"));
        emp_mark_local_tip = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_mark_local_tip"));
        emp_tuijian_item_bg = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_tuijian_item_bg"));
        emp_appfenlei_item_bg = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appfenlei_item_bg"));
        emp_applocal_item_bg = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_applocal_item_bg"));
        emp_mark_fenlei_font = (TextView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_image2"));
        emp_mark_tuijian_font = (TextView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_image1"));
        emp_mark_local_font = (TextView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_image3"));
        emp_appmark_emptyinfo = (TextView) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_emptyinfo"));
        emp_appmark_emptyinfo1 = (TextView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptyinfo1"));
        emp_appmark_emptyinfo2 = (TextView) findViewById(Utils
                .getResourcesIdentifier(this,
                        "R.id.exmobi_native_appmark_emptyinfo4"));

        // Each adapter is set on its view before setEmptyView, so the placeholder shows whenever
        // that adapter's count is zero.
        hAppView1 = new NativeAppTuijianAdapter(this);
        appMarkGridView.setAdapter(hAppView1);
        appMarkGridView.setEmptyView(emp_appmark_emptylinear);
        emp_appmark_emptyinfo.setTextColor(Color.parseColor("#999999"));
        emp_appmark_emptyinfo.setText(ResMng
                .getResString("exmobi_nativeappmark_emptyinfo", this));

        appMarkListView = (ListView) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_list"));

        appMarkListViewLocal = (ListView) findViewById(Utils.getResourcesIdentifier(
                this, "R.id.exmobi_native_appmark_list_local"));
        // Rows of this adapter are String arrays; the category item listener reads element 0 as
        // the category name.
        markFenleiAdapter = new NativeAppMarkFenleiAdapter(this);
        appMarkListView.setAdapter(markFenleiAdapter);
        appMarkListView.setEmptyView(emp_appmark_emptylinear1);
        emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#999999"));
        emp_appmark_emptyinfo1.setText(ResMng
                .getResString("exmobi_nativeappmark_emptyinfo1", this));

        // Adapter for the local list, the page shown first.
        localApp = new NativeLocalAppAdapter(this);
        appMarkListViewLocal.setAdapter(localApp);
        appMarkListViewLocal.setEmptyView(emp_appmark_emptylinear2);
        emp_appmark_emptyinfo2.setTextColor(Color.parseColor("#999999"));
        emp_appmark_emptyinfo2.setText(ResMng
                .getResString("exmobi_nativeappmark_emptyinfo2", this));

    }

    private void initListener() {
        // Initial label colours match the default local tab: local label white, the other two
        // grey.
        emp_mark_tuijian_font.setTextColor(CSSUtil.parseColor("#666666",0));
        emp_mark_fenlei_font.setTextColor(CSSUtil.parseColor("#666666",0));
        emp_mark_local_font.setTextColor(CSSUtil.parseColor("#ffffff",0));

        // Recommend tab handler. When this tab is not already selected it sets its flag and clears
        // the other two, shows only its marker, highlights its header, and switches its icon to
        // the drawable whose name ends in "s" while the other two icons get their plain drawables.
        // It then whitens its label and shows flipper child 0.
        appMarkTuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against redoing all the resource lookups when the current tab is tapped
                // again.
                if (!isClickTuijian) {
                    isClickTuijian = true;
                    isClickLocal = false;
                    isClickFenlei = false;

                    emp_mark_tuijian_tip.setVisibility(View.VISIBLE);
                    emp_mark_fenlei_tip.setVisibility(View.GONE);
                    emp_mark_local_tip.setVisibility(View.GONE);
                    appMarkTuijian
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color"));
                    appMarkFenlei
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    appMarkLocal
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    emp_tuijian_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yingyongchaoshi_tuijians"));
                    // The local icon goes back to exmobi_myapp; only the local tab handler sets
                    // exmobi_myapp_c.
                    emp_applocal_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_myapp"));

                    emp_appfenlei_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yinyongchaoshifenlei"));

                    emp_mark_tuijian_font
                    .setTextColor(CSSUtil.parseColor("#ffffff",0));
                    emp_mark_local_font
                    .setTextColor(CSSUtil.parseColor("#666666",0));
                    emp_mark_fenlei_font
                    .setTextColor(CSSUtil.parseColor("#666666",0));

                    appMarkViewFlipper.setDisplayedChild(0);
                }
            }
        });

        // Category tab handler. It does the same steps as the recommend handler for the category
        // tab: its marker, a white label, the highlighted header, the category icon drawable
        // ending in "s", and flipper child 1.
        appMarkFenlei.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isClickFenlei) {
                    isClickTuijian = false;
                    isClickLocal = false;
                    isClickFenlei = true;

                    emp_mark_tuijian_tip.setVisibility(View.GONE);
                    emp_mark_local_tip.setVisibility(View.GONE);
                    emp_mark_fenlei_tip.setVisibility(View.VISIBLE);

                    emp_mark_tuijian_font
                            .setTextColor(CSSUtil.parseColor("#666666",0));
                    emp_mark_local_font
                            .setTextColor(CSSUtil.parseColor("#666666",0));
                    emp_mark_fenlei_font
                            .setTextColor(CSSUtil.parseColor("#ffffff",0));
                    appMarkTuijian
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    appMarkLocal
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    appMarkFenlei
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color"));

                    // The recommend icon goes back to the name without the trailing "s".
                    emp_tuijian_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yingyongchaoshi_tuijian"));
                    emp_applocal_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_myapp"));
                    emp_appfenlei_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yinyongchaoshifenleis"));

                    appMarkViewFlipper.setDisplayedChild(1);
                }
            }
        });

        // Local tab handler. It selects the local tab, shows the local marker, gives it a white
        // label and the highlighted header, sets exmobi_myapp_c as the local icon, and shows
        // flipper child 2.
        appMarkLocal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isClickLocal) {
                    isClickTuijian = false;
                    isClickFenlei = false;
                    isClickLocal = true;

                    emp_mark_tuijian_tip.setVisibility(View.GONE);
                    emp_mark_fenlei_tip.setVisibility(View.GONE);
                    emp_mark_local_tip.setVisibility(View.VISIBLE);
                    emp_mark_tuijian_font
                            .setTextColor(CSSUtil.parseColor("#666666",0));
                    emp_mark_fenlei_font
                            .setTextColor(CSSUtil.parseColor("#666666",0));
                    emp_mark_local_font
                            .setTextColor(CSSUtil.parseColor("#ffffff",0));
                    appMarkTuijian
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    appMarkFenlei
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color1"));
                    appMarkLocal
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.color.exmobi_native_app_mark_bg_color"));

                    emp_tuijian_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yingyongchaoshi_tuijian"));
                    emp_appfenlei_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_native_yinyongchaoshifenlei"));
                    emp_applocal_item_bg
                            .setBackgroundResource(Utils
                                    .getResourcesIdentifier(
                                            NativeAppMarkActivity.this,
                                            "R.drawable.exmobi_myapp_c"));
                    appMarkViewFlipper.setDisplayedChild(2);
                }
            }
        });

        // A tap on a category row reads element 0 of that row's String array and posts an app-list
        // request for that category with version "1.0". The category is stored both in
        // categoryType and in the "appcategory" request field.
        appMarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long arg3) {
                // The adapter is read back from the AdapterView and cast, so this list must keep a
                // NativeAppMarkFenleiAdapter.
                NativeAppMarkFenleiAdapter adp = (NativeAppMarkFenleiAdapter)adapter.getAdapter();
                String[] item = (String[]) adp.getItem(position);
                String category = item[0];

                NativeGetAppListEvent event = new NativeGetAppListEvent();
                event.appid_ = "home_exmobi@welmerex";
                event.categoryType = category;
                // If a JSONException occurs, the request is still posted without the missing
                // fields.
                try {
                    event.requestData.put("version", "1.0");
                    event.requestData.put("appcategory", category);
                } catch (JSONException e) {
                }
                EventManager.getInstance().postEvent(3, event,
                        NativeAppMarkActivity.this);
            }
        });
        // Closes the market screen from the title bar back image.
        emp_appmark_taskbar_workspace
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // A grid tap hands the chosen AppDataInfo to NativeAppDetialActivity through its static
        // currentAppInfo field rather than Intent extras, so the field is set before startActivity
        // is called.
        appMarkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                AppDataInfo app = (AppDataInfo) hAppView1.getItem(arg2);
                // 跳转到该应用的详情页面
                NativeAppDetialActivity.currentAppInfo = app;
                Intent intent = new Intent(NativeAppMarkActivity.this,
                        NativeAppDetialActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Removes this activity from GaeaMain, pairing the addActivity call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        GaeaMain.removeActivity(this);
    }

    @Override
    public void onResume() {
        // Makes this activity GaeaMain's context again on return. Other screens set their own
        // context, for example NativeCategoryDetailActivity in its onCreate and onResume.
        GaeaMain.setContext(NativeAppMarkActivity.this);
        super.onResume();
        refresh();
    }

    /**
     * The null checks let refresh be called before initView has created the adapters; in that case
     * it does nothing.
     */
    public void refresh() {
        if (markFenleiAdapter != null) {
            markFenleiAdapter.notifyDataSetChanged();
        }
        if (localApp != null) {
            localApp.notifyDataSetChanged();
        }

        if (hAppView1 != null) {
            hAppView1.notifyDataSetChanged();
        }
    }

    /**
     * Only delegates to the framework; no state is saved here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
}
