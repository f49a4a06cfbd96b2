/*
 * Runs the tablet desktop screen: a grid of apps, a left sidebar of seven entries, and panels that
 * open over the grid. Five sidebar entries embed a child activity's window into a frame through
 * the ActivityGroup's LocalActivityManager. The app-manager entry instead shows a built-in list
 * with installed and uninstalled tabs, and app details slide in from the right as a third layer.
 * Two fields track what is open, currentWindowLevel and currentClickIndex, and setOnclick,
 * showAppDetial and closeAppDetial keep them in step with view visibility. onCreate must run
 * initAnimation before initView, because initView sizes the detail frame from a width that
 * initAnimation computes.
 */
package com.welmerex.gaea.client.html.activity.pad;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppManageAdapter;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.AlertCustomDialog;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.PushListActivity;
import com.welmerex.gaea.client.html.activity.RegisterActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.util.Calendar;

@SuppressWarnings("deprecation")
public class DeskTopPadActivity extends ActivityGroup implements GestureDetector.OnGestureListener {

	/** 本地实例 **/
	public static DeskTopPadActivity desktopInstance;
	/**
	 * Width in dp, before conversion. initAnimation adds 170 dp to it and subtracts the converted
	 * total from the screen width to get the width of the detail panel.
	 */
	public static final int secondActivityViewWidth = 312;
	/*** 控件 **/
	private TranslateAnimation amToLeft, amToRight;

	private TextView appMTextSetuped, appMTextUnSetuped;
	private ImageView appMImgSetuped, appMImgUnSetuped;
	private RelativeLayout pageAppManagerSetuped;
	private RelativeLayout pageAppManagerUnSetuped;

	private ListView pagetwoAppManageList;
	private FrameLayout activityLayout, activityLayoutCover;
	private FrameLayout coverLayout1, coverLayout2, appDetialActivityLayout;
	private GridView appDeskTopGridView;
	private RelativeLayout pagetwoAppManage;
	/** pad 安装的应用手势特效 参数 **/
	private int hMinDistance = Utils.changeDipToPx(20);
	/** 应用数据 **/

	private AppManager mWidgetManager;
	/**
	 * Grid item count recorded by refreshDesktopGird; onResume compares the live count with it to
	 * decide whether to rebuild.
	 */
	private int appSize;

	private TextView emp_appmark_emptyinfo;

	private RelativeLayout emp_appmark_emptylinear;
	private LinearLayout appgrid_empty_view;

	/**
	 * True while the app-manager list is open from sidebar entry 0; setOnclick clears it whenever
	 * another panel or no panel is chosen.
	 */
	private boolean isPageTwoAppManageViewOpen;

	/**
	 * The sidebar arrays share one index order: 0 app manager, 1 download manager, 2 push, 3
	 * setting, 4 register, 5 about, 6 return home.
	 */
	LinearLayout[] lineList = new LinearLayout[7];
	ImageView[] imageList = new ImageView[7];
	TextView[] textList = new TextView[7];
	TextView timeText;
	int color_focus, color_white;
	/**
	 * Highlighted drawables for the selected sidebar entry; drawableList holds the normal ones at
	 * the same indices.
	 */
	int[] drawableList_c = new int[7];
	int[] drawableList = new int[7];

	/**
	 * 1 means only the desktop is showing, 2 means a sidebar panel is open over it, 3 means an app
	 * detail panel is open on top of that.
	 */
	int currentWindowLevel = 1;
	/**
	 * Tracks which app-manager tab is selected: true for installed, false for uninstalled. The
	 * installed tab's handler uses it to skip a rebuild when that tab is already chosen.
	 */
	boolean isClickSetuped = true;

	/**
	 * Index of the highlighted sidebar entry, or -1 when none is selected and no panel is open.
	 */
	int currentClickIndex = -1;
	int appDetialViewWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		desktopInstance = this;
		// Without this setting the desktop cannot run, so the activity finishes and System.exit
		// ends the process; none of the setup below runs.
		if (Global.getOaSetInfo() == null) {
			this.finish();
			System.exit(0);
		}
		ActivityUtil.prohibitScreenShot(this);
		ActivityUtil.setNoTitle(this);

		// Layout and view ids are resolved by name through Utils.getResourcesIdentifier rather
		// than through generated R constants.
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.exmobi_appdesktop_pad"));
		GaeaMain.setContext(this);

