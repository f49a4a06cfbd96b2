/*
 * Shows and edits the client's connection, cache, push, proxy and page-transition settings on one
 * screen, in a phone or a pad layout. onCreate first copies the shared OaSetInfo from Global into
 * this activity's fields with loadSetting. Each init method then finds its views, draws them from
 * those fields and installs listeners that change only the fields. Nothing reaches OaSetInfo until
 * exitSetting(true), called from a save control, runs saveSetting, which reads the text inputs,
 * compares the network values and asks Global to persist them. The cache-clear dialog and the
 * wireless-settings shortcut act at once instead.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.html.activity.SwitchAdapter.ViewHolder;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class SettingActivity extends Activity {
	public final static String tag = "SettingActivity";

	/**
	 * saveSetting passes each constant to Utils.parseToInt as the second argument when it converts
	 * the matching port text: 80 for the proxy port, 8443 for the secure port and 8001 for the
	 * normal port.
	 */
	public final static int INVALIDPROXYPORT = 80;
	public final static int INVALIDSSLPORT = 8443;
	public final static int INVALIDNORMALPORT = 8001;
	
	/**
	 * Text forms of the network settings. loadSetting fills them from OaSetInfo, and saveSetting
	 * refills them from the inputs before writing back. A port field stays empty when its stored
	 * value is zero or less.
	 */
	public String ipDomain = "";
	public String nomalPort = "";
	public String securePort = "";
	public boolean isUseSecure = false ;
	
	/**
	 * Holds the chosen cache label text exactly as it appears in CacheDays, not a number.
	 * initCacheThreshold compares against it, and saveSetting stores it as saveCacheDays_.
	 */
	public String cacheThreshold = "";
	/**
	 * Built once, when the class is initialized, from GaeaMain.getContext(). A context must
	 * therefore already be set there before SettingActivity is first used, because the setContext
	 * call in onCreate runs too late for this array. Index 3 is the entry that the cache dialog
	 * and initCacheThreshold treat specially.
	 */
	public final static CharSequence[] CacheDays = { 
			GaeaMain.getContext().getResources().getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_day_3")), 
			GaeaMain.getContext().getResources().getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_day_7")), 
			GaeaMain.getContext().getResources().getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_day_30")), 
			GaeaMain.getContext().getResources().getString(Utils.getResourcesIdentifier(GaeaMain.getContext(),"R.string.exmobi_cache_threshold_day_never")) };
	
	/**
	 * loadSetting overwrites these defaults in onCreate. The click listeners flip them, and only
	 * saveSetting copies them out.
	 */
	public boolean isUsePush = false ;
	public boolean isUsePushNightMode = false;
	public boolean isUseOpenSwitch = true;
	public boolean isUseCloseSwitch = true;
	public PushNotiManner pushNoti = PushNotiManner.Ring;
	
	public boolean isUseProxy = false;
	public String proxyUrlValue = "" ;	
	public String proxyPortValue = "";
    
	protected ImageView taskbarBack = null;
	private ImageView taskbarSave = null;
	private TextView taskbartext = null;
	
	protected EditText ipDomainEdit = null;
	protected EditText portEdit = null;
	protected EditText securePortEdit = null;
	private ImageView advanceSetting = null;
	/**
	 * Tracks only the arrow image and details visibility toggled by clicks on advanceSwitchView.
	 * It starts collapsed and is never saved.
	 */
	private boolean isAdvanceExpanded = false;
	private RelativeLayout advanceSetView = null;
	private RelativeLayout advanceSwitchView = null;
	private ImageView dataSecure = null;
	
	private TextView cacheThresholdText = null;
	private Button cacheThresholdButton = null;
	private RelativeLayout cacheThresholdView = null;
	
	private RelativeLayout pushManner = null;
	private ImageView pushInfo = null;
	private ImageView pushNightMode = null;
	
	private ImageView pushMute = null;
	private ImageView pushRing = null;
	private ImageView pushVibrate = null;
	private ImageView pushRingAndVibrate = null;
	
	
	private ImageView proxySwitch = null;
	private RelativeLayout proxyDetals = null;
	/**
	 * Filled by initEditText and initPorxy and read in saveSetting. initPorxy writes into these,
	 * so initEditText must have looked them up first.
	 */
	protected EditText proxyUrlInput = null;
	protected EditText proxyPortInput = null;
	
	private RelativeLayout netSetting = null;
	
	/**
	 * Image width shared by both switch grids. Each grid setup overwrites it with its own
	 * adapter's image width before computing spacing, so the close grid, which is set up last,
	 * leaves its value here.
	 */
	private int cWidth = 32;
	
	private GridView mGridView;
	private HorizontalScrollView mScrollView;
	
	private GridView mCloseGridView;
	private HorizontalScrollView mCloseScrollView;
	
	private SwitchAdapter mOpenAdapter;
	private SwitchAdapter mCloseAdapter;
	
	private RelativeLayout openPageManner = null;
	private RelativeLayout closePageManner = null;
	private ImageView openPageInfo = null;
	private ImageView closePageInfo = null;
	
	/**
	 * loadSetting replaces these with the OaSetInfo values, which may be null. The null checks in
	 * setSwitchValue and setCloseSwitchValue then skip preselection. saveSetting writes whatever
	 * the grids or toggles last set.
	 */
	public OpenSwitchManner openSwitch = OpenSwitchManner.slideleft;
	public CloseSwitchManner closeSwitch = CloseSwitchManner.slideright;
	
	/**
	 * True only when the intent carries activityType "pad" and dosetting is false. It selects the
	 * pad layout, the fixed-width grid spacing, the extra save button, and the way exitSetting
	 * closes the screen.
	 */
	boolean padActvity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		GaeaMain.setContext(this);
		ActivityUtil.setNoTitle(this);
		ActivityUtil.prohibitScreenShot(this);
		
		
		// A missing activityType extra leaves type null and keeps the phone layout. dosetting
		// defaults to false when absent.
		String type = getIntent().getStringExtra("activityType");
		boolean dosetting = getIntent().getBooleanExtra("dosetting", false);
		if(type!=null && type.equals("pad") && !dosetting){
			padActvity = true;
		}
		
		if(padActvity){
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_desktop_setting_pad"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_desktop_setting"));
		}
		// loadSetting must run before every init method, because each one draws its views from the
		// fields that loadSetting fills.
		loadSetting();
		
		initTaskBar();
		// initEditText must come before initPorxy, which writes into the proxy inputs that
		// initEditText looks up. In the reverse order those fields would still be null.
		initEditText();
		initDataSecure();
		initAdvanceSetting();
		
		initCacheThreshold();
		
		initPush();
		
		initPorxy();
		initNetSetting();
		
		// Slide-left entry animation. exitSetting plays the slide-right pair when it finishes in
		// phone mode.
		overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"),
				Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out"));
		
		
		// Each grid needs its views found, then its adapter and sizing set, then its click
		// listener attached, in that order, because each step uses the view or adapter set by the
		// step before. The on/off switch for that transition group is set up last.
		findView();
		setSwitchValue();
		setListener();
		initOpenPageSwitch();
		
		findCloseView();
		setCloseSwitchValue();
		setCloseListener();
		initClosePageSwitch();
	}

	@Override
	public void onResume(){
		// Resets the shared context to this activity on return, for example from the wireless
		// settings screen, so code reading GaeaMain.getContext() gets this activity again.
		GaeaMain.setContext(this);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 按键处理
	 * @param keyCode 按键类型
	 * @param event	按键事件
	 * @return 如果已处理返回true；否则返回false
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without saving, the same as the taskbar back icon. Every other key returns
		// false without calling the superclass method.
		boolean handled = false;
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// 返回键,退出
			exitSetting(false);
			handled = true;
			break;
		default:
			break;
		}
		
		return handled;
	}
	
	
	protected void findCloseView(){
		mCloseGridView = (GridView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_closeswitch_mGridView"));
		mCloseScrollView = (HorizontalScrollView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_closeswitch_mScrollView"));
		mCloseScrollView.setHorizontalScrollBarEnabled(false);
	}
	
	protected void setCloseSwitchValue(){
		// The second constructor argument false gives the close-transition adapter. setSwitchValue
		// passes true for the open one.
		mCloseAdapter = new SwitchAdapter(this, false);
		mCloseGridView.setAdapter(mCloseAdapter);
		
		// Preselects the grid item whose position equals the stored manner's nativeInt. For
		// example, slideright selects position 0.
		if(closeSwitch != null){
			setClosePageManner(closeSwitch);
		}
		
		
		cWidth = mCloseAdapter.getImageWidth();
		// Splits the width left after an 84 dip margin and four images into four gaps, using
		// integer division. Example at density 2 on a 720 px screen with 96 px images: (720 - 168
		// - 384) / 4 = 42 px. The result goes negative if four images plus the margin exceed the
		// width.
		int hSpacing = (Global.getGlobal().getScreenWidth() - Utils.changeDipToPx(84)
				- cWidth * 4) / 4;
		
		// pad 布局按固定面板宽度计算间距
		if(padActvity){
			// The pad layout uses a fixed 312 dip panel instead of the screen width. At density 2
			// with 96 px images: (624 - 168 - 384) / 4 = 18 px.
			hSpacing = (Utils.changeDipToPx(312) - Utils.changeDipToPx(84)
					- cWidth * 4) / 4;
		}
		
        // Sizes the grid to hold every item in one row, each item taking one image plus one gap,
        // so the HorizontalScrollView can scroll past the fourth item. With 96 px images, 42 px
        // gaps and 6 items, the width is 828 px and the height is 96 px plus 10 dip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((cWidth + hSpacing)*mCloseAdapter.getCount(), cWidth + Utils.changeDipToPx(10));
        mCloseGridView.setPadding(Utils.changeDipToPx(5), 0, Utils.changeDipToPx(5), 0);
        mCloseGridView.setLayoutParams(params);
        mCloseGridView.setColumnWidth(cWidth);
        mCloseGridView.setHorizontalSpacing(hSpacing);
        mCloseGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per item with no stretching keeps all items in a single row at a fixed width.
        mCloseGridView.setNumColumns(mCloseAdapter.getCount());
        
        // A transparent selector leaves the highlight entirely to the item backgrounds set in the
        // click listener.
        mCloseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	protected void setCloseListener(){
		mCloseGridView.setOnItemClickListener(new OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id)
	        {
	            // Maps the clicked position to a manner through Utils. It reaches OaSetInfo only
	            // when saveSetting copies closeSwitch out.
	            closeSwitch =  Utils.getClosePageSwitchType(position);
	            
	            ViewHolder holder ;
	            // Walks the laid-out children, giving the clicked one its pressed image and
	            // resetting the rest, so one item appears selected. The loop compares the child
	            // index with the adapter position and casts every child's tag to
	            // SwitchAdapter.ViewHolder. The adapter must therefore tag each item view, and the
	            // single row must start at position 0.
	            for(int i = 0 ; i < parent.getChildCount(); i++){
	            	View item = parent.getChildAt(i);
	            	holder = (ViewHolder)item.getTag();
	            	if(i == position){
	            		holder.isClick = true;
	            		holder.mImg.setBackgroundResource(holder.imgClickDrawableId);
	            	}else {
	            		holder.isClick = false;
	            		holder.mImg.setBackgroundResource(holder.imgDrawableId);
					}
	            }
	           
	        }
	    });
	}
	
	protected void initClosePageSwitch() {
		closePageManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_switch_closepage"));
		closePageInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_closeswitch_image"));

		int imageRes;
		// Panel visibility and the switch image follow the stored flag at start. The listener
		// below repeats the same two branches after each flip.
		if(isUseCloseSwitch){
			closePageManner.setVisibility(View.VISIBLE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on");
			closePageInfo.setImageResource(imageRes);
		}else {
			closePageManner.setVisibility(View.GONE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off");
			closePageInfo.setImageResource(imageRes);
		}
		closePageInfo.setScaleType(ScaleType.FIT_CENTER);
		
		
		closePageInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				isUseCloseSwitch = !isUseCloseSwitch;
				
				int imageRes;
				if(isUseCloseSwitch){
					closePageManner.setVisibility(View.VISIBLE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on");
					closePageInfo.setImageResource(imageRes);
				}else {
					closePageManner.setVisibility(View.GONE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off");
					closePageInfo.setImageResource(imageRes);
					// Turning close transitions off also resets the manner to slideright,
					// nativeInt 0, and saveSetting writes that value.
					closeSwitch = CloseSwitchManner.slideright;
				}
				closePageInfo.setScaleType(ScaleType.FIT_CENTER);

			}
		});
	}
	
	
	protected void findView(){
		mGridView = (GridView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_switch_mGridView"));
		mScrollView = (HorizontalScrollView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_switch_mScrollView"));
		mScrollView.setHorizontalScrollBarEnabled(false);
	}
	
	protected void setSwitchValue(){
		// The argument true selects the open-transition items.
		mOpenAdapter = new SwitchAdapter(this, true);
		mGridView.setAdapter(mOpenAdapter);
		
		if(openSwitch != null){
			setOpenPageManner(openSwitch);
		}
		
		
		cWidth = mOpenAdapter.getImageWidth();
		// Same gap formula as the close grid, using this adapter's image width.
		int hSpacing = (Global.getGlobal().getScreenWidth() - Utils.changeDipToPx(84)
				- cWidth * 4) / 4;
		
		if(padActvity){
			hSpacing = (Utils.changeDipToPx(312) - Utils.changeDipToPx(84)
					- cWidth * 4) / 4;
		}
		
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((cWidth + hSpacing)*mOpenAdapter.getCount(), cWidth + Utils.changeDipToPx(10));
        mGridView.setPadding(Utils.changeDipToPx(5), 0, Utils.changeDipToPx(5), 0);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(cWidth);
        mGridView.setHorizontalSpacing(hSpacing);
        mGridView.setStretchMode(GridView.NO_STRETCH);
        mGridView.setNumColumns(mOpenAdapter.getCount());
        
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private void setClosePageManner(CloseSwitchManner clsWhich){
		// The manner's nativeInt is used directly as the adapter position to select.
		mCloseAdapter.setSelectPosition(clsWhich.nativeInt);
		
	}
	
	private void setOpenPageManner(OpenSwitchManner openWhich){
		// The open manner's nativeInt is used directly as the adapter position to select.
		mOpenAdapter.setSelectPosition(openWhich.nativeInt);
		
	}
	
	protected void setListener(){
		
		mGridView.setOnItemClickListener(new OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id)
	        {
	            // Stores the open manner for this position through Utils. The loop below keeps the
	            // same single-selection rule as the close grid.
	            openSwitch = Utils.getOpenPageSwitchType(position);
	            
	            ViewHolder holder ;
	            for(int i = 0 ; i < parent.getChildCount(); i++){
	            	View item = parent.getChildAt(i);
	            	holder = (ViewHolder)item.getTag();
	            	if(i == position){
	            		holder.isClick = true;
	            		holder.mImg.setBackgroundResource(holder.imgClickDrawableId);
	            	}else {
	            		holder.isClick = false;
	            		holder.mImg.setBackgroundResource(holder.imgDrawableId);
					}
	            }
	        }
	    });
	}

	private void saveSetting(){
		// Reads every text input first, because the listeners never copy typed text into these
		// fields.
		ipDomain = ipDomainEdit.getText().toString();
		nomalPort = portEdit.getText().toString();
		securePort = securePortEdit.getText().toString();
		proxyUrlValue = proxyUrlInput.getText().toString();
		proxyPortValue = proxyPortInput.getText().toString();
		// Converts each port text with Utils.parseToInt, passing the matching class constant as
		// the second argument.
		int newPort =  Utils.parseToInt(nomalPort, INVALIDNORMALPORT);
		int newSport = Utils.parseToInt(securePort, INVALIDSSLPORT);
		int newProxy = Utils.parseToInt(proxyPortValue, INVALIDPROXYPORT);
		
		// 网络设置变化时清空服务地址
		OaSetInfo oaSet = Global.getOaSetInfo();
		// The comparison must run before the assignments below; done afterwards, it would always
		// find the values equal. A difference in any of the host, proxy host, HTTPS flag, normal
		// port, secure port, proxy flag or proxy port counts as a change.
		boolean isNetChanged = true;
		if(oaSet.mngIp_.equals(ipDomain) && oaSet.proxyip.equals(proxyUrlValue) && 
				oaSet.isUseHttps_ == isUseSecure && newPort == oaSet.mngPort_ && 
				newSport == oaSet.mngSslPort_ && oaSet.proxyenable == isUseProxy &&
				newProxy == oaSet.proxyport ){
			isNetChanged = false;
		}
		
		// On a change, the four service URLs are emptied and processSaveUserInfo(oaSet, true) is
		// called before the new network values are written.
		if(isNetChanged){
			oaSet.bcsUrl_ = "";
			oaSet.bcsSslUrl_ = "";
			oaSet.pnsUrl_ = "";
			oaSet.pnsSslUrl_ = "";
			Utils.processSaveUserInfo(oaSet, true);
		}
		// Stores the selected label text as it is. An empty value is stored empty.
		if(cacheThreshold.length() > 0){
			oaSet.saveCacheDays_ = cacheThreshold.substring(0, cacheThreshold.length());
		}else{
			oaSet.saveCacheDays_ = cacheThreshold;
		}
		// Copies every edited value into the shared OaSetInfo. Global's saveSetting then persists
		// that object.
		oaSet.isUseHttps_ = isUseSecure;
		oaSet.mngIp_ = ipDomain;
		oaSet.mngPort_ = newPort;
		oaSet.mngSslPort_ = newSport;
		oaSet.proxyip = proxyUrlValue;
		oaSet.proxyport = newProxy;
		oaSet.proxyenable = isUseProxy;
		oaSet.isUsePush = isUsePush;
		oaSet.isUsePushNightMode = isUsePushNightMode;
		oaSet.isUseOpenSwitch = isUseOpenSwitch;
		oaSet.isUseCloseSwitch = isUseCloseSwitch;
		oaSet.pushManner = pushNoti;
		oaSet.openSwitchManner = openSwitch;
		oaSet.closeSwitchManner = closeSwitch;
		
		Global.getGlobal().saveSetting();
	}
	
	protected void loadSetting(){
		OaSetInfo oaSet =  Global.getOaSetInfo();
		cacheThreshold = oaSet.saveCacheDays_;
		isUseSecure = oaSet.isUseHttps_;
		ipDomain = oaSet.mngIp_;
		// Ports become text only when above zero, so a stored zero or negative value leaves the
		// empty string and the input shows blank.
		if(oaSet.mngPort_ > 0){
			nomalPort = String.valueOf(oaSet.mngPort_);
		}
		if(oaSet.mngSslPort_ > 0){
			securePort = String.valueOf(oaSet.mngSslPort_);
		}
		
		proxyUrlValue = oaSet.proxyip;
		if(oaSet.proxyport > 0){
			proxyPortValue = String.valueOf(oaSet.proxyport);
		}
		isUseProxy = oaSet.proxyenable;
		
		isUsePush = oaSet.isUsePush;
		isUsePushNightMode = oaSet.isUsePushNightMode;
		isUseOpenSwitch = oaSet.isUseOpenSwitch;
		isUseCloseSwitch = oaSet.isUseCloseSwitch;
		pushNoti = oaSet.pushManner;
		openSwitch = oaSet.openSwitchManner;
		closeSwitch = oaSet.closeSwitchManner;
	}
	
	/**
	 * Passing true writes the edits before leaving. Passing false drops them, as the back key and
	 * the back icon do.
	 */
	public void exitSetting(boolean saveSetting ){
		if(saveSetting){
			saveSetting();
		}
		
		// In pad mode the activity is not finished. Instead, the static
		// DeskTopPadActivity.desktopInstance is asked to remove its activity view, so that
		// instance must be non-null here.
		if(padActvity){
			DeskTopPadActivity.desktopInstance.removeActivityView();
		}else{
			finish();
			// The slide-right pair reverses the slide-left entry from onCreate. It follows
			// finish() so that it applies to this exit.
			overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"),
					Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out"));
		}
	}
	
	private void initTaskBar(){
		// The back icon leaves without saving. The icon on the gohome-id view is used as the save
		// control.
		taskbarBack = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback"));
		taskbarBack.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_desktop_setting_taskbar_back"));
		taskbarBack.setClickable(true);
		taskbarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSetting(false);
			}
		});
		
		taskbarSave = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_gohome"));
		taskbarSave.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_desktop_setting_taskbar_ok"));
		taskbarSave.setClickable(true);
		taskbarSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitSetting(true);
			}
		});
		
		// The pad layout has an extra save text view, which is found and wired only in that mode.
		if(padActvity){
			TextView saveBtn = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_pad_save"));
			saveBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exitSetting(true);
				}
			});
		}
		
		taskbartext = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_text"));
		taskbartext.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_basic_setting_view_setting"));
	}
	    
    private void initEditText(){    	
    	// The proxy inputs are only looked up here. initPorxy fills them depending on the proxy
    	// flag.
    	proxyUrlInput = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_proxy_url_input"));
       	proxyPortInput = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_proxy_port_input"));
    	
    	ipDomainEdit = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_ipdomain_input"));
    	// Shows the loaded values; port fields that loadSetting left empty stay blank.
    	ipDomainEdit.setText(ipDomain);
    	portEdit     = (EditText)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_port_input"));
    	portEdit.setText(nomalPort);
    	securePortEdit = (EditText) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_secureport_input"));
    	securePortEdit.setText(securePort);
    }
    
    

	protected void initDataSecure() {
		dataSecure = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_setting_datasecure_image"));
		// The switch image follows isUseSecure at start and after each click. The flag reaches
		// OaSetInfo.isUseHttps_ only on save.
		int imageRes = isUseSecure ? Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on")
				: Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off");
		dataSecure.setImageResource(imageRes);
		dataSecure.setScaleType(ScaleType.FIT_CENTER);
		dataSecure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isUseSecure = !isUseSecure;
				int imageRes = isUseSecure ? Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on")
						: Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off");
				dataSecure.setImageResource(imageRes);
				dataSecure.setScaleType(ScaleType.FIT_CENTER);
			}
		});
	}
    
    private void initAdvanceSetting(){
    	advanceSetView = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_details"));
		advanceSetting = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_switch_image"));
		advanceSwitchView = (RelativeLayout) findViewById(Utils
				.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_switch"));
		// Each click on the header row flips the flag. Expanded shows the details with the down
		// arrow; collapsed hides them and shows the plain arrow. No initial state is set here, so
		// the layout's own visibility applies until the first click.
		advanceSwitchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAdvanceExpanded = !isAdvanceExpanded;
				if (isAdvanceExpanded) {
					advanceSetting.setImageResource(Utils.getResourcesIdentifier(SettingActivity.this,
							"R.drawable.exmobi_setting_icon_arrowdown"));
					advanceSetting.setScaleType(ScaleType.FIT_CENTER);
					advanceSetView.setVisibility(View.VISIBLE);
				} else {
					advanceSetting.setImageResource(Utils.getResourcesIdentifier(SettingActivity.this,
							"R.drawable.exmobi_setting_icon_arrow"));
					advanceSetting.setScaleType(ScaleType.FIT_CENTER);
					advanceSetView.setVisibility(View.GONE);
				}
			}
		});
    }
    
    protected void initCacheThreshold(){
    	cacheThresholdText = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_cache_threshold_text"));
    	// When the stored value equals the fourth CacheDays label, ignoring case, a separate
    	// "never" string is shown. Otherwise the unit string is removed from the stored label
    	// before it is shown.
    	if(CacheDays[3].toString().equalsIgnoreCase(cacheThreshold)){
    		cacheThresholdText.setText(getResources().getString(Utils.getResourcesIdentifier(this,"R.string.exmobi_cache_threshold_never")));
    	}else{
    		cacheThresholdText.setText(cacheThreshold.replace(getResources().getString(Utils.getResourcesIdentifier(this,"R.string.exmobi_cache_threshold_unit")), ""));
    	}
		cacheThresholdView = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_cache_threshold"));
		cacheThresholdView.setOnClickListener(new OnClickListener() {
        
			public void onClick(View v) {
				// Lists the CacheDays labels. Picking one updates only cacheThreshold and the
				// shown text until the settings are saved.
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(Utils.getResourcesIdentifier(SettingActivity.this,"R.string.exmobi_setting_advance_cache_select"));
				builder.setIcon(Utils.getResourcesIdentifier(SettingActivity.this,"R.drawable.exmobi_popmenu_icon"));
				builder.setItems(CacheDays, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						cacheThreshold = CacheDays[item].toString();
						// Choosing "never" stores the "never" label and shows it as it is.
						if(3 == item){
							cacheThresholdText.setText(cacheThreshold);
							return;
						}
						// Other choices show the label without its last character, while
						// cacheThreshold keeps the full label.
						cacheThresholdText.setText(cacheThreshold.substring(0, cacheThreshold.length()-1));
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		cacheThresholdButton = (Button)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_cache_threshold_button"));
		cacheThresholdButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 // Clearing asks for confirmation in a dialog that the back key cannot dismiss.
				 // Confirming runs LogicManagerModule.doClearAllCache at once, independent of
				 // saving.
				 AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				 builder.setTitle(Utils.getResourcesIdentifier(SettingActivity.this, "R.string.exmobi_res_msg_tip"));
				 builder.setIcon(Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_alert_ask"));
				 builder.setMessage(Utils.getResourcesIdentifier(SettingActivity.this, "R.string.exmobi_res_msg_isclearallcache"))
		         .setCancelable(false)
		         .setPositiveButton(Utils.getResourcesIdentifier(SettingActivity.this, "R.string.exmobi_res_tm_confirm"), new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		            	 LogicManagerModule.doClearAllCache(SettingActivity.this);
		             }
		         })
		         .setNegativeButton(Utils.getResourcesIdentifier(SettingActivity.this, "R.string.exmobi_cancel"), new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                  dialog.cancel();
		             }
		         });
		         AlertDialog alert = builder.create();
		         alert.show();
			}
		});		
    }
    
    
    protected void initOpenPageSwitch() {
    	openPageManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_switch_openpage"));
    	openPageInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_openswitch_image"));

		int imageRes;
		// Mirrors the close-transition switch. The flag sets panel visibility and the image, and
		// turning it off resets openSwitch to slideleft, nativeInt 0.
		if(isUseOpenSwitch){
			openPageManner.setVisibility(View.VISIBLE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on");
			openPageInfo.setImageResource(imageRes);
		}else {
			openPageManner.setVisibility(View.GONE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off");
			openPageInfo.setImageResource(imageRes);
		}
		openPageInfo.setScaleType(ScaleType.FIT_CENTER);
		
		openPageInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isUseOpenSwitch = !isUseOpenSwitch;
				
				int imageRes;
				if(isUseOpenSwitch){
					openPageManner.setVisibility(View.VISIBLE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on");
					openPageInfo.setImageResource(imageRes);
				}else {
					openPageManner.setVisibility(View.GONE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off");
					openPageInfo.setImageResource(imageRes);
					openSwitch = OpenSwitchManner.slideleft;
				}
				openPageInfo.setScaleType(ScaleType.FIT_CENTER);

			}
		});
	}
    
    protected void initPush(){
    	pushManner = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_push_manner"));
    	pushInfo = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_push_image"));
		pushNightMode = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_push_image_set"));
		
		
		int imageRes;
		// Push panel visibility follows isUsePush. The night-mode switch image follows its own
		// flag independently.
		if(isUsePush){
			pushManner.setVisibility(View.VISIBLE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on");
			pushInfo.setImageResource(imageRes);
		}else {
			pushManner.setVisibility(View.GONE);
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off");
			pushInfo.setImageResource(imageRes);
		}
		
		if(isUsePushNightMode){
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on");
			pushNightMode.setImageResource(imageRes);
		}else {
			imageRes = Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off");
			pushNightMode.setImageResource(imageRes);
		}
		pushInfo.setScaleType(ScaleType.FIT_CENTER);
    	pushNightMode.setScaleType(ScaleType.FIT_CENTER);
		
		pushInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isUsePush = !isUsePush;
				
				int imageRes;
				if(isUsePush){
					pushManner.setVisibility(View.VISIBLE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on");
					pushInfo.setImageResource(imageRes);
				}else {
					pushManner.setVisibility(View.GONE);
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off");
					pushInfo.setImageResource(imageRes);
				}
				
				pushInfo.setScaleType(ScaleType.FIT_CENTER);
				
				// Every push toggle, on or off, shows a short toast with the restart-client
				// string.
				Toast.makeText(SettingActivity.this, 
						Utils.getResourcesIdentifier(SettingActivity.this, "R.string.exmobi_res_msg_restartclient"), 
						Toast.LENGTH_SHORT).show();
			}
		});

		pushNightMode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isUsePushNightMode = !isUsePushNightMode;
				
				int imageRes;
				if(isUsePushNightMode){
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on");
					pushNightMode.setImageResource(imageRes);
				}else {
					imageRes = Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off");
					pushNightMode.setImageResource(imageRes);
				}
				
				pushNightMode.setScaleType(ScaleType.FIT_CENTER);
			}
		});
		
		
		pushMute = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_push_manner_mute_image"));
		pushRing = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_push_manner_ring_image"));
		pushVibrate = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_push_manner_vibrate_image"));
		pushRingAndVibrate = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_push_manner_ringandvibrate_image"));
		
		// Highlights the stored manner before the listeners are attached.
		setPushManner(pushNoti);
		
		// Each of the four icons sets its manner, redraws the highlight and shows a toast with its
		// name.
		pushMute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Mute;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRing.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Ring;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushVibrate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Vibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRingAndVibrate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.RingAndVibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
    }
    
    private void setPushManner(PushNotiManner manner){
    	// All four icons are reset to their normal images first, so only the matching case below
    	// leaves a click image.
    	pushRing.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_ring"));
		pushVibrate.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_shake"));
		pushMute.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_mute"));
		pushRingAndVibrate.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_shakering"));
		
    	switch(manner){
    	case Ring: 
    		pushRing.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_ring_click"));
    		break;
    	case Vibrate:
    		pushVibrate.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_shake_click"));
    		break;
    	case Mute:
    		pushMute.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_mute_click"));
    		break;
    	case RingAndVibrate:
    		pushRingAndVibrate.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_icon_shakering_click"));
    		break;
    	default:
    		break;
    	}
    }
    
    private void toastPushManner(PushNotiManner manner){
    	// The ring text is the default, used when the manner matches no case.
    	int textID = Utils.getResourcesIdentifier(this, "R.string.exmobi_setting_push_noti_ring");
    	switch(manner){
    	case Ring:
    		textID = Utils.getResourcesIdentifier(this, "R.string.exmobi_setting_push_noti_ring");
    		break;
    	case Vibrate:
    		textID = Utils.getResourcesIdentifier(this, "R.string.exmobi_setting_push_noti_vibrate");
    		break;
    	case Mute:
    		textID = Utils.getResourcesIdentifier(this, "R.string.exmobi_setting_push_noti_mute");
    		break;
    	case RingAndVibrate:
    		textID = Utils.getResourcesIdentifier(this, "R.string.exmobi_setting_push_noti_ringandvibrate");
    		break;
    	default:
    		break;
    	}
    	// The toast is shown centred on the screen.
    	Toast toast = Toast.makeText(this, textID, 30000);
    	toast.setGravity(Gravity.CENTER, 0, 0);
    	toast.show();
    }
    
    private void initPorxy(){
    	proxySwitch = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_proxy_image"));
    	proxyDetals = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_setting_advance_proxy_details"));
    	
    	// The inputs are filled from the loaded values only when the proxy is on. When it starts
    	// off they stay blank, and saveSetting reads blank proxy host and port text unless the
    	// switch is turned on first.
    	if(isUseProxy){
    		proxySwitch.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_on"));			
			proxyDetals.setVisibility(View.VISIBLE);
			
			proxyUrlInput.setText(proxyUrlValue);
			proxyPortInput.setText(proxyPortValue);
    	}
    	else {
			proxySwitch.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_switch_off"));
			proxyDetals.setVisibility(View.GONE);
		}
    	
    	proxySwitch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isUseProxy = !isUseProxy;
				
				// Each turn-on rewrites the inputs from proxyUrlValue and proxyPortValue, which
				// still hold the loaded values. This replaces anything typed before the switch was
				// turned off.
				if(isUseProxy){
					proxySwitch.setImageResource(Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_on"));
					proxyDetals.setVisibility(View.VISIBLE);
					proxyUrlInput.setText(proxyUrlValue);
					proxyPortInput.setText(proxyPortValue);
		    	}
		    	else {
					proxySwitch.setImageResource(Utils.getResourcesIdentifier(SettingActivity.this, "R.drawable.exmobi_switch_off"));
					proxyDetals.setVisibility(View.GONE);
				}
			}
		});
    }
    
	private void initNetSetting() {
		netSetting = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_setting_advance_net"));
		netSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开系统无线和网络设置，不使用切换动画
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				overridePendingTransition(0, 0);
			}
		});
	}
	
    /**
     * nativeInt equals the declaration order here, 0 to 3. It is package-private, unlike in the
     * other two enums.
     */
    public   enum PushNotiManner {
    	Mute(0),
    	Ring(1),
    	Vibrate(2),
    	/*Ring And Vibrate*/
    	RingAndVibrate(3);
    	
    	final int nativeInt; 
    	PushNotiManner(int code) {nativeInt = code;}
    }
    
    /**
     * nativeInt is the grid position that the open adapter selects. slideleft, the default, is 0.
     */
    public   enum OpenSwitchManner{
    	slideleft(0),
    	slideright(1),
    	slidedown(2),
    	slideup(3),
    	fade(4),
    	zoom(5);
    	public final int nativeInt;
    	OpenSwitchManner(int code) {nativeInt = code;}
    }
    
    /**
     * Same numbering scheme for closing, but slideright is 0 and slideleft is 1, the reverse of
     * OpenSwitchManner.
     */
    public   enum CloseSwitchManner{
    	slideright(0), 
    	slideleft(1),
    	slideup(2),
    	slidedown(3),
    	fade(4),
    	zoom(5);
    	public final int nativeInt;
    	CloseSwitchManner(int code) {nativeInt = code;}
    }
}
