/*
 * Runs the launcher screen: a home page of entry buttons is shown first, and its enter button
 * swaps it for a sliding app page. That page can be pushed right to reveal an app-management page
 * or left to reveal a More menu. onCreate looks up the views and then wires buttons, touch
 * listeners and a GestureDetector. onFling, the two drawer buttons and the touch-up handlers all
 * move pageOneAppView the same way: they rewrite its AbsoluteLayout x and play one of two slide
 * animations. Three booleans (home shown, More open, management open) are the shared state that
 * each handler reads to decide whether a touch opens a page, closes one or reaches the app list.
 * setDeskTopAppView picks an empty notice, a paged grid or a plain list by app count, and onResume
 * reruns it when that count changes.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppListView;
import com.welmerex.gaea.client.common.DeskTopAppManageAdapter;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.common.DeskTopMoreListAdapter;
import com.welmerex.gaea.client.common.PageIndicatorView;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

/**
 * 应用首页
 */
public class DeskTopActivity extends Activity implements
		OnGestureListener {
	/**
	 * 退出应用
	 */
	private static int EXIT_APP = 1;
	/**
	 * 动画：从主页切换到widget增删页面
	 */
	private TranslateAnimation amToRight;
	/**
	 * 动画：从widget首页切换到主页
	 */
	private TranslateAnimation amToLeft;
	/**
	 * app页面全屏的宽的值
	 */
	private int screenAllWidth_;

	/**
	 * 当前主页是否打开
	 */
	private boolean isPageHomeViewOpen;
	/**
	 * 第三页（更多）是否展开
	 */
	private boolean isPageThreeMoreViewOpen;
	/**
	 * 第二页（应用管理）是否展开
	 */
	private boolean isPageTwoAppManageViewOpen;
	/**
	 * app首页
	 */
	private RelativeLayout pageOneAppView;
	/**
	 * 更多
	 */
	private RelativeLayout pageThreeMoreView;
	/**
	 * 应用管理页面
	 */
	private RelativeLayout pagetwoAppManage;
	/**
	 * 主页中应用管理Linear 引入
	 */
	private ListView deskTopLinearLayout;
	/**
	 * app首页
	 */
	private ListView pageoneAppListView;//widget列表或网格
	/**
	 * 应用管理listView
	 */
	private ListView pagetwoAppManageList;
	/**
	 * 更多列表view
	 */
	private ListView pageThreeMoreList;
	/**
	 * 主页view
	 */
	private RelativeLayout pageHomeView;

	/**
	 * 更多按钮
	 */
	private ImageView drawerToMoreHandler;
	/**
	 * 应用管理按钮
	 */
	private ImageView drawerToAppHandler;

	/**
	 * 主页中：进入应用按钮
	 */
	private LinearLayout enterHomeButton;
	/**
	 * app管理员设置按钮
	 */
	private LinearLayout enterSettingButton;

	/**
	 * Row on the home page that opens WifiDebugActivity; it is looked up in initDeskTopViewData
	 * and wired in setDesktopEnterWifiDebugListener.
	 */
	private LinearLayout enterWifiDebugButton;
	
	/**
	 * 主页中：关于应用按钮
	 */
	private LinearLayout enterAboutButton;
	/**
	 * 主页中：容器的 上下滚动view
	 */
	private LinearLayout deskTopVscrollLayout;
	/**
	 * 进入制作自己的app入口
	 */
	private LinearLayout enterDemoCenter;

	/**
	 * 提示View 图标 1
	 */
	private ImageView homeTipImg;
	/**
	 * Second empty-state hint image; setDeskTopAppView always shows or hides it together with
	 * homeTipImg.
	 */
	private ImageView homeTipImg1;
	/**
	 * 设置或未设置按钮点击
	 */
	private boolean isClickSetuped = true;
	/**
	 * appManager设置 RelativeLayout
	 */
	private RelativeLayout pageAppManagerSetuped;
	/**
	 * appManager未设置 RelativeLayout
	 */
	private RelativeLayout pageAppManagerUnSetuped;
	/**
	 * appManager设置 ImageView
	 */
	private ImageView appMImgSetuped;
	/**
	 * appManager未设置 ImageView
	 */
	private ImageView appMImgUnSetuped;
	/**
	 * appManager设置 TextView
	 */
	private TextView appMTextSetuped;
	/**
	 * appManager未设置 TextView
	 */
	private TextView appMTextUnSetuped;

	/**
	 * 应用管理页面LayoutParams
	 */
	private ViewGroup.LayoutParams pageTwoAppManageLayoutParams;
	/**
	 * 更多与应用首页
	 */
	private AbsoluteLayout.LayoutParams pageThreeMoreViewLayoutParams;
	/**
	 * 为空显示的view
	 */
	private TextView emp_appmark_emptyinfo;
	/**
	 * widget 为空显示的view
	 */
	private TextView emp_appmark_emptyinfo1;
	/**
	 * 为空显示标签
	 */
	private RelativeLayout emp_appmark_emptylinear;
	/**
	 * widget 为空显示标签
	 */
	private RelativeLayout emp_appmark_emptylinear1;
	/**
	 * app图标分页指针
	 */
	private PageIndicatorView mPageIndicatorView;

	/**
	 * 项目每一页图标的高度
	 */
	private int homeAppViewHeight = Utils.changeDipToPx(210);

	/**
	 * Lets the scroll-polling handler run one extra 50 ms tick after it first sees the scroll
	 * position stand still; each ACTION_DOWN on the grid container sets it back to true.
	 */
	private boolean firstSend = true;
	/**
	 * Scroll offset seen on the previous polling tick; mHandler_ compares the current getScrollY
	 * against it to tell whether scrolling has stopped.
	 */
	private int scrollYPre;
	/**
	 * Source of the app count and of the server widget refresh; it is taken from
	 * AppManager.getInstance at the end of initDeskTopViewData and is used by setDeskTopAppView,
	 * onResume and the open-management paths.
	 */
	private AppManager mWidgetManager;
	/**
	 * App count cached by the last setDeskTopAppView run; onResume compares a fresh count against
	 * it so the layout is rebuilt only when the number of apps has changed.
	 */
	private int appSize;

	/**
	 * 监听手势的类
	 */
	private GestureDetector onGesture;

	/**
	 * the minimal move x distance at which we declare a fling
	 */
	private int hMinDistance = Utils.changeDipToPx(20);

	/**
	 * 记录点击应用按钮之后更多页面是否是关闭的
	 */
	private boolean isPageThreeMoreViewOpenClickList = false;
	/**
	 * app首页 AbsoluteLayout.LayoutParams
	 */
	private AbsoluteLayout.LayoutParams pageOneViewLayoutParams;
	// 通过adapter 实现的垂直滚动listview
	DeskTopAppListView appListView = null;

	/**
	 * Grid adapter for counts of 1 to 5. It is created once and later only notified, so the
	 * ListView keeps the same adapter across refreshes.
	 */
	DeskTopGridAdapter hAppView = null;

	/**
	 * Polls the grid container's scroll offset every 50 ms while it moves and keeps the page
	 * indicator in step. With homeAppViewHeight at 420 px and scrollY at 900, integer division
	 * gives page 2. A tick that finds the offset unchanged reposts only while firstSend is true,
	 * so the loop ends on the second still reading after a touch.
	 */
	final Handler mHandler_ = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				int scrollY = deskTopVscrollLayout.getScrollY();
				    
				if (scrollYPre == scrollY) { // 停止滚动

					int page = scrollY / homeAppViewHeight;

					mPageIndicatorView.setCurrentPage(deskTopVscrollLayout, homeAppViewHeight ,page);

					if (firstSend) {
						  firstSend = false;
						mHandler_.sendEmptyMessageDelayed(100, 50);
					}
				} else {
					int page = scrollY / homeAppViewHeight;
					mPageIndicatorView.setCurrentPage(deskTopVscrollLayout, homeAppViewHeight ,page);

					scrollYPre = scrollY;
					mHandler_.sendEmptyMessageDelayed(100, 50);
				}
			}
		}
	};

	/**
	 * The call order matters: the views must be found before any listener is attached to them, and
	 * initAnimation needs screenAllWidth_, which getDisplayInfo fills in during
	 * initDeskTopViewData.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(DeskTopActivity.this);
		// 未取得设置信息时退出app
		if(Global.getOaSetInfo()==null){
				// Without the settings object the screen cannot run, so the activity is finished
				// and System.exit ends the process before any view is looked up.
				finish();
				System.exit(0);
		}
		
		ActivityUtil.prohibitScreenShot(this);
		ActivityUtil.setNoTitle(this);
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.exmobi_appdesktop"));
		
		// Points GaeaMain at this activity; showAlertDialog later builds its dialog from
		// GaeaMain.context_.
		GaeaMain.setContext(DeskTopActivity.this);
		onGesture = new GestureDetector(this);
		initDeskTopViewData();// 初始化参数以及控件
		setDeskTopAppViewListener();// 添加app滑动监听
		setDeskTopMoreView();// 获取更多listView 贴图 设置listView adapter 监听onItemClick
		setDeskTopAppManage();// app设置\未设置 贴图
		setDeskTopHomeListener();
		setDeskTopEnterSettingListener();
		setDesktopEnterWifiDebugListener();
		setDeskTopEnterAboutListener();
		setHomePageOntouchListener();
		// 移除欢迎页面
		if (WelcomActivity.welcomeActivityInstance != null) {
			GaeaMain
					.removeActivity(WelcomActivity.welcomeActivityInstance);
			WelcomActivity.welcomeActivityInstance = null;
		}
		GaeaMain.addActivity(DeskTopActivity.this);
		initAnimation();
	}

	/**
	 * Both slides run for 400 ms and are relative to the view's new position. Suppose the screen
	 * is 1080 px wide and changeDipToPx(48) gives 144. Then amToLeft starts 936 px to the right of
	 * the new x, and amToRight starts 936 px to its left. Pairing each with the matching x change
	 * makes the page appear to glide from where it was.
	 */
	private void initAnimation() {
		amToLeft = new TranslateAnimation(screenAllWidth_
				- Utils.changeDipToPx(48), 0, 0, 0);
		amToLeft.setDuration(400);
		
		amToRight = new TranslateAnimation(Utils.changeDipToPx(48)
				- screenAllWidth_, 0, 0, 0);
		amToRight.setDuration(400);
	}

	/**
	 * 初始化参数或控件
	 */
	private void initDeskTopViewData() {
		// screenAllWidth_ must be set before the width and offset arithmetic below and before
		// initAnimation.
		getDisplayInfo(DeskTopActivity.this);// 根据屏幕分辩率计算app首页宽值

		isPageThreeMoreViewOpen = false;// 默认更多页面没展开
		isPageTwoAppManageViewOpen = false;// 应用模块hrml没展开
		isPageHomeViewOpen = true;// 主页展开

		drawerToAppHandler = (ImageView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_desktop_taskbar_goback"));// 应用管理
		drawerToMoreHandler = (ImageView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_desktop_taskbar_gohome"));// 更多

		pageOneAppView = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pageone"));
		// The cast requires the app page to sit directly in an AbsoluteLayout; its x field is what
		// every open and close handler rewrites to slide the page.
		pageOneViewLayoutParams =
				(AbsoluteLayout.LayoutParams) pageOneAppView.getLayoutParams();

		pagetwoAppManage = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo"));
		pagetwoAppManageList = (ListView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_appmange_list"));// 应用管理

		// 设置 pagetwoAppManage 的宽
		pageTwoAppManageLayoutParams = pagetwoAppManage.getLayoutParams();
		// The management page is the screen width less a 48 dp strip, so with a 1080 px screen and
		// 144 px for 48 dp it is 936 px wide, matching how far the app page is pushed right.
		pageTwoAppManageLayoutParams.width = screenAllWidth_
				- Utils.changeDipToPx(48);
		pagetwoAppManage.setLayoutParams(pageTwoAppManageLayoutParams);
		pagetwoAppManage.requestLayout();

		pageThreeMoreView = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagethree"));

		// The More page starts 48 dp from the left edge and is the screen width less 48 dp wide.
		// With the app page at x = 48 dp minus the screen width, the two end up side by side with
		// the app page's 48 dp edge still visible.
		pageThreeMoreViewLayoutParams = (AbsoluteLayout.LayoutParams) pageThreeMoreView
				.getLayoutParams();
		// 设置 pageThreeMoreView 的基相对位置和宽
		pageThreeMoreViewLayoutParams.x = Utils.changeDipToPx(48);
		pageThreeMoreViewLayoutParams.width = screenAllWidth_
				- Utils.changeDipToPx(48);
		pageThreeMoreView.setLayoutParams(pageThreeMoreViewLayoutParams);
		pageThreeMoreView.requestLayout();

		pageThreeMoreList = (ListView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagethree_more_list"));// 更多

		pageoneAppListView = (ListView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pageone_appview_list"));

		pageHomeView = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagehome"));// 点击按钮调出的view
		enterHomeButton = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_enterhome"));// 进入应用
		enterSettingButton = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_setting"));// 设置
		enterWifiDebugButton = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_wifi_debug"));// wifi调试
		enterAboutButton = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_about"));// 关于应用

		enterDemoCenter = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_demo"));

		homeTipImg = (ImageView) findViewById(Utils.getResourcesIdentifier(
				DeskTopActivity.this, "R.id.exmobi_home_img_tip_left"));// 提示图标
																				// 左
		homeTipImg1 = (ImageView) findViewById(Utils.getResourcesIdentifier(
				DeskTopActivity.this, "R.id.exmobi_home_img_tip_right"));// 提示图标
																					// 右
		deskTopVscrollLayout = (LinearLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_desktop_grid_scrollview"));
		deskTopLinearLayout = (ListView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_desktop_grid_scrollview_linear"));
		mPageIndicatorView = (PageIndicatorView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pageView"));

		emp_appmark_emptylinear = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_appmark_emptylinear"));
		emp_appmark_emptylinear1 = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_appmark_emptylinear1"));// widget 为空显示的view


		// The demo row is wired here rather than in a set...Listener method; its listener field is
		// a final instance initializer, so it already exists when this runs.
		enterDemoCenter.setOnClickListener(showDemo);

		// The app page stays hidden until the home page's enter button shows it and fills it
		// through setDeskTopAppView.
		pageOneAppView.setVisibility(View.GONE);
			mWidgetManager = AppManager.getInstance();
	}

	/**
	 * Sets the global demo flag before opening DemoHomeActivity; the setting button's listener
	 * clears that flag again.
	 */
	final OnClickListener showDemo = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Global.getGlobal().isDemo = true;
			Intent intent = new Intent(DeskTopActivity.this, DemoHomeActivity.class);
			DeskTopActivity.this.startActivity(intent);
		}};
		
	/**
	 * 根据不同屏幕像素获取宽值信息
	 * 
	 * @param context
	 * 
	 */
	public void getDisplayInfo(Context context) {
		// Only the pixel width is kept; the height is not used by this class.
		DisplayMetrics displayMetric = context.getResources()
				.getDisplayMetrics();
		screenAllWidth_ = displayMetric.widthPixels;
	}

	/**
	 * 设置app首页内容
	 */
	private void setDeskTopAppView() {
		// The empty-state label is looked up on every call, because this method is first reached
		// from the enter button or from onResume, not from initDeskTopViewData.
		emp_appmark_emptyinfo1 = (TextView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_appmark_emptyinfo1"));
		// The count picks one of three layouts. Zero or fewer apps show the hint images and the
		// empty label. One to five apps use the paged grid with the indicator. More than five use
		// the plain vertical list.
		appSize = mWidgetManager.size(1);
		if (appSize <= 0) {
			homeTipImg.setVisibility(View.VISIBLE);
			homeTipImg1.setVisibility(View.VISIBLE);
			deskTopVscrollLayout.setVisibility(View.GONE);
			mPageIndicatorView.setVisibility(View.GONE);
			emp_appmark_emptylinear1.setVisibility(View.VISIBLE);
			emp_appmark_emptyinfo1.setTextColor(Color
					.parseColor("#cfcfcf"));
		} else if (appSize <= 5) {
			// Only counts of 2 and 3 change the page height, to 30 dp and 150 dp. Counts of 1, 4
			// and 5 keep whatever the field last held, which is 210 dp at first.
			if (appSize == 2) {
				homeAppViewHeight = Utils.changeDipToPx(30);
			}else if (appSize == 3) {
				homeAppViewHeight = Utils.changeDipToPx(150);
			}

			mPageIndicatorView.setVisibility(View.VISIBLE);

			// Recomputes the current page from the container's offset so the indicator is right
			// before any scrolling happens; for example, scrollY 0 gives page 0.
			int scrollY = deskTopVscrollLayout.getScrollY();
			int crePage = scrollY / homeAppViewHeight;

			// The grid path treats every app as one indicator page, so 4 apps give 4 pages.
			mPageIndicatorView.setTotalPage(appSize);
			mPageIndicatorView.setCurrentPage(deskTopVscrollLayout, homeAppViewHeight, crePage);

			pageoneAppListView.setVisibility(View.GONE);

			homeTipImg.setVisibility(View.GONE);
			homeTipImg1.setVisibility(View.GONE);

			emp_appmark_emptylinear1.setVisibility(View.GONE);
			emp_appmark_emptyinfo1.setTextColor(Color
					.parseColor("#cfcfcf"));

			if (hAppView == null) {
				hAppView = new DeskTopGridAdapter(
						DeskTopActivity.this, 1);
				deskTopLinearLayout.setAdapter(hAppView);
			} else {
				hAppView.notifyDataSetChanged();
			}

			deskTopVscrollLayout.setVisibility(View.VISIBLE);

			// The scroll listener is replaced on each call. It maps the first visible row to an
			// indicator page, except when the last row is in view. With 5 rows, first visible 3
			// and 2 visible, 3 + 2 equals 5, so the index becomes 4 and the indicator can reach
			// the final page.
			deskTopLinearLayout
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							deskTopLinearLayout.onSaveInstanceState();
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
							int index = firstVisibleItem;
							if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
								index = totalItemCount - 1;
							}
							mPageIndicatorView.setCurrentPage(index);
						}
					});

		}else {
			// Above five apps the grid, its indicator and the hints are hidden and the vertical
			// list is shown; like the grid adapter, its adapter is built once and only notified
			// afterwards.
			pageoneAppListView.setVisibility(View.VISIBLE);

			deskTopVscrollLayout.setVisibility(View.GONE);
			
			homeTipImg.setVisibility(View.GONE);
			homeTipImg1.setVisibility(View.GONE);
			mPageIndicatorView.setVisibility(View.GONE);
			emp_appmark_emptylinear1.setVisibility(View.GONE);

			if (appListView == null) {
				appListView = new DeskTopAppListView(DeskTopActivity.this, 1);

				pageoneAppListView.setAdapter(appListView);
			} else {
				appListView.notifyDataSetChanged();
			}

		}
		
	}

	private void setDeskTopAppViewListener() {
		// Touches on the grid container do three things. ACTION_DOWN starts the scroll-polling
		// loop. ACTION_UP closes whichever side page is open and, for the management page, reloads
		// the app view. ACTION_MOVE is swallowed while a side page is open. Everything else goes
		// to the gesture detector, whose onFling can open or close the side pages.
		deskTopVscrollLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					firstSend = true;
					mHandler_.sendEmptyMessage(100);

					break;
				case MotionEvent.ACTION_UP:
					if (isPageThreeMoreViewOpen) {
						pageOneAppView.startAnimation(amToRight);
						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						isPageThreeMoreViewOpen = false;
					} else if (isPageTwoAppManageViewOpen) {

						pageOneAppView.startAnimation(amToLeft);
						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						setDeskTopAppView();
						isPageTwoAppManageViewOpen = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (isPageThreeMoreViewOpen || isPageTwoAppManageViewOpen) { return true; }
					break;

				}
				return onGesture.onTouchEvent(event);

			}
		});
		
		

		pageoneAppListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The touch listener below closes the More page on ACTION_UP before the list
				// delivers the click, and it sets isPageThreeMoreViewOpenClickList. Checking that
				// flag here makes the tap that closed the page skip opening an app; the flag is
				// then cleared so the next tap works.
				if (isPageThreeMoreViewOpenClickList	|| isPageThreeMoreViewOpen|| isPageTwoAppManageViewOpen) {
					isPageThreeMoreViewOpenClickList = false;
					return;
				}
				// The item is read through the parent, since the grid shares this listener.
				AppDataInfo appdata = (AppDataInfo) parent.getItemAtPosition(position);

				Utils.openApp(appdata.appid_, DeskTopActivity.this, false);
			}
		});

		// One listener serves both the list rows and the grid cells. ACTION_DOWN clears the
		// skip-click flag, ACTION_UP closes an open side page, and ACTION_MOVE is blocked while
		// one is open. The rest go to the gesture detector.
		OnTouchListener appRowsTouch = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					isPageThreeMoreViewOpenClickList = false;

					break;
				case MotionEvent.ACTION_UP:
					if (isPageThreeMoreViewOpen) {
						pageOneAppView.startAnimation(amToRight);
						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						isPageThreeMoreViewOpen = false;
						// Marks this tap as spent on closing the More page; the item-click handler
						// checks this flag and drops the tap.
						isPageThreeMoreViewOpenClickList = true;
					} else if (isPageTwoAppManageViewOpen) {

						pageOneAppView.startAnimation(amToLeft);
						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						setDeskTopAppView();
						isPageTwoAppManageViewOpen = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:

					if (isPageThreeMoreViewOpen || isPageTwoAppManageViewOpen) { return true; }
					break;

				}
				return onGesture.onTouchEvent(event);
			}
		};
		pageoneAppListView.setOnTouchListener(appRowsTouch);
		// the grid's cells take taps and swipes as the list's rows do
		deskTopLinearLayout.setOnTouchListener(appRowsTouch);
		// Reuses the list's click listener, which must already be set above, so grid taps get the
		// same guard and item lookup.
		deskTopLinearLayout.setOnItemClickListener(pageoneAppListView.getOnItemClickListener());
	}

	/**
	 * The More menu acts by row position alone, so the switch must stay in step with the row order
	 * of DeskTopMoreListAdapter.
	 */
	private void setDeskTopMoreView() {
		DeskTopMoreListAdapter listView = new DeskTopMoreListAdapter(
				DeskTopActivity.this);

		pageThreeMoreList.setAdapter(listView);
		pageThreeMoreList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:// Click On the Application Manage

					Utils.gotoDownloadManager(
							DeskTopActivity.this, false);

					break;
				case 1:
					Utils.gotoPushManager(DeskTopActivity.this);
					break;
				case 2:

					// A negative request code makes startActivityForResult behave like
					// startActivity, so onActivityResult is never called for these screens.
					Intent settingIntent = new Intent(DeskTopActivity.this,
							SettingActivity.class);
					DeskTopActivity.this.startActivityForResult(
							settingIntent, -1);
					break;
				case 3:// Click On the Register
					Intent register = new Intent( DeskTopActivity.this, RegisterActivity.class );
					DeskTopActivity.this.startActivityForResult( register, -1);

					break;
				case 4:// Click On the About
					Intent aboutIntent = new Intent(DeskTopActivity.this,
							AboutActivity.class);
					DeskTopActivity.this.startActivityForResult(aboutIntent, -1);
					break;
				case 5:// Click On the Return To WorkSpace

					// Position 5 brings the home page back over the others and marks it open, so
					// the back key goes straight to its double-press exit logic.
					pageHomeView.setVisibility(View.VISIBLE);
					pageHomeView.bringToFront();

					pageHomeView
							.setAnimation(AnimationUtils.loadAnimation(
									DeskTopActivity.this,
									Utils.getResourcesIdentifier(
											DeskTopActivity.this,
											"R.anim.exmobi_slide_right_in")));

					isPageHomeViewOpen = true;
					break;
				case 6:// Click On the Exit
					// EXIT_APP holds 1, the only nextAction value for which showAlertDialog's OK
					// handler sends the exit script.
					showAlertDialog(UIbase.AlertType.ALERT_ASK, ResMng
							.getResString("exmobi_desktop_exit",DeskTopActivity.this),
							ResMng.getResString("exmobi_res_msg_ask",DeskTopActivity.this),
							EXIT_APP, "", DeskTopActivity.this);
					break;
				}

			}
		});// onItemClick
	}

	/**
	 * 获取应用管理的设置和未设置内容， 设置按钮和为设置的按钮点击时间 和 listView adapter 监听onItemClick
	 * 未设置后可以点击
	 */
	private void setDeskTopAppManage() {
		pageAppManagerSetuped = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_pagetwo_rel1"));
		pageAppManagerUnSetuped = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_pagetwo_rel2"));

		appMImgSetuped = (ImageView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_pagetwo_img1"));
		appMImgUnSetuped = (ImageView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_pagetwo_img2"));

		appMTextSetuped = (TextView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_text1"));
		appMTextUnSetuped = (TextView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_pagetwo_text2"));

		// English text gets a fixed size of 18 for both tab labels; other languages keep the size
		// set in the layout.
		if (Global.getGlobal().getLanguage(DeskTopActivity.this).equals("en-us")) {
			appMTextSetuped.setTextSize(18);
			appMTextUnSetuped.setTextSize(18);
		}

		emp_appmark_emptyinfo = (TextView) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_appmark_emptyinfo"));

		// The set tab only acts when it is not already selected, so repeated taps on it do not
		// rebuild the list. It recolours both tabs, swaps the marker images, rebuilds the adapter
		// in mode 1 and points the empty view at tip 1.
		pageAppManagerSetuped.setOnClickListener(new OnClickListener() {// 已经设置按钮

					@Override
					public void onClick(View v) {

						if (!isClickSetuped) {
							isClickSetuped = true;
							pageAppManagerSetuped
									.setBackgroundColor(Color
											.parseColor("#ed6c00"));
							pageAppManagerUnSetuped
									.setBackgroundColor(Color
											.parseColor("#e5e5e5"));
							appMTextSetuped.setTextColor(Color
									.parseColor("#f7f7f7"));
							appMTextUnSetuped.setTextColor(Color
									.parseColor("#808080"));

							appMImgSetuped.setVisibility(View.VISIBLE);
							appMImgUnSetuped.setVisibility(View.GONE);

							// The adapter is cleared before a new one is set, so the list drops
							// its old rows before the new adapter fills it.
							pagetwoAppManageList.setAdapter(null);

							DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(
									DeskTopActivity.this, 1);
							pagetwoAppManageList.setAdapter(listView);

							pagetwoAppManageList
									.setEmptyView(emp_appmark_emptylinear);

							emp_appmark_emptyinfo
									.setTextColor(Color
											.parseColor("#cfcfcf"));
							emp_appmark_emptyinfo
									.setText(Utils
											.getResourcesIdentifier(
													DeskTopActivity.this,
													"R.string.exmobi_desktop_tip_1"));
						}
					}
				});

		// Unlike the set tab, the unset tab rebuilds every time, using adapter mode 4 and the
		// empty-view text tip 2.
		pageAppManagerUnSetuped.setOnClickListener(new OnClickListener() {//未设置按钮

					@Override
					public void onClick(View v) {

						isClickSetuped = false;

						pageAppManagerSetuped
								.setBackgroundColor(Color
										.parseColor("#e5e5e5"));
						pageAppManagerUnSetuped
								.setBackgroundColor(Color
										.parseColor("#ed6c00"));
						appMTextSetuped.setTextColor(Color
								.parseColor("#808080"));
						appMTextUnSetuped.setTextColor(Color
								.parseColor("#f7f7f7"));

						appMImgSetuped.setVisibility(View.GONE);
						appMImgUnSetuped.setVisibility(View.VISIBLE);

						pagetwoAppManageList.setAdapter(null);

						DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(
								DeskTopActivity.this, 4);
						pagetwoAppManageList.setAdapter(listView);

						pagetwoAppManageList
								.setEmptyView(emp_appmark_emptylinear);

						emp_appmark_emptyinfo
								.setTextColor(Color.parseColor("#cfcfcf"));
						emp_appmark_emptyinfo.setText(Utils
								.getResourcesIdentifier(
										DeskTopActivity.this,
										"R.string.exmobi_desktop_tip_2"));

					}
				});
		// 设置 item 点击事件
		pagetwoAppManageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});

		// Both tabs share one empty view; these lines give it the set tab's default text before
		// any tab is tapped.
		pagetwoAppManageList.setEmptyView(emp_appmark_emptylinear);
		emp_appmark_emptyinfo.setTextColor(Color.parseColor("#cfcfcf"));
		emp_appmark_emptyinfo.setText(Utils.getResourcesIdentifier(
				DeskTopActivity.this, "R.string.exmobi_desktop_tip_1"));
	}

	/**
	 * 设置主页 点击进入应用点击按钮事件
	 */
	private void setDeskTopHomeListener() {
		// Leaving the home page clears isPageHomeViewOpen, which the back key uses to decide
		// whether to return here. It also shows the app page and fills it for the current app
		// count.
		enterHomeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isPageHomeViewOpen = false;

				pageHomeView.setVisibility(View.GONE);
				pageOneAppView.setVisibility(View.VISIBLE);

				pageHomeView.setAnimation(AnimationUtils.loadAnimation(
						DeskTopActivity.this,
						Utils.getResourcesIdentifier(DeskTopActivity.this,
								"R.anim.exmobi_slide_left_out")));
				setDeskTopAppView();
			}
		});
	}

	/**
	 * 创建自定义的alertdialog
	 * 
	 * @param type
	 *            具体请参照AlertType 的值
	 * @param msg
	 *            对话框的信息内容
	 * @param title
	 *            对话框的标题
	 * @param nextAction
	 *            当点击了确定之后的动作
	 * @param appid
	 *            所在的appid
	 * @param context
	 *            用于发送json事件
	 */
	public void showAlertDialog(final UIbase.AlertType type, String msg,
			String title, final int nextAction, final String appid,
			final Context context) {

		// The dialog is built from GaeaMain.context_, not from the context argument; context is
		// only passed on with the exit event.
		AlertCustomDialog dialog = new AlertCustomDialog(GaeaMain.context_,
				type, msg, title, appid);
		dialog.show();

		dialog.setOkClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only nextAction 1 does anything: it sends an ExecuteScriptEvent carrying the
				// exit script through EventManager with type 2. Any other value just lets the
				// dialog close.
				switch (nextAction) {
				case 1: {

					ExecuteScriptEvent et = new ExecuteScriptEvent();
					et.script_ = "script:exit_";
					// 执行脚本事件
					EventManager.getInstance().sendEvent(
							(short) 2, et, context);
					break;
				}
				default:
					break;
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 处理返回键

			// Back first returns to the home page from any other page. Only once home is showing
			// does it count towards exit.
			if (!isPageHomeViewOpen) {
				pageHomeView.setVisibility(View.VISIBLE);
				pageHomeView.bringToFront();

				pageHomeView
						.setAnimation(AnimationUtils.loadAnimation(
								DeskTopActivity.this,
								Utils.getResourcesIdentifier(
										DeskTopActivity.this,
										"R.anim.exmobi_slide_right_in")));

				isPageHomeViewOpen = true;
			} else {
				// Exiting needs two presses within 3 seconds. With exitTime 0, a press at 10000 ms
				// is more than 3000 after it, so it shows the toast and stores 10000; a second
				// press at 11500 is 1500 later and sends the exit script.
				if ((System.currentTimeMillis() - exitTime) > 3000) {
					Toast
							.makeText(
									getApplicationContext(),
									Utils
											.getResourcesIdentifier(DeskTopActivity.this,
													"R.string.exmobi_desktop_press_exit"),
									Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {

					ExecuteScriptEvent et = new ExecuteScriptEvent();
					et.script_ = "script:exit_";
					// 执行脚本事件
					EventManager.getInstance().sendEvent(
							(short) 2, et,
							DeskTopActivity.this);
				}
			}
			// Back is always consumed here, so the activity is never finished by the default back
			// handling.
			return true;
		}
		return false;
	}

	// 标记退出时候时间是否超过3秒
	private long exitTime = 0;

	/**
	 * 设置主页 设置入口点击按钮事件
	 */
	private void setDeskTopEnterSettingListener() {
		enterSettingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering settings from the home page clears the demo flag that the demo row
				// sets.
				if (Global.getGlobal().isDemo){
					Global.getGlobal().isDemo = false;
				}
				Intent settingIntent = new Intent(DeskTopActivity.this,
						SettingActivity.class);
				DeskTopActivity.this
						.startActivityForResult(settingIntent, -1);
			}
		});
	}
	
	private void setDesktopEnterWifiDebugListener() {
		enterWifiDebugButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent wifiIntent = new Intent(DeskTopActivity.this, WifiDebugActivity.class);
				DeskTopActivity.this.startActivityForResult(wifiIntent, -1);
			}
		});
	}

	/**
	 * 设置主页 关于应用点击按钮事件
	 */
	private void setDeskTopEnterAboutListener() {
		enterAboutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent aboutIntent = new Intent(DeskTopActivity.this,
						AboutActivity.class);
				
				DeskTopActivity.this.startActivityForResult(aboutIntent, -1);

				// Passing 0 and 0 turns off the window transition, so the about screen appears
				// without animation.
				overridePendingTransition(0, 0);
			}
		});
	}

	/**
	 * 设置主页 上下两个按钮点击事件
	 */
	private void setHomePageOntouchListener() {
		// Opening the management page resets its tabs to look like the set tab is selected. It
		// then pushes the app page right by the screen width less 48 dp and hides the More page.
		// Finally it refreshes the server widgets and rebuilds the list in mode 1 before calling
		// SrvManager. Closing slides the app page back to x = 0 and reloads the app view.
		drawerToAppHandler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (isPageTwoAppManageViewOpen) {

					pageOneAppView.startAnimation(amToLeft);
					pageOneViewLayoutParams.x = 0;
					pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

					setDeskTopAppView();
					isPageTwoAppManageViewOpen = false;

				} else {
					pageAppManagerSetuped
							.setBackgroundColor(Color
									.parseColor("#ed6c00"));
					pageAppManagerUnSetuped
							.setBackgroundColor(Color
									.parseColor("#e5e5e5"));
					appMTextSetuped
							.setTextColor(Color.parseColor("#f7f7f7"));
					appMTextUnSetuped.setTextColor(Color
							.parseColor("#808080"));

					appMImgSetuped.setVisibility(View.VISIBLE);
					appMImgUnSetuped.setVisibility(View.GONE);

					pageOneAppView.startAnimation(amToRight);
					pageOneViewLayoutParams.x = screenAllWidth_
							- Utils.changeDipToPx(48);
					pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

					pageThreeMoreView.setVisibility(View.GONE);
					pagetwoAppManage.setVisibility(View.VISIBLE);
					
					isPageTwoAppManageViewOpen = true;
					mWidgetManager.initServerWidget();
					pagetwoAppManageList.setAdapter(null);
					DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(
							DeskTopActivity.this, 1);
					pagetwoAppManageList.setAdapter(listView);

					SrvManager.processSrvMngList(null,
							DeskTopActivity.this);
					
				}
			}
		});

		// Opening More moves the app page to x = 48 dp minus the screen width, which is −936 px on
		// a 1080 px screen with 144 px for 48 dp. amToLeft starts 936 px right of that, so the
		// page appears to leave from x = 0.
		drawerToMoreHandler.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (isPageThreeMoreViewOpen) {

					pageOneViewLayoutParams.x = 0;
					pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

					pageOneAppView.startAnimation(amToRight);

					isPageThreeMoreViewOpen = false;

				} else {

					pageOneViewLayoutParams.x = Utils.changeDipToPx(48)
							- screenAllWidth_;
					pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

					pageThreeMoreView.setVisibility(View.VISIBLE);

					pageOneAppView.startAnimation(amToLeft);

					isPageThreeMoreViewOpen = true;
				}
			}
		});

		// The gesture detector sees each event first, and a handled fling ends processing. On
		// ACTION_UP an open side page is closed. Returning true for every event keeps the rest of
		// the gesture, including the up event, coming to this listener.
		pageOneAppView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (onGesture.onTouchEvent(event)) { return true; }

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_UP:
					if (isPageThreeMoreViewOpen) {
						pageOneAppView.startAnimation(amToRight);
						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						isPageThreeMoreViewOpen = false;
					} else if (isPageTwoAppManageViewOpen) {

						pageOneViewLayoutParams.x = 0;
						pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

						setDeskTopAppView();

						pageOneAppView.startAnimation(amToLeft);

						isPageTwoAppManageViewOpen = false;
					}
					break;
				}
				return true;
			}
		});

		// Returning true consumes every touch on the home page, so none of them are passed on to
		// its parent views.
		pageHomeView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * With only an OnGestureListener attached, this false result is what onGesture.onTouchEvent
	 * returns for ACTION_DOWN; the grid and list listeners return that value as they stand.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 左右滑动切换更多页面和应用管理页面
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling without both events is reported as handled, so no page changes and no further
		// handling follows.
		if (e1 == null || e2 == null) { return true; }

		// A left swipe must move more than hMinDistance to the left, have more horizontal than
		// vertical speed, and not also move more than hMinDistance upward. If hMinDistance is 40
		// px and x goes from 500 to 300, the 200 px move counts. It closes the management page if
		// open, otherwise opens More; with More already open it returns false.
		if (e1.getX() - e2.getX() > hMinDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)
				&& !(e1.getY() - e2.getY() > hMinDistance)) {
			if (isPageTwoAppManageViewOpen) {
				pageOneAppView.startAnimation(amToLeft);
				pageOneViewLayoutParams.x = 0;
				pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

				isPageTwoAppManageViewOpen = false;
			} else if (!isPageThreeMoreViewOpen) {

				pageOneAppView.startAnimation(amToLeft);
				pageOneViewLayoutParams.x = Utils.changeDipToPx(48)
						- screenAllWidth_;
				pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

				pageThreeMoreView.setVisibility(View.VISIBLE);

				isPageThreeMoreViewOpen = true;
			} else {
				return false;
			}
		} else if (e2.getX() - e1.getX() > hMinDistance
				&& Math.abs(velocityX) > Math.abs(velocityY)
				&& !(e2.getY() - e1.getY() > hMinDistance)) {
			if (isPageThreeMoreViewOpen) {
				pageOneAppView.startAnimation(amToRight);
				pageOneViewLayoutParams.x = 0;
				pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

				isPageThreeMoreViewOpen = false;
			} else if (!isPageTwoAppManageViewOpen) {

				pageOneAppView.startAnimation(amToRight);
				pageOneViewLayoutParams.x = screenAllWidth_
						- Utils.changeDipToPx(48);
				pageOneAppView.setLayoutParams(pageOneViewLayoutParams);

				pageThreeMoreView.setVisibility(View.GONE);
				pagetwoAppManage.setVisibility(View.VISIBLE);
				isPageTwoAppManageViewOpen = true;
				mWidgetManager.initServerWidget();
				pagetwoAppManageList.setAdapter(null);
				DeskTopAppManageAdapter listView = new DeskTopAppManageAdapter(
						DeskTopActivity.this, 1);
				pagetwoAppManageList.setAdapter(listView);
				SrvManager.processSrvMngList(null,
						DeskTopActivity.this);
			} else {
				return false;
			}
		} else {
			// Flings that are mostly vertical or shorter than hMinDistance are left unhandled, so
			// the lists can still scroll.
			return false;
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {

		// Another screen may have added or removed apps. Suppose setDeskTopAppView last cached 3
		// and 6 are found now: the refresh switches from grid to list. An equal count skips the
		// rebuild.
		int size = mWidgetManager.size(1);
		if (size != appSize) {
			refreshDesktopGird();
		}

		// Restores GaeaMain's context to this activity, which showAlertDialog then uses to build
		// its dialog.
		GaeaMain.setContext(DeskTopActivity.this);
		super.onResume();
	}

	/**
	 * 设置背景显示或隐藏
	 * 
	 * @param show
	 */
	public void setBackgroundBlack(boolean show) {
		// The background frame is looked up on every call rather than cached in a field.
		FrameLayout background = (FrameLayout) findViewById(Utils
				.getResourcesIdentifier(DeskTopActivity.this,
						"R.id.exmobi_background_layout"));

		if (show == true) {
			background.setVisibility(View.VISIBLE);
		} else {
			background.setVisibility(View.GONE);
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

	/**
	 * 刷新app首页图标
	 */
	public void refreshDesktopGird() {
		// Public entry point for other code to redo the app-page layout for the current app count.
		setDeskTopAppView();
	}

}