		initAnimation();
		initView();
		initDeskTopViewData();
		initListener();
		GaeaMain.addActivity(this);
	}

	void initView() {
		timeText = (TextView) this
				.findViewById(Utils.getResourcesIdentifier(this,
						"R.id.exmobi_pad_desktop_showtime"));
		Calendar cd = Calendar.getInstance();
		int year = cd.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so month index 2 is shown as 3.
		int month = cd.get(Calendar.MONTH) + 1;
		int day = cd.get(Calendar.DATE);

		String lang = this.getResources().getConfiguration().locale
				.getLanguage().toLowerCase();
		// English locales get month/day/year; every other locale gets the year年month月day日 form.
		if (lang.startsWith("en")) {
			timeText.setText(Utils.pad(month) + "/"
					+ Utils.pad(day) + "/" + year);
		} else {
			timeText.setText(year + "年" + Utils.pad(month) + "月"
					+ Utils.pad(day) + "日");
		}

		color_white = getResources().getColor(
				Utils.getResourcesIdentifier(this, "R.color.exmobi_white"));
		color_focus = getResources().getColor(
				Utils.getResourcesIdentifier(this,
						"R.color.exmobi_pad_desktop_text_focus_color"));
		activityLayout = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_desktop_activity_view"));
		activityLayoutCover = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_activity_view_covered"));
		appDeskTopGridView = (GridView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_pad_desktop_grid"));
		coverLayout1 = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_desktop_cover_layout1"));
		coverLayout2 = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_desktop_cover_layout2"));
		appDetialActivityLayout = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_desktop_appdetial"));
		imageList[0] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img0"));
		imageList[1] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img1"));
		imageList[2] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img2"));
		imageList[3] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img3"));
		imageList[4] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img4"));
		imageList[5] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img5"));
		imageList[6] = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_img6"));

		textList[0] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text0"));
		textList[1] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text1"));
		textList[2] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text2"));
		textList[3] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text3"));
		textList[4] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text4"));
		textList[5] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text5"));
		textList[6] = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pad_desktop_left_text6"));

		lineList[0] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_appmanager"));
		lineList[1] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_icon_downloadmanager"));
		lineList[2] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_push"));
		lineList[3] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_setting"));
		lineList[4] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_register"));
		lineList[5] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_about"));
		lineList[6] = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_icon_returnhome"));
		// Demo mode hides entries 1 to 5 and leaves only the app manager (0) and return home (6).
		if (Global.getGlobal().isDemo) {
			for (int i = 1; i <= 5; i++) {
				lineList[i].setVisibility(View.GONE);
			}
		}

		drawableList_c[0] = Utils
				.getResourcesIdentifier(this,
						"R.drawable.exmobi_pad_desktop_appmanager_c");
		drawableList_c[1] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_downloadmanager_c");
		drawableList_c[2] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_push_c");
		drawableList_c[3] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_setting_c");
		drawableList_c[4] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_register_c");
		drawableList_c[5] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_about_c");
		drawableList_c[6] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_returnhome_c");

		drawableList[0] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_appmanager");
		drawableList[1] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_downloadmanager");
		drawableList[2] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_push");
		drawableList[3] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_setting");
		drawableList[4] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_register");
		drawableList[5] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_about");
		drawableList[6] = Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_pad_desktop_returnhome");

		/**
		 * pageTwo
		 */
		pagetwoAppManageList = (ListView) this.findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pagetwo_appmange_list"));
		pageAppManagerSetuped = (RelativeLayout) this.findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_rel1"));
		pageAppManagerUnSetuped = (RelativeLayout) this.findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_pagetwo_rel2"));
		appMImgSetuped = (ImageView) this.findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pagetwo_pagetwo_img1"));
		appMImgUnSetuped = (ImageView) this.findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pagetwo_pagetwo_img2"));
		appMTextSetuped = (TextView) this.findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pagetwo_text1"));
		appMTextUnSetuped = (TextView) this.findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_pagetwo_text2"));

		emp_appmark_emptyinfo = (TextView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptyinfo"));
		emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_appmark_emptylinear"));
		appgrid_empty_view = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_pad_appgrid_empty"));
		pagetwoAppManage = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_pagetwo"));

		// Checks the app's own language setting, not the system locale used for the date above.
		if (Global.getGlobal().getLanguage(this).equals("en-us")) {
			appMTextSetuped.setTextSize(18);
			appMTextUnSetuped.setTextSize(18);
		}

		ViewGroup.LayoutParams params = appDetialActivityLayout
				.getLayoutParams();
		// appDetialViewWidth is already set here because onCreate calls initAnimation first. If
		// 482 dp converts to 723 px on a screen 1920 px wide, the detail frame is 1197 px wide.
		if (params != null) {
			params.width = appDetialViewWidth;
			appDetialActivityLayout.setLayoutParams(params);
		}
	}

	private void initAnimation() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		appDetialViewWidth = metric.widthPixels
				- Utils.changeDipToPx(secondActivityViewWidth + 170);
		int width = metric.widthPixels;
		// Slide-in starts the panel offset right by its own width and moves it to 0 over 500 ms.
		// amToRight does the reverse for closing.
		amToLeft = new TranslateAnimation(appDetialViewWidth, 0, 0, 0);
		amToLeft.setDuration(500);
		amToRight = new TranslateAnimation(0, appDetialViewWidth, 0, 0);
		amToRight.setDuration(500);
	}

	void initListener() {
		lineList[0].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// At level 3 an app detail activity is in front, so GaeaMain's context is left
				// pointing at it.
				if (currentWindowLevel != 3) {
					GaeaMain.setContext(DeskTopPadActivity.this);
				}
				// Clicking entry 0 while it is already selected does nothing.
				if (currentClickIndex != 0) {
					pagetwoAppManage.setVisibility(View.VISIBLE);
					// When the list is already open, this branch only clears the flag. Otherwise
					// it restores the installed-tab look, reinitialises server widgets, and
					// rebuilds the list with adapter mode 1.
					if (isPageTwoAppManageViewOpen) {
						setDeskTopAppView();
						isPageTwoAppManageViewOpen = false;
					} else {
						pageAppManagerSetuped.setBackgroundColor(Color
								.parseColor("#ed6c00"));
						pageAppManagerUnSetuped.setBackgroundColor(Color
								.parseColor("#e5e5e5"));
						appMTextSetuped.setTextColor(Color
								.parseColor("#f7f7f7"));
						appMTextUnSetuped.setTextColor(Color
								.parseColor("#808080"));
						
						appMImgSetuped.setVisibility(View.VISIBLE);
						appMImgUnSetuped.setVisibility(View.GONE);
						isPageTwoAppManageViewOpen = true;
						mWidgetManager.initServerWidget();
						// Detaching the old adapter first makes the list drop it before the new
						// DeskTopAppManageAdapter is attached.
						pagetwoAppManageList.setAdapter(null);
						DeskTopAppManageAdapter adapter = new DeskTopAppManageAdapter(
								DeskTopPadActivity.this, 1);
						pagetwoAppManageList.setAdapter(adapter);
						SrvManager.processSrvMngList(null,
								DeskTopPadActivity.this);
					}
					setOnclick(0);
				}
			}
		});
		lineList[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each embedded panel is started under the same id, Module1, with activityType=pad
				// and FLAG_ACTIVITY_CLEAR_TOP. Its decor view replaces whatever activityLayout
				// held, and setOnclick then updates the highlight and visibility.
				Window w = getLocalActivityManager().startActivity(
						"Module1",
						new Intent(DeskTopPadActivity.this,
								DownLoadManagerActivity.class).putExtra(
								"activityType", "pad").addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View downloaManagerView = w.getDecorView();
				activityLayout.removeAllViews();
				activityLayout.addView(downloaManagerView);
				setOnclick(1);
			}
		});
		lineList[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Window w = getLocalActivityManager().startActivity(
						"Module1",
						new Intent(DeskTopPadActivity.this,
								PushListActivity.class).putExtra("activityType",
								"pad").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View pushListView = w.getDecorView();
				activityLayout.removeAllViews();
				activityLayout.addView(pushListView);
				setOnclick(2);
			}
		});
		lineList[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Window w = getLocalActivityManager().startActivity(
						"Module1",
						new Intent(DeskTopPadActivity.this,
								SettingActivity.class)
								.putExtra("activityType", "pad").addFlags(
										Intent.FLAG_ACTIVITY_CLEAR_TOP));
				// Unlike the other panels, the settings and register decor views are kept in
				// fields.
				settingView = w.getDecorView();
				activityLayout.removeAllViews();
				activityLayout.addView(settingView);
				setOnclick(3);
			}
		});
		lineList[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Window w = getLocalActivityManager().startActivity(
						"Module1",
						new Intent(DeskTopPadActivity.this,
								RegisterActivity.class).putExtra("activityType",
								"pad").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				
				registerView = w.getDecorView();
				
				activityLayout.removeAllViews();
				activityLayout.addView(registerView);
				setOnclick(4);
			}
		});
		lineList[5].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Window w = getLocalActivityManager().startActivity(
						"Module1",
						new Intent(DeskTopPadActivity.this,
								AboutActivity.class).putExtra("activityType",
								"pad").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View aboutView = w.getDecorView();
				activityLayout.removeAllViews();
				activityLayout.addView(aboutView);
				setOnclick(5);
			}
		});
		lineList[6].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Return home does not go through setOnclick; it only runs close().
				close();
			}
		});
		pageAppManagerSetuped.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts only when switching from the uninstalled tab, so a repeated tap on the
				// installed tab does not rebuild the list.
				if (isClickSetuped == false) {
					isClickSetuped = true;
					pageAppManagerSetuped.setBackgroundColor(Color
							.parseColor("#ed6c00"));
					pageAppManagerUnSetuped.setBackgroundColor(Color
							.parseColor("#e5e5e5"));
					appMTextSetuped.setTextColor(Color.parseColor("#f7f7f7"));
					appMTextUnSetuped.setTextColor(Color.parseColor("#808080"));
					appMImgSetuped.setVisibility(View.VISIBLE);
					appMImgUnSetuped.setVisibility(View.GONE);
										
					pagetwoAppManageList.setAdapter(null);
					DeskTopAppManageAdapter adapter = new DeskTopAppManageAdapter(
							DeskTopPadActivity.this, 1);
					pagetwoAppManageList.setAdapter(adapter);
					// The empty view and its text are set again so the tip matches the tab: tip_1
					// for installed, tip_2 for uninstalled.
					pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
					emp_appmark_emptyinfo.setTextColor(Color
							.parseColor("#cfcfcf"));
					emp_appmark_emptyinfo
							.setText(Utils.getResourcesIdentifier(
									DeskTopPadActivity.this,
									"R.string.exmobi_desktop_tip_1"));
				}
			}
		});
		pageAppManagerUnSetuped.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the installed tab, this handler has no already-selected check, so every
				// tap rebuilds the list with adapter mode 4.
				isClickSetuped = false;
				pageAppManagerSetuped.setBackgroundColor(Color
						.parseColor("#e5e5e5"));
				pageAppManagerUnSetuped.setBackgroundColor(Color
						.parseColor("#ed6c00"));
				appMTextSetuped.setTextColor(Color.parseColor("#808080"));
				appMTextUnSetuped.setTextColor(Color.parseColor("#f7f7f7"));
				appMImgSetuped.setVisibility(View.GONE);
				appMImgUnSetuped.setVisibility(View.VISIBLE);
				pagetwoAppManageList.setAdapter(null);
				DeskTopAppManageAdapter adapter = new DeskTopAppManageAdapter(
						DeskTopPadActivity.this, 4);
				pagetwoAppManageList.setAdapter(adapter);
				pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
				emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
				emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(
						DeskTopPadActivity.this,
						"R.string.exmobi_desktop_tip_2"));
			}
		});

		pagetwoAppManageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		// Initial empty-list state matches the default installed tab.
		pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
		emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
		emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(this,
				"R.string.exmobi_desktop_tip_1"));

		coverLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cover closes the open panel only at level 2; taps at level 1 or 3 are
				// ignored.
				if(currentWindowLevel == 2){
					// For settings and register, an EditText that has focus and an active soft
					// keyboard means input may be under way. The user is asked first, and only OK
					// hides the keyboard and closes the panel.
					if (currentClickIndex == 3) {// settingView
						InputMethodManager imm = (InputMethodManager) GaeaMain.context_.getSystemService(Context.INPUT_METHOD_SERVICE);
						final View focus = getCurrentFocus(); 
						if(focus!=null&&focus instanceof EditText&&imm.isActive(focus)){
							AlertCustomDialog alertDialog = new AlertCustomDialog(v.getContext(),UIbase.AlertType.ALERT_ASK, 
									ResMng.getResString("exmobi_pad_setting_exit", v.getContext()),
									ResMng.getResString("exmobi_res_msg_ask", v.getContext()),"");
							alertDialog.show();
							alertDialog.setOkClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);//强制隐藏键盘
									setOnclick(-1);
								}
							});
							// Returning here leaves the panel open until the dialog's OK handler
							// closes it.
							return;
						}
					} else if (currentClickIndex == 4) {// registerView
						InputMethodManager imm = (InputMethodManager) GaeaMain.context_.getSystemService(Context.INPUT_METHOD_SERVICE);
						final View focus = getCurrentFocus(); 
						if(focus!=null&&focus instanceof EditText&&imm.isActive(focus)){
							AlertCustomDialog alertDialog = new AlertCustomDialog(v.getContext(),UIbase.AlertType.ALERT_ASK, 
									ResMng.getResString("exmobi_pad_register_exit", v.getContext()),
									ResMng.getResString("exmobi_res_msg_ask", v.getContext()),"");
							alertDialog.show();
							alertDialog.setOkClickListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);//强制隐藏键盘
									setOnclick(-1);
								}
							});
							return;
						}
					}
					setOnclick(-1);
				}
			}
		});
		// An empty listener still makes the view clickable, so taps on this cover are consumed
		// instead of reaching views beneath it.
		coverLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Public entry that opens the settings panel exactly as sidebar entry 3 does.
	 */
	public void showSetting() {
		Window w = getLocalActivityManager().startActivity(
				"Module1",
				new Intent(DeskTopPadActivity.this,
						SettingActivity.class)
						.putExtra("activityType",
								"pad").addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
		settingView = w.getDecorView();
		activityLayout.removeAllViews();
		activityLayout.addView(settingView);
		setOnclick(3);
	}

	View settingView;
	View registerView;

	void setOnclick(int index) {
		// Selecting the index that is already current is a no-op, so panels are not rebuilt or
		// re-highlighted.
		if (currentClickIndex != index) {
			// Any open app detail is closed first, which returns the level to 2 before the new
			// state is applied.
			if (currentWindowLevel == 3) {
				closeAppDetial();
			}
			// Index -1 closes everything: level 1, covers hidden, the old highlight reverted, the
			// app-manager list hidden, and embedded views removed.
			if (index == -1) {
				GaeaMain.setContext(DeskTopPadActivity.this);
				currentWindowLevel = 1;
				coverLayout1.setVisibility(View.GONE);
				if (currentClickIndex != -1) {
					imageList[currentClickIndex]
							.setBackgroundResource(drawableList[currentClickIndex]);
					textList[currentClickIndex].setTextColor(color_white);
				}
				isPageTwoAppManageViewOpen = false;
				pagetwoAppManage.setVisibility(View.GONE);
				activityLayout.removeAllViews();
				activityLayout.setVisibility(View.GONE);
				activityLayoutCover.setVisibility(View.GONE);
				currentClickIndex = -1;
			} else {
				// Entry 0 uses the built-in app-manager list, so the embedded activity frame and
				// its cover stay hidden. The other entries show that frame and hide the list.
				if (index == 0) {
					currentWindowLevel = 2;
					coverLayout1.setVisibility(View.VISIBLE);
					activityLayout.setVisibility(View.GONE);
					activityLayoutCover.setVisibility(View.GONE);
				} else {
					currentWindowLevel = 2;
					coverLayout1.setVisibility(View.VISIBLE);
					activityLayout.setVisibility(View.VISIBLE);
					activityLayoutCover.setVisibility(View.VISIBLE);
					isPageTwoAppManageViewOpen = false;
					pagetwoAppManage.setVisibility(View.GONE);
				}
				// Swaps highlights. With index 3 chosen while 2 is current, image 3 gets
				// drawableList_c[3] and the focus color, and image 2 reverts to drawableList[2]
				// and white.
				imageList[index].setBackgroundResource(drawableList_c[index]);
				textList[index].setTextColor(color_focus);
				if (currentClickIndex != -1) {
					imageList[currentClickIndex]
							.setBackgroundResource(drawableList[currentClickIndex]);
					textList[currentClickIndex].setTextColor(color_white);
				}
				currentClickIndex = index;
			}
		}
	}

	private void initDeskTopViewData() {
		// In demo mode the widget lists are loaded here, before the grid adapter reads them.
		if (Global.getGlobal().isDemo) {
			AppManager.getInstance().searchInstalledWidget();
			AppManager.getInstance().initServerWidget();
		}
		mWidgetManager = AppManager.getInstance();

		// Mode 1 is the same mode that onResume and refreshDesktopGird count through size(1).
		DeskTopGridAdapter widgetAdapter = new DeskTopGridAdapter(this, 1);
		appDeskTopGridView.setAdapter(widgetAdapter);
		appDeskTopGridView.setHorizontalSpacing(Utils.changeDipToPx(16));
		appDeskTopGridView.setEmptyView(appgrid_empty_view);
		appDeskTopGridView.setVerticalSpacing(Utils.changeDipToPx(16));
		appDeskTopGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped grid item is an AppDataInfo, and its appid_ is passed to
				// Utils.openApp.
				AppDataInfo app = (AppDataInfo) parent.getAdapter().getItem(position);
				Utils.openApp(app.appid_, DeskTopPadActivity.this, false);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The event is consumed and super.onKeyDown is not called, so the platform's default
			// back action does not run; close() is the whole response.
			close();
			bReturn = true;
			break;
		}
		default:
			break;
		}
		return bReturn;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Either event can be null, and the fling is then reported as handled without any distance
		// checks.
		if (e1 == null || e2 == null) {
			return true;
		}
		// A swipe counts only when it travels more than hMinDistance horizontally and its
		// horizontal speed exceeds its vertical speed.
		if (e1.getX() - e2.getX() > hMinDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			/** 向左滑的动画处理 **/
		} else if (e2.getX() - e1.getX() > hMinDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)) {
			/** 向右滑的动画处理 **/
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	protected void onDestroy() {
		desktopInstance = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// appSize is set only by refreshDesktopGird and starts at 0, so the first resume with any
		// apps present rebuilds the grid.
		int nCurSize = mWidgetManager.size(1);
		if (nCurSize != appSize) {
			this.refreshDesktopGird();
		}
		GaeaMain.setContext(this);
		super.onResume();
	}

	public void setBackgroundBlack(boolean isShow) {
		// The view is looked up on each call rather than cached in a field.
		FrameLayout appView = (FrameLayout) this
				.findViewById(Utils.getResourcesIdentifier(
						this,
						"R.id.exmobi_background_layout"));
		if (isShow) {
			appView.setVisibility(View.VISIBLE);
		} else {
			appView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void refreshDesktopGird() {
		// The count is recorded before rebuilding, so the next onResume compares against this
		// moment.
		appSize = mWidgetManager.size(1);
		// The adapter is cleared before a fresh DeskTopGridAdapter is attached, so the grid
		// rebuilds from the current widget data.
		appDeskTopGridView.setAdapter(null);

		DeskTopGridAdapter widgetAdapter = new DeskTopGridAdapter(
				this, 1);
		appDeskTopGridView
				.setAdapter(widgetAdapter);
		if (appSize > 0) {
		}
	}

	void setDeskTopAppView() {

	}

	public void removeActivityView() {
		// The views are hidden here directly because setOnclick(-1) does nothing when no entry is
		// selected.
		GaeaMain.setContext(DeskTopPadActivity.this);
		activityLayout.removeAllViews();
		activityLayout.setVisibility(View.GONE);
		activityLayoutCover.setVisibility(View.GONE);
		coverLayout1.setVisibility(View.GONE);
		// Since the level is already 1 when setOnclick(-1) runs, that call does not run
		// closeAppDetial.
		currentWindowLevel = 1;
		setOnclick(-1);
	}

	public void showAppDetial(Intent intent) {
		// Uses the same Module1 id as the sidebar panels, and putExtra and addFlags modify the
		// caller's intent itself. The detail view is placed in its own frame and slides in with
		// amToLeft.
		currentWindowLevel = 3;
		Window w = getLocalActivityManager().startActivity("Module1", intent.putExtra(
				"activityType", "pad").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View pushListView = w.getDecorView();
		appDetialActivityLayout.removeAllViews();
		appDetialActivityLayout.setVisibility(View.VISIBLE);
		appDetialActivityLayout.addView(pushListView);
		appDetialActivityLayout.startAnimation(amToLeft);
	}

	public void closeAppDetial() {
		GaeaMain.setContext(DeskTopPadActivity.this);
		currentWindowLevel = 2;
		// The slide-out is started and the frame is hidden right away, and the level drops back to
		// 2 so the sidebar panel counts as open again.
		appDetialActivityLayout.startAnimation(amToRight);
		appDetialActivityLayout.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	void close() {
		// Demo mode is switched off and installed widgets are rescanned, after
		// Utils.SendShowCenterExitClient is called.
		GaeaMain.removeActivity(this);
		/** 取消Demo模式 **/
		if (Global.getGlobal().isDemo) {
			Utils.SendShowCenterExitClient();
			Global.getGlobal().isDemo = false;
			AppManager.getInstance().searchInstalledWidget();
		}
	}
}
