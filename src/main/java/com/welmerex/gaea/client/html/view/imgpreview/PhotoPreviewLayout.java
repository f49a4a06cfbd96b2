/*
 * Shows a full-screen, swipeable image preview with a page counter, a menu bar with save and exit
 * buttons, and a draggable title and content panel. The constructor only inflates the layout.
 * initView must run next, because it binds every child view, copies the page list and settings
 * from the given PhotoPreview, and wires the listeners that the other methods rely on. Pages come
 * from SamplePagerAdapter, which reads URLs from AdapterDataManager and loads them through the
 * shared ImageLoader, so initImageLoader must have run first. Swipes update the 1-based
 * currentPage_ and the text, taps on an image toggle the overlays, and exit or Back clears the
 * manager's preview data.
 */
package com.welmerex.gaea.client.html.view.imgpreview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.manager.AdapterDataManager;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.photoview.PhotoView;
import com.welmerex.photoview.PhotoViewAttacher;
import com.welmerex.photoview.ui.PopwindowView;
import com.welmerex.xloc.location.Log;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Declared for API level 11, the level that provides View.setAlpha, which is used on the panel
 * background throughout this class.
 */
@TargetApi(11)
public class PhotoPreviewLayout extends FrameLayout {
	
	/**
	 * 1-based: every lookup into SourceDateList uses currentPage_-1, and it is kept within
	 * 1..totalPage_.
	 */
	public int currentPage_; //当前页码
	/**
	 * Taken from SourceDateList's size, not from the adapter's URL list, which the pager uses for
	 * its own page count.
	 */
	public int totalPage_; //总页码
	/**
	 * Settings from the PhotoPreview that initView, release and execAction read: download,
	 * bgColor, pageText, type, cache, pageHref and charset.
	 */
	public ImgPreviewInfo info;
	public PhotoPreview photoView;
	public String fileName_; //文件名
	
	private RelativeLayout exmobi_preview_rl;
	private RelativeLayout exmobi_preview_rl_bg;
	private RelativeLayout exmobi_memubar;
	private RelativeLayout exmobi_memubar_bg;
	private RelativeLayout exmobi_imgs_textliner;
	private RelativeLayout exmobi_imgs_cover;
	private ViewPager mViewPager;
	private ImageView exmobi_preview_end;
	private ImageView exmobi_preview_exit;
	private TextView exmobi_preview_text;
	private TextView exmobi_preview_text0;
	private TextView  exmobi_preview_text_title;
    private TextView  exmobi_preview_text_content;
    private TextView  exmobi_preview_text_cont;

	/**
	 * Same list object as the PhotoPreview's; each entry gives the title, content and src for one
	 * page.
	 */
	public List<ImgInfo> SourceDateList;
	/**
	 * Static, so each new instance replaces it; initView's view lookups and the save button's
	 * toasts use whichever context was set last.
	 */
	public static Context context_ = null;
	public SamplePagerAdapter previewAdapter;
	public String url_;
	public PopwindowView popWindow;
	private int oldPage;
	/**
	 * Last state reported to onPageScrollStateChanged.
	 */
	private int currentPageScrollStatus;
	/**
	 * -1 means no page has been selected yet; onPageSelected compares the new index with it to
	 * tell a backward swipe from a forward one.
	 */
	private int lastSelectIndex = -1;
	/**
	 * While either flag is true, onPageSelected leaves currentPage_ alone; ispressFirstOrLast is
	 * cleared again after each selection.
	 */
	boolean ispressFirstOrLast = false;
	boolean isPopSelectPage = false;
	/**
	 * Set on any touch of the pager and cleared after a save attempt.
	 */
	boolean isOntouch = false;
	boolean isLandscape = false;
	private float mScale = 1;
	ArrayList<Integer> preloadList_ = new ArrayList<Integer>();
	/**
	 * Maps a page position to its page object for findViewFromObject.
	 */
	private HashMap<Integer,Object> mObjs = new LinkedHashMap<Integer, Object>();
	/**
	 * Null until a URL carrying the "#imageload#" marker is instantiated; after that it holds the
	 * last options built, and later pages without the marker reuse them.
	 */
	DisplayImageOptions options = null;
	
