/*
 * Builds a bottom tab bar with a middle toggle button and a pop-up menu, configured from the
 * TabbarmenuView passed to initView. The constructor only inflates the bar's layout. initView must
 * come next: it looks up the child views by resource name, and initData then fills the left and
 * right columns with sub-menu items and wires their handlers. Tapping an item restyles every item
 * through clickAtBtn and either shows its bound PageView or opens its href through execAction. The
 * toggle opens a PopupWindow holding a ViewPager of GridView pages with page dots. That window is
 * built once and reused until a configuration change discards it.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import android.support.v4.view.ViewPager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TabbarmenuLayout extends FrameLayout{

	/**
	 * Static, so each constructor overwrites it, and every instance then inflates and looks up
	 * resources with the most recently constructed context.
	 */
	public static Context context_=null;
    private ArrayList<GridView> array;// View集合
    private LinearLayout cousorLayout;// 小圆点容器
    private ViewPager viewPager;//引导页
    
	/**
	 * Screen size in pixels, read in initView and read again when the popup is first built;
	 * screenHeight bounds the backdrop's tap-to-close area.
	 */
	int screenWidth;
	int screenHeight;
    private ImageView toggleImageView;
    private ImageView plusImageView;
    private ImageView plusImageViewbg;
    private MyViewPagerAdapter adapter;
    private LinearLayout exmobi_tab_bg;
    private FrameLayout tabarmenu_bg;
    private LinearLayout tabarmenu_line_color;
    
    private FrameLayout exmobi_tabbar_pop_bg;//蒙层
    private LinearLayout layout_left;        
    private LinearLayout layout_right;        
    /**
     * Pixel height given to the popup's ViewPager, computed in initData as one or two 108dp rows.
     */
    int viewpageHeight;
    
    FrameLayout.LayoutParams lyp=null;
    
    /**
     * Columns per popup grid page, copied from menuView in initViews; it also sets the page size
     * (two rows) and the dot count.
     */
    public int submenuCol=4;
    /**
     * Set to true on every change to portrait or landscape and never cleared here.
     */
    public boolean isRotata = false;
    public TabbarmenuView menuView;
    
    /**
     * Rounded square in the middle-menu colour, built once in initData and put back behind the
     * toggle each time the popup closes.
     */
    Bitmap bm = null;
    /**
     * Adds the inflated bar at full width and at viewHeight_ pixels; child views are not resolved
     * until initView runs.
     */
    public TabbarmenuLayout(Context context,int viewHeight_) {
		super(context);
		
		context_ = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		RelativeLayout viewp = (RelativeLayout)inflater.inflate(Utils.getResourcesIdentifier(context, "R.layout.exmobi_tabbar_layout"),null);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,viewHeight_);
		addView(viewp,params);
		
	}
    
   /**
    * Must run after construction and before any other member, because initData and every handler
    * dereference menuView and the views looked up here.
    */
   public void initView(TabbarmenuView view){
    	this.menuView = view;
    	DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
    	exmobi_tab_bg = (LinearLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_tab_bg"));//将view赋给全局，对内外边距、背景色的设置
    	exmobi_tab_bg = (LinearLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_tab_bg"));//将view赋给全局，对内外边距、背景色的设置
    	tabarmenu_bg = (FrameLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.tabarmenu_bg"));
    	
    	layout_left = (LinearLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.layout_left"));
    	layout_right = (LinearLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.layout_right"));
    	
    	toggleImageView = (ImageView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.toggle_btn"));
    	plusImageView = (ImageView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.plus_btn"));
    	plusImageViewbg = (ImageView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.toggle_btn_bg"));
    	tabarmenu_line_color = (LinearLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.tabarmenu_line_color"));
    	initData();
    }
   
    DisplayImageOptions options=null;
    /**
     * 加载数据
     */
    @SuppressWarnings("deprecation")
	private void initData(){
    	
    	// The bitmap is a 42dp square of the middle-menu colour with corners rounded at a 5dp
    	// radius; it is kept in bm so later code can restore it.
    	Drawable dra = new ColorDrawable(menuView.middleMenuBackgroundColor_);
    	bm = DrawableUtil.drawabletoBitmap(dra,Utils.changeDipToPx(42),Utils.changeDipToPx(42));
    	bm = DrawableUtil.getRoundedCornerBitmap(bm, Utils.changeDipToPx(5));
    	plusImageViewbg.setImageBitmap(bm);
    	toggleImageView.setBackgroundResource(Utils.getResourcesIdentifier(context_, "R.drawable.exmobi_tabbar_btn"));
    	
    	RelativeLayout.LayoutParams lpr = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lpr.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		lpr.height = Utils.changeDipToPx(menuView.defaultlabelSize_);
		tabarmenu_line_color.setLayoutParams(lpr);
		tabarmenu_line_color.setBackgroundColor(menuView.defLabelColor_);
    	if(menuView.middle_menu_image != null){
    		  toggleImageView.setBackgroundDrawable(menuView.middle_menu_image);
	     }
    	exmobi_tab_bg.setBackgroundColor(menuView.background_color);
    	
    	// With more pop menus than one row of columns holds, the pager is two 108dp rows high;
    	// otherwise it is one row.
    	if(menuView.popMenus_.size() > menuView.submenuCol_){
    		viewpageHeight = Utils.changeDipToPx(108)*2;
    	}else{
    		viewpageHeight = Utils.changeDipToPx(108);
    	}
    	
		// Each sub-menu cell gets its own inflated item view, stored back on the cell as viewp so
		// selection code can restyle it later.
		for(int i=0;i<menuView.subMenus_.size();i++){
			LayoutInflater inflater = LayoutInflater.from(context_);
			LinearLayout viewp = (LinearLayout)inflater.inflate(Utils.getResourcesIdentifier(context_, "R.layout.exmobi_tabbar_menu_item"),null);
			LinearLayout lp = (LinearLayout)viewp.findViewById(Utils.getResourcesIdentifier(context_, "R.id.layout_tabarmenu_item"));
			ImageView itemImg = (ImageView)viewp.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_image"));
			TextView itemText = (TextView)viewp.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_text"));
			LinearLayout.LayoutParams lpra = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			lpra.weight= 1;
		    lp.setLayoutParams(lpra);
		    menuView.subMenus_.get(i).viewp = viewp;
			String text = menuView.subMenus_.get(i).text;
			if(menuView.subMenus_.get(i).icon_img != null){
				itemImg.setBackgroundDrawable(menuView.subMenus_.get(i).icon_img);
			}
			itemText.setText(text);
			
			itemText.setTextColor(menuView.fontColor_);
			itemText.setTextSize(menuView.font_);
			// The left column takes the larger half, equal to ceil(size/2). With 5 items leftCont
			// is 3, so indices 0 to 2 go left and 3 to 4 go right; with 4 items the split is 2 and
			// 2.
			int leftCont = 0;
			
			if(menuView.subMenus_.size() % 2 == 0){
				leftCont = menuView.subMenus_.size() / 2;
			}else{
				leftCont = (menuView.subMenus_.size() / 2) + 1;
			}
	
			if(i < leftCont){
				layout_left.addView(viewp);
			}else{
				layout_right.addView(viewp);
			}
			// The id is the item's index in subMenus_; clickAtBtn compares v.getId() with each
			// index to find the tapped item, so ids and list positions must stay in step.
			viewp.setId(i);
			viewp.requestLayout();
			viewp.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						
					 }else if (event.getAction() == MotionEvent.ACTION_UP){
						
					 }
					return false;
				}
				
				
			 });
			
			// Tapping an item selects it and resets every other item via onListenerClick.
			viewp.setOnClickListener(new View.OnClickListener(){
		           @Override
		           public void onClick(View v) {
		        	  TabbarmenuLayout.this.onListenerClick(v);  
		           }
		        });
	    	
		}
		
		toggleImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				clickToggleBtn();
			}
			
		});
		
		exmobi_tab_bg.setFocusable(true); 
		exmobi_tab_bg.setFocusableInTouchMode(true); 
		// While the popup is showing, the bar consumes every key event and closes the popup on
		// back key-down. Otherwise it returns false so keys pass through.
		exmobi_tab_bg.setOnKeyListener(new  OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isTrue = false;
				if(popWindow!= null &&popWindow.isShowing()){
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							changeButtonImage();
						}
						
					} 
					isTrue = true;
				}
				return isTrue;
			}
		});
    }
    
    /**
     * Restyles each cell flagged selected with isdefault true, so no page is shown and no action
     * runs; a bound page is only marked to show by default.
     */
    public void setDefaultStatus(){
    	for(int i=0;i<menuView.subMenus_.size();i++){
    		if(menuView.subMenus_.get(i).selected){
    			//执行动作
    			clickAtBtn(menuView.subMenus_.get(i).viewp,i,true);
    		}
    	}
		
    }
    
	/**
     * 得到圆形图片
     *
     * @param bitmap
     * @return 圆形图片
     */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        // Crops the bitmap to a circle. The circle's radius is the larger of half the width and
        // half the height, so the 20dp squares used for the page dots become inscribed discs.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                 
        bitmap.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(output);
         Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         int x = bitmap.getWidth();
         canvas.drawCircle(x/2, bitmap.getHeight()/2,Math.max(x/2, bitmap.getHeight()/2) , paint);
         // SRC_IN keeps the source bitmap's pixels only where the circle was already drawn,
         // producing the round crop.
         paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
         canvas.drawBitmap(bitmap, rect, rect, paint);
         return output;
     }
    
    /*
     * 监听tab事件
     */
    public void onListenerClick(View v){
    	// Visits every index so the tapped item (the one whose id matches) is selected and all
    	// others are returned to normal styling.
    	for(int i=0;i<menuView.subMenus_.size();i++){
    		clickAtBtn(v,i,false);
		}
    }
    
    /**
     * v is the tapped view and index is the cell being restyled; only the cell whose index equals
     * v's id gets the selected styling.
     */
    private void clickAtBtn(View v,int index,boolean isdefault){
    	LinearLayout vp = menuView.subMenus_.get(index).viewp;
    	ImageView itemImg = (ImageView)vp.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_image"));
    	TextView itemText = (TextView)vp.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_text"));
    	if(v.getId() == index){
    		vp.setSelected(true);
			itemImg.setSelected(true);
			
			if(!isdefault){
				String bindpage = menuView.subMenus_.get(index).bindpage;
				// bindpage is expected to be non-null here. A non-empty name whose page has not
				// yet been bound by bindPage does nothing, and the href is not used as a fallback.
				if(bindpage.length() >0){
	    			if(menuView.subMenus_.get(index).bindPage != null){
	    				menuView.subMenus_.get(index).bindPage.show();
	    			}
				}else{
					String href = menuView.subMenus_.get(index).href;
					execAction(href,menuView.subMenus_.get(index).target);
				}
			}else{
				String bindpage = menuView.subMenus_.get(index).bindpage;
				if(bindpage.length() >0 && menuView.subMenus_.get(index).bindPage != null){
	    			menuView.subMenus_.get(index).bindPage.setPageShowDfault(true);
				}
			}
			
			// The current icon takes precedence, with the normal icon as the fallback when none is
			// configured.
			if(menuView.subMenus_.get(index).currenticon_img != null){
				itemImg.setBackgroundDrawable(menuView.subMenus_.get(index).currenticon_img);
			}else{
				itemImg.setBackgroundDrawable(menuView.subMenus_.get(index).icon_img);
			}
			vp.setBackgroundColor(menuView.menuBackGroundCurrentColor_);
			
			// A current font colour of 0 counts as unset and falls back to fontColor_, so fully
			// transparent black cannot be used as the selected text colour.
			if(menuView.fontCurrentColor_ != 0){
				itemText.setTextColor(menuView.fontCurrentColor_);
			}else{
				itemText.setTextColor(menuView.fontColor_);
			}
    	}else{
    		vp.setSelected(false);
    		itemImg.setSelected(false);
    		itemImg.setBackgroundDrawable(menuView.subMenus_.get(index).icon_img);
    		// Fully transparent white clears the selected background.
    		vp.setBackgroundColor(Color.parseColor("#00ffffff"));
			itemText.setTextColor(menuView.fontColor_);
    	}
    }
    
   /**
    * Same reset as the unselected branch of clickAtBtn, but applied to a given view;
    * bindPageCallBack uses it for cells that do not match.
    */
   private void setNomarlStatus(View v,int index){
	    ImageView itemImg = (ImageView)v.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_image"));
	    TextView itemText = (TextView)v.findViewById( Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabarmenu_item_text"));
		v.setSelected(false);
		itemImg.setSelected(false);
		itemImg.setBackgroundDrawable(menuView.subMenus_.get(index).icon_img);
		v.setBackgroundColor(Color.parseColor("#00ffffff"));
		itemText.setTextColor(menuView.fontColor_);
   }
    
   /**
    * Set by bindPageCallBack to the matching cell's index and read by the posted Runnable when it
    * runs, not when it is posted.
    */
   int bindIndex = 0;
    /*
     * 点击带菜单
     */
    private void clickToggleBtn(){
    	if(menuView.popMenus_.size() > 0){
	    	toggleImageView.setBackgroundResource(Utils.getResourcesIdentifier(context_, "R.drawable.exmobi_tabarmune_popmenu_icon"));
	    	if(popWindow == null || !popWindow.isShowing()){
				toggleImageView.setSelected(true);
				showPopupWindow(plusImageViewbg);
	    	}else{
	    		changeButtonImage();
	    	}
    	}
    }
 
    /**
	 * 带菜单按钮点击关闭图片
	 */
	private void changeButtonImage(){
		toggleImageView.setBackgroundResource(Utils.getResourcesIdentifier(context_, "R.drawable.exmobi_tabarmune_popmenu_icon"));
		RotateAnimation animation =new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f
	    		, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(300);
	    animation.setFillAfter(true);
	    animation.setAnimationListener(new Animation.AnimationListener(){  
	        public void onAnimationStart(Animation animation) {  
	        }  
	        public void onAnimationRepeat(Animation animation) {  
	        }  
	             
	        public void onAnimationEnd(Animation animation) {  
	        	plusImageViewbg.setImageBitmap(bm);
	        	if(tabarmenu_bg.getVisibility() == View.VISIBLE){
	        		tabarmenu_bg.setVisibility(View.GONE);
				}
				toggleImageView.setBackgroundResource(Utils.getResourcesIdentifier(context_, "R.drawable.exmobi_tabbar_btn"));
				popWindow.dismiss();
	        }  
	    });  
		toggleImageView.startAnimation(animation);
		toggleImageView.setSelected(false);
	}
    
    private PopupWindow popWindow;
    private ImageView[] imgdots;//底部小圆点图片
    private int imgcurrentIndex;//当前页面
    /**
     * On the first call it builds the window, pages and pager; later calls reuse them until
     * onConfigurationChanged sets popWindow to null. Every call re-registers the listeners,
     * rebuilds the dots and rotates the toggle open.
     */
    private void showPopupWindow(View parent) {
    	
    	if(tabarmenu_bg.getVisibility() == View.GONE){
    		tabarmenu_bg.setVisibility(View.VISIBLE);
		}
    	
    	tabarmenu_bg.setBackgroundColor(menuView.popmenuBackGroundColor_);
    	plusImageViewbg.setImageDrawable(null);
    	
		if (popWindow == null) {
			
			DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			
			LayoutInflater layoutInflater = (LayoutInflater) TabbarmenuLayout.context_
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(Utils.getResourcesIdentifier(context_, "R.layout.exmobi_pop_tabmune"), null);
			// The popup takes the screen height minus the tab bar height; for example, 1920 px
			// minus a 150 px bar gives a 1770 px window.
			int height = Global.getGlobal().getScreenHeight() - ((TabbarmenuView)menuView).viewHeight_;
			popWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, height);
			
		    // Must run before the adapter is created, because it fills array with the grid pages
		    // the adapter displays.
		    initViews();
		    viewPager = (ViewPager) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.myviewpager"));
		    // 底部小点图片
		    cousorLayout = (LinearLayout) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.cousorLayout"));
		    exmobi_tabbar_pop_bg = (FrameLayout)view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabbar_pop_bg"));
			
		    RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) viewPager.getLayoutParams(); //取viewPager当前的布局参数
		    linearParams.height = viewpageHeight;
			
		    viewPager.setLayoutParams(linearParams);
		    
		    adapter = new MyViewPagerAdapter(context_, array);
		    viewPager.setAdapter(adapter);
		    exmobi_tabbar_pop_bg.setBackgroundColor(menuView.popBackGroundColor_);
		    exmobi_tabbar_pop_bg.setAlpha(menuView.popOpacity_);
		    viewPager.setBackgroundColor(menuView.popmenuBackGroundColor_);
			cousorLayout.setBackgroundColor(menuView.popmenuBackGroundColor_);
			
			// Keeps up to five pages on each side of the current one alive, so grid pages are not
			// recreated while swiping.
			viewPager.setOffscreenPageLimit(5);
			
		}

		initImgDots();
		popWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		tabarmenu_bg.getLocationOnScreen(location);
		// The y position is the bar's top minus the popup height, so the popup's bottom edge meets
		// the bar; a bar top at 1770 with a 1770 px popup gives y = 0.
		popWindow.showAtLocation(tabarmenu_bg, Gravity.NO_GRAVITY, location[0],location[1]-popWindow.getHeight());
		popWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	boolean isTrue = false;
                // Because the popup is outside-touchable, a touch outside it arrives as
                // ACTION_OUTSIDE; the handler closes the popup and consumes the event.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	changeButtonImage();
                	isTrue = true;
                }
                return isTrue;
            }
		});

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
         	   // 底部小点图片
        	   initImgDots();
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	 
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            	
           }
        });
        
       plusImageViewbg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	changeButtonImage();
            }
		});
		
		
		exmobi_tabbar_pop_bg.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

            	if(event.getAction() == MotionEvent.ACTION_UP){
            		// A tap released above the pager region closes the popup. For example, with
            		// screenHeight 1920 and a pager of 2×108dp at density 3 (648 px), releases
            		// with y below 1272 close it. The listener returns true, so the backdrop
            		// consumes every touch it receives.
            		if(event.getY() < screenHeight - viewpageHeight){
            			changeButtonImage();
            		}
            	}
            	return true;
            }
		});
		
		
		exmobi_tabbar_pop_bg.setFocusable(true); 
		exmobi_tabbar_pop_bg.setFocusableInTouchMode(true); 
		exmobi_tabbar_pop_bg.setOnKeyListener(new  OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							changeButtonImage();
						}
						
					} 
				// Consumes every key event on the backdrop, so only back key-down acts and nothing
				// passes beyond it.
				return true;
			}
		});
		
		RotateAnimation animation =new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f
	    		, Animation.RELATIVE_TO_SELF, 0.5f);
	    animation.setDuration(500);
	    animation.setFillAfter(true);
		toggleImageView.startAnimation(animation);
	}
	
	  /**
	   * Looks up the platform's status_bar_height dimension by name; returns 0 when the lookup
	   * yields id 0.
	   */
	  public int getStatusBarHeight() {
		  int result = 0;
		  int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		  if (resourceId > 0) {
		    result = getResources().getDimensionPixelSize(resourceId);
		  }
		  return result;
    }
     
    /**
     * Static and rewritten by initViews to two rows of submenuCol, so it holds the value from the
     * most recent instance's call.
     */
    public static int APP_PAGE_SIZE = 8;
    public void initViews() {  
        ArrayList<TabbarMenuCell> popMenus_ = menuView.popMenus_;
        submenuCol = menuView.submenuCol_;
 
        APP_PAGE_SIZE=submenuCol*2;
        float APP_PAGE_SIZE_ = submenuCol*2;
        // Float division makes ceil round up: 9 items with 4 columns gives 9/8.0 = 1.125, which
        // becomes 2 pages, where integer division would give 1. An empty list gives 0 pages.
        int PageCount = (int) Math.ceil(popMenus_.size() / APP_PAGE_SIZE_);//向上取整
 
        array = new ArrayList<GridView>();
 
        for (int i = 0; i < PageCount; i++) {
 
        	 GridView appPage = new GridView(context_);  
            
            // On a tap, the item's text and icon switch to their clicked look, its href is opened,
            // and the popup is closed shortly afterwards.
            appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
           
               @Override 
               public void onItemClick(AdapterView<?> parent, View view,
        		 final int position, long id) { 
            	   
            	   
        		   ImageView appicon = (ImageView) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.ivAppIcon"));
	               LinearLayout layout = (LinearLayout) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_tabar_sub_gridview_bg"));
	               TextView appname = (TextView) view.findViewById(Utils.getResourcesIdentifier(context_, "R.id.tvAppName"));
	               
	               appname.setTextColor(menuView.subMenuFontClickColor_);
	               
	               // The adapter's item id is the index into popMenus_, the full list across all
	               // pages (the position counts within this page only).
	               if(menuView.popMenus_.get((int) id).clickicon_img!=null){
		   				appicon.setImageDrawable(menuView.popMenus_.get((int) id).clickicon_img);
		   			}
	               String href = menuView.popMenus_.get((int) id).href;
				   execAction(href,menuView.popMenus_.get((int) id).target);
				   // Closing is posted 50 ms later, after execAction has started opening the link.
				   // changeButtonImage starts the 300 ms rotation, and the direct dismiss closes
				   // the window without waiting for the animation to end.
				   Utils.openPageHander.postDelayed(new Runnable()
					{
						@Override
						public void run() {
							changeButtonImage();
							popWindow.dismiss();
						}
					}, 50);
            	   
               }
 
            });
            
            // A transparent selector hides the grid's default press highlight.
            Drawable dr = new ColorDrawable(Color.parseColor("#00ffffff"));
            appPage.setSelector(dr);  
            // Each page's adapter gets the full list plus its page index i.
            appPage.setAdapter(new AppAdapter(context_,popMenus_,i,menuView));  
        	appPage.setNumColumns(submenuCol);
            array.add(appPage);  
        }  
    }
     
    /**设置选中状态
     * 
     */
    private void initImgDots() {  
    	float APP_PAGE_SIZE_ = submenuCol*2;
    	imgpageCount = (int) Math.ceil(menuView.popMenus_.size() / APP_PAGE_SIZE_);
    	
        imgcurrentIndex = viewPager.getCurrentItem();
        
        if(imgpageCount >1){
	        imgdots = new ImageView[imgpageCount];
	        
	     	// One params object is shared by every dot: 7dp square with 4dp left and right
	     	// margins, so each 20dp bitmap is drawn scaled down.
	     	LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(Utils.changeDipToPx(7),Utils.changeDipToPx(7));
	        cousorLayout.removeAllViews();
	        for (int i = 0; i < imgpageCount; i++) {
	            //循环加入点点
	        	 ImageView dot = new ImageView(context_);
	         	 params.setMargins(Utils.changeDipToPx(4), 0, Utils.changeDipToPx(4), 0);
	             dot.setLayoutParams(params);
	         	 Bitmap bm=null;
	         	 if (i == imgcurrentIndex) {//选中状态
	         		Drawable dra = new ColorDrawable(menuView.submenuMarkCurrentColor_);
	         		// Opacity runs from 0 to 1 and is scaled to 0 to 255 with truncation; for
	         		// example, 0.5 gives 127.
	         		dra.setAlpha((int) (menuView.submenuCurrentMarkOpacity_ * 255));
	         		bm = DrawableUtil.drawabletoBitmap(dra,Utils.changeDipToPx(20),Utils.changeDipToPx(20));
	 	         } else {
	 	        	Drawable dra = new ColorDrawable(menuView.submenuMarkColor_);
	 	        	dra.setAlpha((int) (menuView.submenuMarkOpacity_ * 255));
	         		bm = DrawableUtil.drawabletoBitmap(dra,Utils.changeDipToPx(20),Utils.changeDipToPx(20));
	         	}
	         	 dot.setImageBitmap(getCroppedBitmap(bm));
	         	 cousorLayout.addView(dot,i); 
	             
	             imgdots[i] = (ImageView) cousorLayout.getChildAt(i);
	        	 imgdots[i].setEnabled(true);  
	             imgdots[i].setTag(i); 
	        }
	         // After the loop the index returns to 0, and because more than one page exists here,
	         // the first dot ends up disabled.
	         imgcurrentIndex = 0;  
	         if(imgpageCount == 1){
	        	 imgdots[imgcurrentIndex].setEnabled(true);  
	         }else{
	        	 imgdots[imgcurrentIndex].setEnabled(false);  
	         }
        }
    } 
     

    public void dissmissBg(){
    	Animation disbg = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadeout_alpha"));
    	
    }
    
    private int imgpageCount =1;
    /**
     * These are loaded through GaeaMain's context when each instance is created, before the
     * constructor body runs.
     */
    Animation butomanimation = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_in_anim"));
    Animation butomanimationout = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_out_anim"));
    
    Animation topanimation =  AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_in_anim"));
    Animation topanimationout =  AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_out_anim"));
    
    /*
   	 * 点击带菜单或一级菜单进页面
   	 */
   	private void execAction(String pageHref,String target) { 
   		// A null or empty href opens nothing.
   		if (pageHref == null || pageHref.length() <= 0)
			return;
   		
		// Window-manager module 0 supplies the active page. In a group, later checks override
		// earlier ones, so the right page wins over the left, the left over the main page, and the
		// main page is used only when its js_ is set.
		WinManagerModule winModule = (WinManagerModule) EventManager.getInstance().getModule(0);
		HtmlPage page = (HtmlPage) winModule.getActiveWindow().getActivePage();
		if(page instanceof HtmlGroup){
			HtmlPage group = page;
			if(page != null && page.mainPage_.js_ != null){
				page = page.mainPage_;
			}
			if(group.leftPage_ != null){
				page = group.leftPage_;
			}
			if(group.rightPage_ != null){
				page = group.rightPage_;
			}
		}
		
		// The href is resolved into a URL against the chosen page's app id, location, push
		// identifier and window, then opened as a link with the target type parsed from the target
		// string.
		final String onclick = Utils.getUrlPath(page.appid_,
				pageHref, page.pageLocation_, page.pushidentifier_, page.pWindow_);
		menuView.getAttributes();
		AttributeLink link = menuView.getOnClickLink(onclick, "", "",
				Utils.getTargetTypebyString(target));		
		page.handleLinkOpen(link, menuView, false, GaeaMain.context_);
   	}
   	
   	/**
   	 * Binds each cell whose bindpage names an element on menuView's page that is a PageView, and
   	 * gives that page back-references to the tab bar and its index. hasBind stops rebinding, and
   	 * cells whose element is missing stay unbound and are retried on the next call.
   	 */
   	public void bindPage(){
   		int size = menuView.subMenus_.size();
		for (int i=0;i<size;i++){
			TabbarMenuCell cell1 = menuView.subMenus_.get(i);
			if(cell1.bindpage != null && cell1.bindpage.length() > 0 && !cell1.hasBind){
				com.welmerex.gaea.client.html.view.View view = menuView.getPage().getElementById(cell1.bindpage);
				if ( view != null && view instanceof PageView){
					cell1.hasBind = true;
					cell1.bindPage = (PageView)view;
					cell1.bindPage.bindTabbarmenuView = menuView;
	   				cell1.bindPage.bindTabbarIndex = i;
				}
			}
		
		}
   		
   	}
    
   	/**
   	 * bindTabbarIndex of -1 on a bound page counts as unbound. For each cell, work is posted to
   	 * Utils.openPageHander rather than done inline. The matching cell is selected through
   	 * clickAtBtn with isdefault false, which also calls show() on its bound page, and every other
   	 * cell is reset.
   	 */
   	public void bindPageCallBack(final int bindTabbarIndex){
   		for (int i=0;i<menuView.subMenus_.size();i++){
   			final TabbarMenuCell cell1 = menuView.subMenus_.get(i);
   			if(cell1.bindPage!= null && cell1.bindPage.bindTabbarIndex != -1 && cell1.bindPage.bindTabbarIndex == bindTabbarIndex){
   				this.bindIndex = i;
   				Utils.openPageHander.post(new Runnable(){
			         @Override public void run(){
			        	clickAtBtn(cell1.viewp,bindIndex,false);
			         }
			    });
   			}else{
   				Utils.openPageHander.post(new Runnable(){
			         @Override public void run(){
			        	 setNomarlStatus(cell1.viewp,cell1.viewp.getId()); 
			         }
			    });
   			}
   		}
   	}
   	/**
   	 * On a switch to portrait or landscape, an open or previously built popup is dismissed at once
   	 * without waiting for an animation, and the toggle is rotated back to 0 degrees.
   	 */
   	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	if(popWindow != null){
        		plusImageViewbg.setImageBitmap(bm);
        		if(tabarmenu_bg.getVisibility() == View.VISIBLE){
	        		tabarmenu_bg.setVisibility(View.GONE);
    			}
        		popWindow.dismiss();
        		// Nulling the window makes the next showPopupWindow rebuild the pages, pager and
        		// height for the new screen size.
        		popWindow = null;
        		RotateAnimation animation =new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f
	    	    		, Animation.RELATIVE_TO_SELF, 0.5f);
	    	    animation.setDuration(300);
	    	    animation.setFillAfter(true);
	    		toggleImageView.startAnimation(animation);
	    		toggleImageView.setSelected(false);
        	}
			
        	isRotata = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	if(popWindow != null){
        		plusImageViewbg.setImageBitmap(bm);
        		if(tabarmenu_bg.getVisibility() == View.VISIBLE){
	        		tabarmenu_bg.setVisibility(View.GONE);
    			}
        		popWindow.dismiss();
        		popWindow = null;
        		RotateAnimation animation =new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f
	    	    		, Animation.RELATIVE_TO_SELF, 0.5f);
	    	    animation.setDuration(300);
	    	    animation.setFillAfter(true);
	    		toggleImageView.startAnimation(animation);
	    		toggleImageView.setSelected(false);
        	}
        	isRotata = true;
        }
		super.onConfigurationChanged(newConfig);
	}
    
}