    /**
     * Only inflates and attaches the layout; child fields stay null until initView binds them.
     */
    public PhotoPreviewLayout(Context context){
    	super(context);
    	context_ = context;
    	isMoveUp = false;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Layout resources are resolved by name at run time through Utils.getResourcesIdentifier
		// rather than through a generated R class.
		RelativeLayout viewp = (RelativeLayout)inflater.inflate(Utils.getResourcesIdentifier(context, "R.layout.exmobi_imgspreview"), null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		addView(viewp,params);
    }
    
	static boolean isInitImgLoad = false;
	/**
	 * Static, true while a photo tap has hidden the overlays, so that onPageScrolled keeps the
	 * text panel hidden during later swipes; initView resets it.
	 */
	static boolean isDissmissOpretoer = false;
	
    /**
     * Preconditions: view.SourceDateList must be non-empty and info.index must lie in 1..size,
     * because the first title is read at index currentPage_-1.
     */
    public void initView(PhotoPreview view){
    	
    	photoView = view;
    	isDissmissOpretoer = false;
    	if(!isInitImgLoad){
             isInitImgLoad = true;
    	}
    	SourceDateList = photoView.SourceDateList;
    	info = photoView.info;
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	// info.index is 1-based; for example, index 3 opens the pager at item 2 and shows "3" in
    	// the counter.
    	currentPage_ = info.index;
    	totalPage_ = SourceDateList.size();
    	
    	exmobi_preview_rl = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_rl"));
    	exmobi_preview_rl_bg = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_rl_bg"));
    	exmobi_memubar = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_memubar"));
    	exmobi_imgs_textliner = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_imgs_textliner"));
    	exmobi_memubar_bg = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_memubar_bg"));
    	exmobi_imgs_cover = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_imgs_cover"));
    	mViewPager = (ViewPager)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_viewpage"));
    	exmobi_preview_end = (ImageView)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_end"));
    	exmobi_preview_exit = (ImageView)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_exit"));
    	exmobi_preview_text = (TextView)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_text"));
    	exmobi_preview_text0 = (TextView)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_text0"));
    	exmobi_preview_text_title = (TextView)findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_text_title"));
    	exmobi_preview_text_content = (TextView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_text_content"));
    	exmobi_preview_text_cont = (TextView) findViewById(Utils.getResourcesIdentifier(context_, "R.id.exmobi_preview_text_cont"));

    	// Used below as the clamping bounds when the text panel is dragged.
    	screenWidth  = dm.widthPixels;
    	screenHeight = dm.heightPixels;

    	// Only the exact value "0" hides the save button; any other value shows it.
    	if(info.download.equals("0")){ //下载按钮 为0 不显示 为1显示
    		exmobi_preview_end.setVisibility(View.GONE);
    	}else{
    		exmobi_preview_end.setVisibility(View.VISIBLE);
    	}
    	String title = SourceDateList.get(currentPage_-1).title;
    	int defaultBgColor = Color.parseColor("#000000");
    	int defaultBorderColor = Color.parseColor("#000000");
    	int color;
		// If CSSUtil rejects bgColor with IllegalArgumentException, the fallback is black, the
		// same as the default colour.
		try {
			color = CSSUtil.parseColor(info.bgColor, defaultBgColor, true);
		} catch (IllegalArgumentException e) {
			color = defaultBorderColor; //设置新颜色
		} 
    	exmobi_preview_rl.setBackgroundColor(color);
		exmobi_preview_text_title.setText(title);
		
		title = SourceDateList.get(currentPage_-1).content;
		exmobi_preview_text_content.setText(title);
		
		// A non-empty pageText shows a tappable line that runs execAction.
		if(info.pageText.length() > 0){
			  exmobi_preview_text_cont.setVisibility(View.VISIBLE);
			  exmobi_preview_text_cont.setText(info.pageText);
		}else{
			  exmobi_preview_text_cont.setVisibility(View.GONE);
		}
		// Only the "news" type shows the text panel and its cover.
		if(info.type.equals("news")){
			exmobi_imgs_textliner.setVisibility(View.VISIBLE);
			exmobi_imgs_cover.setVisibility(View.VISIBLE);
		}else{
			exmobi_imgs_textliner.setVisibility(View.GONE);
			exmobi_imgs_cover.setVisibility(View.GONE);
		}
		previewAdapter = new SamplePagerAdapter();
		mViewPager.setAdapter(previewAdapter);
		// The pager is 0-based, so 1-based page N is item N-1; lastSelectIndex is seeded with the
		// same value so the first selection has something to compare against.
		mViewPager.setCurrentItem(currentPage_-1);
		lastSelectIndex = currentPage_-1;
		exmobi_preview_rl_bg.setVisibility(View.VISIBLE);
		// Visible but fully transparent; pressing the text panel raises it to 0.7 alpha.
		exmobi_preview_rl_bg.setAlpha(0);

    	// With one image or none, the menu bar and its background are hidden.
    	if(totalPage_ <= 1){
    		exmobi_memubar.setVisibility(View.GONE);
    		exmobi_memubar_bg.setVisibility(View.GONE);
    	}
    	// The counter is split into two views: text0 holds the current page and text holds
    	// "/total", for example "2" and "/5".
    	exmobi_preview_text.setText("/"+totalPage_);
    	exmobi_preview_text0.setText(""+currentPage_);
    	
    	 exmobi_preview_text_cont.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				  execAction();
 			}
 		   });
    	
		exmobi_preview_end.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
		            ContentResolver cr = context_.getContentResolver();
		            // The picture shown, as the image loader keeps it in its memory cache under the
		            // source URL and the size it was shown at. If it is not there, bmp is null and
		            // the failure toast is shown.
		            List<Bitmap> shown = MemoryCacheUtils.findCachedBitmapsForImageUri(
		            		SourceDateList.get(currentPage_-1).src, ImageLoader.getInstance().getMemoryCache());
		            // The loader keeps one size per URI in memory because initImageLoader denies
		            // multiple sizes, so the first match is taken.
		            Bitmap bmp = shown.isEmpty() ? null : shown.get(0);
		            String url = MediaStore.Images.Media.insertImage(cr, bmp, "exmobi", "");
		            // Success needs both a cached bitmap and a non-null row URL from MediaStore.
		            if(bmp != null && url != null){
			            Toast.makeText(context_, "保存至相册成功!", Toast.LENGTH_SHORT).show();
		            }else{
		  	           Toast.makeText(context_, "保存至相册失败!", Toast.LENGTH_SHORT).show();
		            }
		        } catch (Exception e) {
		            // Exceptions are only printed, so no toast appears in that case.
		            e.printStackTrace();
		        }
				isOntouch = false;
			}
		});
		
		exmobi_preview_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same teardown as the Back key in onKeyUp, followed by clearing the image caches
				// and posting a ClosePageEvent for the page that hosts the PhotoPreview.
				previewAdapter.mPreviewManager.clearAllObserver();
				previewAdapter.mPreviewManager.clearPrefiewInfo();
				previewAdapter.notifyDataSetChanged();
				release(); //清除内存中的缓存
				ClosePageEvent event = new ClosePageEvent();
				event.htmlPage_ = photoView.getPage();
				EventManager.getInstance().postEvent(0, event, context_);
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int selectIndex) {
				// The counter moves one step per selection, whatever the size of the jump. For
				// example, with lastSelectIndex 2 and a new index of 1, currentPage_ goes from 3
				// to 2; an index equal to or above the last one counts as forward. Results are
				// clamped to 1..totalPage_.
				if(!ispressFirstOrLast && !isPopSelectPage){
					if(lastSelectIndex != -1 && (lastSelectIndex > selectIndex)){
						currentPage_--;
						if(currentPage_ <= 1){
							currentPage_ = 1;
						}
					}else{
						currentPage_++;
						if(currentPage_ >= totalPage_){
							currentPage_ = totalPage_;
						}
					}
				}
				// Updated even when the flags suppressed the step, so the next comparison starts
				// from the page actually shown.
				lastSelectIndex = selectIndex;
				
				Log.e("preview&&&&&&==currentPage_end===" + currentPage_);
		    	exmobi_preview_text.setText("/"+totalPage_);
		    	exmobi_preview_text0.setText(""+currentPage_);
				String title = SourceDateList.get(currentPage_-1).title;
				exmobi_preview_text_title.setText(title);
				
				String content = SourceDateList.get(currentPage_-1).content;
				exmobi_preview_text_content.setText(content);
				
				// This only hides the panel; onPageScrolled is what shows it again for pages that
				// have text.
				if(title.length() <= 0 && content.length() <= 0){
					exmobi_imgs_textliner.setVisibility(View.GONE);
					exmobi_imgs_cover.setVisibility(View.GONE);
				}
				
				ispressFirstOrLast = false;
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Offsets under 0.0001 count as zero, which marks the scroll as IDLE.
				float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;
				if (effectOffset == 0) {
					state_ = State.IDLE;
				}
               
                if (position == 0) {

                    if (positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
                    }
                } else if (position == totalPage_ - 1) {
                    if (positionOffsetPixels == 0 && currentPageScrollStatus == 1) {
                    }
                }
                  
				// Runs on every scroll frame and reads currentPage_, so during a drag it shows the
				// text of the page last counted rather than the page being revealed.
				String title = SourceDateList.get(currentPage_-1).title;
				String content = SourceDateList.get(currentPage_-1).content;
				// The panel is shown only for "news" previews and only while a tap has not hidden
				// the overlays.
				if(info.type.equals("news") && !isDissmissOpretoer){
					exmobi_imgs_textliner.setVisibility(View.VISIBLE);
					exmobi_imgs_cover.setVisibility(View.VISIBLE);
					exmobi_preview_text_title.setText(title);
					exmobi_preview_text_content.setText(content);
				}else{
					exmobi_imgs_textliner.setVisibility(View.GONE);
					exmobi_imgs_cover.setVisibility(View.GONE);
				}
				// A page with neither title nor content also hides the dark background; otherwise
				// the background stays visible but transparent.
				if(title.length() <= 0 && content.length() <= 0){
					exmobi_preview_rl_bg.setVisibility(View.GONE);
					exmobi_preview_rl_bg.setAlpha(0f);
				}else{
					exmobi_preview_rl_bg.setVisibility(View.VISIBLE);
		            exmobi_preview_rl_bg.setAlpha(0f);
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				currentPageScrollStatus = state;
			}
		});
		
		// Returns false so the ViewPager still gets the event and can swipe.
		mViewPager.setOnTouchListener(new OnTouchListener() { 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isOntouch = true;
				return false;
			}
		});
		
		// Lets the user drag the text panel up and down. On press, the background darkens and the
		// raw touch point is saved. Each move shifts the panel by the delta since the last event,
		// and release decides whether it springs back.
		exmobi_imgs_textliner.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				    case MotionEvent.ACTION_DOWN:
				    	exmobi_preview_rl_bg.setAlpha(0.7f);
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						int dx = (int)event.getRawX() - lastX;
	                    int dy = (int)event.getRawY() -lastY;
	                    // Records only the direction of the latest move; that last direction
	                    // decides what ACTION_UP does.
	                    if(dy > 0){
							isMoveUp = false;
						}else{
							isMoveUp = true;
						}
						int left = v.getLeft()+ dx;
						// The -1 sentinels mean no origin has been recorded yet. The origin is
						// taken on the first move of a drag, including that first delta, and is
						// kept until clearStatus resets it.
						if(orileft == -1) orileft = left;
	                    int top = v.getTop()+dy;
	                    if(oritop == -1) oritop = top;
	                    int right = v.getRight()+dx;
	                    if(oriright == -1) oriright = right;
	                    int bottom = v.getBottom()+dy;
	                    if(oribottom == -1) oribottom = bottom;
	                    // Horizontal clamping is computed, but the layout call below uses the
	                    // saved orileft and oriright, so only top and bottom take effect.
	                    if(left < 0){
	                    	 left = 0;
							 right = left+v.getWidth();
	                    }
	                    if(right > screenWidth){
	                    	 right = screenWidth;
	                    	 left = right-v.getWidth();
	                    }
	                    // The panel's top stays at least 48dp from the screen's top edge. For
	                    // example, for a 200 px tall panel whose top would land at 100 px while
	                    // the limit is 144 px, top becomes 144 and bottom 344.
	                    if(top <= Utils.changeDipToPx(48)){
	                    	 top = Utils.changeDipToPx(48);
	                    	 bottom = top+v.getHeight();
	                    }
	                    if(bottom > screenHeight){
	                    	 bottom = screenHeight;
	                    	 top = bottom-v.getHeight();
	                    }
	                    
	                    // 水平方向保持原位置，只上下移动
	                    v.layout(orileft, top, oriright, bottom);
	                    // Saved so the next ACTION_MOVE applies only the new movement.
	                    lastX = (int) event.getRawX(); 
	                    lastY = (int) event.getRawY(); 
	                    break;
					case MotionEvent.ACTION_UP:
						// When the last movement was downward, or there was no move at all, the
						// panel returns to its recorded origin; after an upward drag it stays
						// where it was released.
						if(!isMoveUp){
							// The layout jumps to the origin immediately, and this animation
							// starts the drawing at the old offset (v.getTop()-oritop) and slides
							// it back to zero over 300 ms; the background clears when it ends.
							TranslateAnimation anim = new TranslateAnimation(0,0,
										(v.getTop()-oritop),0); 				
								 anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										exmobi_preview_rl_bg.setAlpha(0f);
									}
								});
								anim.setDuration(300);
								v.startAnimation(anim);
								 v.layout(orileft, oritop, oriright, oribottom);
						}
						isMoveUp = false;
						break;
					}
					return false;
				}
		});
    }
    
    /**
     * Raw screen coordinates of the previous touch event during a panel drag.
     */
    int lastX , lastY; 
    /**
     * Screen size in pixels, read from the display metrics when initView runs.
     */
    int screenWidth ,screenHeight ;
    
    /**
     * Sets only the counter value; it neither moves the pager nor refreshes the text views.
     */
    public void setCrrentPage(int currentPage) {
		currentPage_ = currentPage;
	}
    
    private enum State {
        IDLE, GOING_LEFT, GOING_RIGHT, GOING_LAST
    }
    
	private State state_;
	
	/**
	 * Treats offsets within 0.0001 of zero as no scroll, since the pager reports float fractions.
	 */
	private boolean isSmall(float positionOffset) {
        return Math.abs(positionOffset) < 0.0001;
    }
	
	/**
	 * Looks up the object stored for the position, then scans only the pages the pager currently
	 * holds as children; it returns null when no object is stored or its page is not attached.
	 */
	public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        if (o != null) {
            final PagerAdapter adapter = mViewPager.getAdapter();
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                final View childAt = mViewPager.getChildAt(i);
                if (adapter.isViewFromObject(childAt, o)) {
                    return childAt;
                }
            }
        }
        return null;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Orientations other than portrait or landscape leave isLandscape unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  // 确定横竖屏
			isLandscape = false; 
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
            // Back consumes the key and clears the preview data, but unlike the exit button it
            // neither clears the image caches nor posts a ClosePageEvent.
            case KeyEvent.KEYCODE_BACK:
          	  	//清除预览数据
          	  	previewAdapter.mPreviewManager.clearAllObserver();
			    previewAdapter.mPreviewManager.clearPrefiewInfo();
			    previewAdapter.notifyDataSetChanged();
          	  	result = true;
          	    break;
          	default:
          	    result = super.onKeyUp(keyCode, event);
		}   
		return result;
	}
	
	/**
	 * Must run before any ImageLoader call in this class; the memory cache keeps pictures at most
	 * 480x800. LIFO loads the newest request first, so the page just swiped to loads before older
	 * queued pages.
	 */
	public static void initImageLoader(Context context) {
	    // This configuration tuning is custom. You can tune every option, you may tune some of them,
	    // or you can create default configuration by
	    //  ImageLoaderConfiguration.createDefault(this);
	    // method.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "topnews/Cache");
		
		Log.d("cacheDir" + cacheDir.getPath());
	    // Three loader threads run at a time; file names are the MD5 of the URI, and every display
	    // caches in memory unless per-call options say otherwise.
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	    .memoryCacheExtraOptions(480, 800) // default = device screen dimensions
	    .threadPoolSize(3)
	    .threadPriority(3)
	    .denyCacheImageMultipleSizesInMemory()
	    .discCacheFileNameGenerator(new Md5FileNameGenerator())
	    .tasksProcessingOrder(QueueProcessingType.LIFO)
	    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).build())
	    .build();
	    // Initialize ImageLoader with configuration.
	    ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Serves one page per URL in AdapterDataManager's preview list. Its observer is registered
	 * with the manager, so changes there reach notifyDataSetChanged.
	 */
	class SamplePagerAdapter extends PagerAdapter {
		private AdapterDataManager mPreviewManager  = AdapterDataManager.getInstance();
        private MyDataSetObserver mObserver = new MyDataSetObserver();
		private  ArrayList<String> sDrawables ;
	    SamplePagerAdapter() {
			 
	    	mPreviewManager.addObserver(mObserver);	
	    	// Holds the manager's list itself, so getCount always reads that list's current size.
	    	sDrawables = mPreviewManager.getPreviewInfo();
		}

		@Override
		public int getCount() {
			return sDrawables.size();
		}
        
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String url = sDrawables.get(position);
			// For a URL with the marker, the part after the first marker builds display options
			// with the preview's charset, while the full URL, marker included, is still what gets
			// loaded. A URL that ends with the marker leaves no second element after split.
			if(url.contains("#imageload#")){
    			String temUrl = url.split("#imageload#")[1];
    			options = Options.getListOptions(GaeaMain.getContext(), temUrl,info.charset);
    		}
			
			View v = inflater.inflate(Utils.getResourcesIdentifier(container.getContext(), "R.layout.exmobi_image_detail_fragment"), container, false);
			final PhotoView photoView = (PhotoView) v
					.findViewById(Utils.getResourcesIdentifier(container.getContext(), "R.id.exmobi_image"));
			final ProgressBar progressBar = (ProgressBar) v
					.findViewById(Utils.getResourcesIdentifier(container.getContext(), "R.id.exmobi_loading"));
			
			// CENTER keeps the spinner-time image and the failure placeholder at their natural
			// size; zoom and FIT_CENTER are turned on only once a real image arrives.
			photoView.setScaleType(ImageView.ScaleType.CENTER);
			ImageLoader.getInstance().displayImage(url, photoView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the page shows a tap-to-load placeholder with zoom off. Tapping
					// it retries the same URI with the same options, and the click listener stays
					// set, so a page that fails again can be tapped again.
					progressBar.setVisibility(View.GONE);
					// 加载失败时点击图片重新加载
					((PhotoView) view).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							progressBar.setVisibility(View.VISIBLE);
							((PhotoView) view).setScaleType(ImageView.ScaleType.CENTER);
							((PhotoView) view).setZoomable(false);
							ImageLoader.getInstance().displayImage(imageUri, (PhotoView) view, options,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											progressBar.setVisibility(View.VISIBLE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											progressBar.setVisibility(View.GONE);
										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											progressBar.setVisibility(View.GONE);	
											((PhotoView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
											((PhotoView) view).setZoomable(true);
										}
										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											progressBar.setVisibility(View.GONE);
										}
									});
							
						}
					});
					((PhotoView) view).setScaleType(ImageView.ScaleType.CENTER);
					((PhotoView) view).setZoomable(false);
					((PhotoView) view).setImageResource(Utils.getResourcesIdentifier(container.getContext(), "R.drawable.base_big_img_clickload"));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					((PhotoView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
					((PhotoView) view).setZoomable(true);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					progressBar.setVisibility(View.GONE);
				}
			});
			// Any tap on the image, on or off the picture, toggles the overlays.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){

				@Override
				public void onPhotoTap(View view, float x, float y) {
					dissmissOpretoer();
				}

				@Override
				public void onOtherTap(float x, float y) {
					dissmissOpretoer();
				}
				
			});
			// The inflated page view is itself the key object, which is what the identity check in
			// isViewFromObject expects.
			container.addView(v, LayoutParams.MATCH_PARENT,
		            LayoutParams.MATCH_PARENT);
			return v;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Object o = mObjs.get(position);
            mObjs.remove(o);
            container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
		     // The default answer means the pages are unchanged, so notifyDataSetChanged updates
		     // the count without rebuilding pages already created.
		     return super.getItemPosition(object);
		}
		/**
		 * Forwards each change notice from AdapterDataManager to notifyDataSetChanged.
		 */
		private class MyDataSetObserver extends DataSetObserver {
		    @Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		    
		}
	}
	
    /**
     * True when the latest drag movement was upward; ACTION_UP then leaves the panel where it was
     * released.
     */
    boolean isMoveUp = false;
    FrameLayout.LayoutParams lyp = null;
    /**
     * Panel bounds at the start of a drag; -1 means not yet recorded.
     */
    int orileft=-1, oritop=-1,oriright=-1,oribottom=-1;
	/**
	 * Loaded once per instance from the application context and reused on every toggle.
	 */
	Animation butomanimation  = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_in_anim")); //底部的动画效果
	Animation butomanimationout  = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_out_anim")); //底部的动画效果
	Animation topanimation  = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_in_anim")); //顶部的动画效果
	Animation topanimationout  = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_out_anim")); //顶部的动画效果
    // 切换顶部菜单栏和底部文字栏的显示状态
	 public void dissmissOpretoer() {
		if (exmobi_memubar.getVisibility() == View.VISIBLE) {
			isDissmissOpretoer = true;
			exmobi_memubar.startAnimation(topanimationout);
		    exmobi_memubar_bg.startAnimation(topanimationout);
		    exmobi_imgs_textliner.startAnimation(butomanimationout);
		    exmobi_imgs_cover.startAnimation(butomanimationout);
			exmobi_memubar.setVisibility(View.GONE);
			exmobi_memubar_bg.setVisibility(View.GONE);
			exmobi_imgs_textliner.setVisibility(View.GONE);
			exmobi_imgs_cover.setVisibility(View.GONE);
			// Clears any darkening left over from a press on the text panel.
			exmobi_preview_rl_bg.setAlpha(0);
		} else {
			isDissmissOpretoer = false;
			exmobi_memubar.startAnimation(topanimation);
			exmobi_memubar_bg.startAnimation(topanimation);
			exmobi_imgs_textliner.startAnimation(butomanimation);
			exmobi_imgs_cover.startAnimation(butomanimation);
			exmobi_memubar.setVisibility(View.VISIBLE);
			exmobi_memubar_bg.setVisibility(View.VISIBLE);
			exmobi_imgs_textliner.setVisibility(View.VISIBLE);
			exmobi_imgs_cover.setVisibility(View.VISIBLE);
		}
	}
	 
	 /**
	  * Fades the panel background and then sets its alpha to zero.
	  */
	 public void dissmissBg(){
		    Animation animation = AnimationUtils.loadAnimation(GaeaMain.getContext(), Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadeout_alpha"));
		 	exmobi_preview_rl_bg.startAnimation(animation);
		 	exmobi_preview_rl_bg.setAlpha(0);
	 }
    
	public void release() {
		// When cache is "0", the disk cache is also wiped; the memory cache is cleared in every
		// case.
		if(info.cache.equals("0")){
			ImageLoader.getInstance().clearMemoryCache(); //清除内存缓存
			ImageLoader.getInstance().clearDiskCache(); //清除磁盘缓存
		}
		ImageLoader.getInstance().clearMemoryCache(); //清除内存缓存
	}

	/**
	 * Resets drag state so the next drag records a fresh origin.
	 */
	public void clearStatus() {
		lastX = 0;
		lastY = 0;
		orileft=-1;
		oritop=-1;
		oriright=-1;
		oribottom=-1;
	}
	
	/**
	 * Does nothing unless pageHref is non-empty. Otherwise it builds a URL relative to the current
	 * page's app id and location, reads the target from the preview's attributes with an empty
	 * default, and lets that page open the link.
	 */
	private void execAction() {
		if(info.pageHref != null && info.pageHref.length() > 0){  
        	HtmlPage page = Utils.getPageButAlertPage();
        	String onclick = Utils.getUrlPath(page.appid_, info.pageHref, page.pageLocation_,page.pushidentifier_,page.pWindow_);
        	String target = photoView.getAttributes().getAttribute_Str(
					234, "");
            AttributeLink link = photoView.getOnClickLink(onclick, "", "", Utils.getTargetTypebyString(target));
    	    page.handleLinkOpen(link, photoView, false,GaeaMain.context_);
		}
		
	}
}
