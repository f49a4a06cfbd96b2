/*
 * Shows a multi-page file preview as a swipeable pager of page images, fetching page files on
 * request and loading each into a zoomable view once its file exists on disk. The page paths come
 * from a shared data manager list held by the inner adapter, and a page whose file is still
 * missing is polled every 200 ms through a handler until it appears. The buttons, the page picker
 * popup and swipes queue 1-based page numbers in preloadList_ and request them through
 * sendHttpRequest. Each finished page has to be reported through setPreloadGone, which requests
 * the next queued page and, once the queue is empty, makes the pager move recorded in mState or in
 * the flags. currentPage_ is 1-based while pager items are 0-based, so item n shows page n + 1.
 */
package com.welmerex.photoview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.DisConnectEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.FilePreview;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.manager.AdapterDataManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.photoview.PhotoView;
import com.welmerex.photoview.PhotoViewAttacher;
import com.welmerex.photoview.PullOutIntTransformer;
import com.welmerex.photoview.ZoomInoutTransformer;
import com.welmerex.xloc.location.Log;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

public class ViewPagerActivity extends Activity
{
    /**
     * Owns the page path list and the data manager observer; it is created once in onCreate and
     * set on the pager again at every orientation change.
     */
    private SamplePagerAdapter previewAdapter;

    private ArrayList<PhotoView> imgViews;

    /**
     * fileName_ and url_ come from the launching intent and are copied into every preview request;
     * a null or empty url_ makes sendHttpRequest return without sending anything.
     */
    public String fileName_;
    /**
     * 1-based page the user is on; it is -1 when the intent carries no value, which keeps
     * doGetCurrentPage from sending any request.
     */
    public int currentPage_;
    public int totalPage_;
    public String url_;

    private View mLeft;
    private View mRight;

    private ViewPager mViewPager;

    private ImageView exmobi_preview_start;

    private ImageView exmobi_preview_pre;

    private ImageView exmobi_preview_next;

    private ImageView exmobi_preview_end;

    private ImageView exmobi_preview_exit;

    private TextView exmobi_preview_text;

    private TextView exmobi_preview_preload;

    private RelativeLayout exmobi_preview_rl;

    private RelativeLayout exmobi_preview_rl_bg;

    private LinearLayout exmobi_memubar;

    /**
     * Last scroll state reported by the pager; the value 1 is ViewPager.SCROLL_STATE_DRAGGING, so
     * the first and last page hints appear only while the user drags against an edge.
     */
    private int currentPageScrollStatus;

    /**
     * Queue of 1-based page numbers still to fetch; pages are appended at the end, the head is
     * requested after each completion, and the same page may be queued more than once.
     */
    ArrayList<Integer> preloadList_ = new ArrayList<Integer>();
    /**
     * Pager item selected last, or -1 before any selection; onPageSelected compares the new item
     * against it to tell a backward swipe from a forward one.
     */
    private int lastSelectIndex = -1;

    /**
     * Set before a jump to the first page, or to a picked page through doGetSelectPage, so the
     * next onPageSelected keeps currentPage_ instead of stepping it by one; that callback clears
     * it.
     */
    boolean ispressFirstOrLast = false;

    /**
     * Set by getSelectPage; it stops onPageSelected from stepping the counter and makes
     * setPreloadGone move to the picked page once the queue is empty.
     */
    boolean isPopSelectPage = false;

    /**
     * True once the user touches the pager while no page is loading; it makes onPageSelected
     * request neighbouring pages itself, and every button action clears it.
     */
    boolean isOntouch = false;

    /**
     * Selects the landscape zoom calculation in instantiateItem; it is set in onCreate and again
     * in onConfigurationChanged.
     */
    boolean isLandscape = false;

    /**
     * Set just before onConfigurationChanged moves the pager, so the onPageSelected that follows
     * is ignored and currentPage_ stays unchanged.
     */
    boolean isonConfigurationChanged = false;

    /**
     * Page picker popup, built anew on each tap of the page counter.
     */
    public PopwindowView popWindow;

    private float mScale = 1.0f;

    /**
     * Edge hint toast, kept so that a new one is shown only after the previous one has left the
     * screen.
     */
    private Toast toast = null;

    /**
     * Static reference to the running instance, set in onCreate and set back to null in onDestroy.
     */
    public static Activity ViewPagerActivityIns_ = null;

    private Handler handler_ = null;

    /**
     * Landscape zoom multiplier for phones, read from the skin and clamped to 0.5..1.0 by loadCss.
     */
    float phoneland_;

    /**
     * Landscape zoom multiplier for pads, clamped to 0.5..1.0 the same way.
     */
    float padland_;

    boolean isPad = false;

    private static enum State {
        IDLE, GOING_LEFT, GOING_RIGHT, GOING_LAST
    };

    /**
     * Pager move still owed after the page fetches started by a button have finished;
     * setPreloadGone consumes it, and onPageScrolled resets it to IDLE whenever the offset is
     * effectively zero.
     */
    private State mState;

    /**
     * Maps a pager position to the page view created for it; instantiateItem fills it, destroyItem
     * empties it, and findViewFromObject reads it.
     */
    private HashMap<Integer, Object> mObjs = new LinkedHashMap<Integer, Object>();

    /**
     * The two butom animations show and hide the bottom menu bar and the two top animations show
     * and hide the exit button, both in dissmissOpretoer; they are loaded during field
     * initialisation with GaeaMain.getContext(), which runs before onCreate sets the context to
     * this activity.
     */
    Animation butomanimation = AnimationUtils
            .loadAnimation(
                    GaeaMain.getContext(),
                    Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_in_anim"));
    Animation butomanimationout = AnimationUtils
            .loadAnimation(
                    GaeaMain.getContext(),
                    Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadebutom_out_anim"));

    Animation topanimation = AnimationUtils
            .loadAnimation(
                    GaeaMain.getContext(),
                    Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_in_anim"));
    Animation topanimationout = AnimationUtils
            .loadAnimation(
                    GaeaMain.getContext(),
                    Utils.getResourcesIdentifier(GaeaMain.getContext(), "R.anim.exmobi_fadetop_out_anim"));

    /**
     * Reads the start page, page count, url and file name from the intent, binds the views and the
     * adapter, and moves the pager to the start page without animation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewPagerActivityIns_ = this;

        // 硬件加速处理
        MobArkAgent.setHardwareAccelerated(this);

        ActivityUtil.setNoTitle(this);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscape = true;
        }

        setContentView(Utils.getResourcesIdentifier(this,
                "R.layout.exmobi_preview"));
        GaeaMain.setContext(this);

        // The device type decides whether instantiateItem multiplies the landscape zoom by
        // padland_ or by phoneland_.
        isPad = Global.getGlobal().getDeviceType().equalsIgnoreCase("pad");
        // Has to run before the adapter is attached, because instantiateItem reads the clamped
        // ratios that loadCss sets.
        loadCss();
        // Without extras, both currentPage_ and totalPage_ fall back to -1.
        currentPage_ = getIntent().getIntExtra("currentPage", -1);
        totalPage_ = getIntent().getIntExtra("totalPage", -1);
        url_ = getIntent().getStringExtra("url");
        fileName_ = getIntent().getStringExtra("fileName");

        exmobi_preview_rl = (RelativeLayout) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_rl"));
        exmobi_preview_rl_bg = (RelativeLayout) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_rl_bg"));
        exmobi_memubar = (LinearLayout) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_memubar"));
        mViewPager = (HackyViewPager) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_viewpage"));

        exmobi_preview_start = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_start"));
        exmobi_preview_pre = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_pre"));
        exmobi_preview_next = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_next"));
        exmobi_preview_end = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_end"));
        exmobi_preview_exit = (ImageView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_exit"));
        exmobi_preview_text = (TextView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_text"));
        exmobi_preview_preload = (TextView) findViewById(Utils
                .getResourcesIdentifier(this, "R.id.exmobi_preview_preload"));

        previewAdapter = new SamplePagerAdapter();
        mViewPager.setAdapter(previewAdapter);
        // ViewPager raises an offscreen limit below 1 to 1, so one page on each side of the
        // current one stays instantiated.
        mViewPager.setOffscreenPageLimit(0);
        // Pages 1 and below leave the pager on item 0 with lastSelectIndex at -1, so the first
        // selection counts as a forward step; later start pages seed lastSelectIndex with the
        // start item.
        if (currentPage_ > 1)
        {
            mViewPager.setCurrentItem(currentPage_ - 1, false);
            lastSelectIndex = currentPage_ - 1;
        }

        initView();

        // Polls until the page file exists, then shows it
        handler_ = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Only messages that carry the code posted by instantiateItem and a position still
                // inside the path list are handled; a position beyond a list that has shrunk ends
                // that poll.
                if (msg.arg1 == 20001
                        && msg.arg2 < previewAdapter.sDrawables.size())
                {
                    File file = new File(
                            previewAdapter.sDrawables.get(msg.arg2));
                    if(file != null && file.exists()){
                        PhotoView v = (PhotoView) msg.obj;

                        String path = previewAdapter.sDrawables
                                .get(msg.arg2);
                        ImageLoader
                                .getInstance()
                                .displayImage("file://" + path, v);

                        v.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
                        {

                            @Override
                            public void onPhotoTap(View view, float x, float y)
                            {
                                dissmissOpretoer();
                            }

                            @Override
                            public void onOtherTap(float x, float y)
                            {
                                dissmissOpretoer();
                            }
                        });
                    }
                    else{
                        // A new Message is built for the retry because the looper recycles the one
                        // being handled after handleMessage returns; polling repeats every 200 ms
                        // until the file appears or the position leaves the list.
                        Message msg2 = new Message();
                        msg2.arg1 = 20001;
                        msg2.arg2 = msg.arg2;
                        msg2.obj = msg.obj;
                        handler_.sendMessageDelayed(msg2, 200L);
                    }
                }
            }

        };

    }

    public void setPageAnimationPullOutIn(){
        // The next touch or button press sets ZoomInoutTransformer again, so this transformer
        // lasts only until then.
        mViewPager.setPageTransformer(true, new PullOutIntTransformer());
    }




    public void setCrrentPage(int currentPage){
        // Only the counter changes; the label and the pager stay as they are.
        currentPage_ = currentPage;
    }

    /**
     * Queues the picked page and its two neighbours that fall inside 1..totalPage_, then requests
     * the picked page. For page 5 of 10 the queue becomes [5, 4, 6] and page 5 is requested; the
     * completions of 5, 4 and 6 each request the next head, and once the queue is empty
     * setPreloadGone moves the pager to item 4.
     */
    public void getSelectPage(int page)
    {
        isPopSelectPage = true;
        currentPage_ = page;
        int index = currentPage_;
        if (index >= 1 && index <= totalPage_)
        {
            preloadList_.add(index);
        }
        index = currentPage_ - 1;
        if (index >= 1 && index <= totalPage_)
        {
            preloadList_.add(index);
        }
        index = currentPage_ + 1;
        if (index >= 1 && index <= totalPage_)
        {
            preloadList_.add(index);
        }

        previewAdapter.doGetCurrentPage(currentPage_);
    }

    /**
     * Called when page indexPage has finished loading: it hides the loading label, drops that page
     * from the queue and requests the next one. Only when the queue is empty does it make the
     * deferred pager move.
     */
    public void setPreloadGone(int indexPage)
    {
        exmobi_preview_preload.setVisibility(View.GONE);
        preloadComplete(indexPage);
        if (preloadList_.size() <= 0 && currentPage_ > 0)
        {
            Log.e("setPreloadGone == " + mState);
            // Steps one item forward from wherever the pager sits now, rather than to a fixed
            // page.
            if (mState == State.GOING_RIGHT)
            {
                mState = State.IDLE;
                int dex = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(dex + 1);
            }

            if (mState == State.GOING_LEFT)
            {
                mState = State.IDLE;
                int dex = mViewPager.getCurrentItem();
                dex--;
                Log.e("getCurrentItem == " + dex);
                // Going left from item 0 would give -1, so the pager stays where it is.
                if (dex >= 0)
                {
                    mViewPager.setCurrentItem(dex);
                }
            }

            Log.e("setPreloadGone == " + mState);
            // The end button has already set currentPage_ to totalPage_, so this lands on item
            // totalPage_ - 1.
            if (mState == State.GOING_LAST)
            {
                mState = State.IDLE;
                int dex = currentPage_;
                if (dex <= totalPage_)
                {
                    mViewPager.setCurrentItem(dex - 1);
                }
            }

            if (isPopSelectPage)
            {
                mViewPager.setCurrentItem(currentPage_ - 1);
                isPopSelectPage = false;
            }

            // After a swipe, checks list index currentPage_ + 1 (the path of page currentPage_ +
            // 2) and queues page currentPage_ + 2 when that file is missing; the second check
            // reads list index currentPage_ - 1 and queues page currentPage_ - 2 when that file is
            // missing.
            if (isOntouch)
            {
                isOntouch = false;
                int index = currentPage_ + 1;
                if (index < previewAdapter.sDrawables.size())
                {
                    String path = previewAdapter.sDrawables.get(index);
                    File fi = new File(path);
                    if (!fi.exists())
                    {
                        if (currentPage_ + 2 >= 1
                                && currentPage_ + 2 <= totalPage_)
                        {
                            preloadList_.add(currentPage_ + 2);
                        }
                    }

                    index = currentPage_ - 1;
                    String path1 = previewAdapter.sDrawables.get(index);
                    File fi1 = new File(path1);
                    if (!fi1.exists())
                    {
                        if (currentPage_ - 2 >= 1
                                && currentPage_ - 2 <= totalPage_)
                        {
                            preloadList_.add(currentPage_ - 2);
                        }
                    }
                    
                    // No queued page number is below 1, so passing -1 removes nothing; the call
                    // only requests the new head of the queue, if there is one.
                    preloadComplete(-1);
                }

            }
        }
    }

    /**
     * Removes queue entries equal to pageIndex, then requests the page now at the head, which
     * keeps exactly one request running per completion.
     */
    private void preloadComplete(int pageIndex)
    {
        for (int i = 0; i < preloadList_.size(); i++)
        {
            int inter = preloadList_.get(i).intValue();
            if (pageIndex == inter)
            {
                preloadList_.remove(i);
            }
        }
        if (preloadList_.size() > 0)
        {
            previewAdapter.doGetCurrentPage(preloadList_.get(0).intValue());
        }
    }

    /**
     * Wires the buttons, the page counter popup, the pager listeners and the touch gate; it needs
     * currentPage_ and totalPage_ read first.
     */
    @SuppressLint("NewApi")
    private void initView()
    {
        exmobi_preview_rl_bg.setVisibility(View.VISIBLE);
        // The dimming layer stays VISIBLE but fully transparent; tapping the counter raises it to
        // 0.7 alpha and dissmissBg lowers it back to 0.
        exmobi_preview_rl_bg.setAlpha(0.0f);

        // With one page or an unknown count the menu bar is hidden, and dissmissOpretoer never
        // shows it again while totalPage_ <= 1.
        if (totalPage_ <= 1)
        {
            exmobi_memubar.setVisibility(View.GONE);
        }
        exmobi_preview_preload.setVisibility(View.GONE);

        // Label such as "3/10"; without intent extras it reads "-1/-1".
        exmobi_preview_text.setText(currentPage_ + "" + '/' + totalPage_);

        exmobi_preview_start.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	mViewPager.setPageTransformer(true, new ZoomInoutTransformer());
                isOntouch = false;
                // Ignored while a page is loading or when already on page 1. doGetFisetPage sets
                // currentPage_ to 1 and requests page 1 when there is more than one page, and the
                // pager jumps to item 0 at once instead of waiting for the fetch.
                if (exmobi_preview_preload.getVisibility() != View.VISIBLE
                        && currentPage_ != 1)
                {
                    ispressFirstOrLast = true;
                    previewAdapter.doGetFisetPage();

                    mViewPager.setCurrentItem(0);
                }

            }
        });
        exmobi_preview_pre.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	mViewPager.setPageTransformer(true, new ZoomInoutTransformer());
        		getPrePage();
            }
        });
        exmobi_preview_next.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	mViewPager.setPageTransformer(true, new ZoomInoutTransformer());
        		getNextPage();
            }

        });
        exmobi_preview_end.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            	
            	mViewPager.setPageTransformer(true, new ZoomInoutTransformer());
                isOntouch = false;
                // Ignored while a page is loading or when already on the last page. For page 4 of
                // 10 it queues [10, 9] and requests page 10; after both pages finish,
                // setPreloadGone moves the pager to item 9.
                if (exmobi_preview_preload.getVisibility() != View.VISIBLE
                        && currentPage_ != totalPage_)
                {
                    currentPage_ = totalPage_;
                    mState = State.GOING_LAST;
                    int index = currentPage_;
                    if (index >= 1 && index <= totalPage_)
                    {
                        preloadList_.add(index);
                    }
                    index = currentPage_ - 1;
                    if (index >= 1 && index <= totalPage_)
                    {
                        preloadList_.add(index);
                    }
                    previewAdapter.doGetCurrentPage(currentPage_);

                }

            }
        });
        exmobi_preview_exit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // While a page is loading, the first tap only hides the label; a later tap
                // releases the shared preview data and closes the activity.
                if (exmobi_preview_preload.getVisibility() == View.VISIBLE)
                {
                    exmobi_preview_preload.setVisibility(View.GONE);

                }
                else
                {
                    previewAdapter.mPreviewManager.clearAllObserver();
                    previewAdapter.mPreviewManager.clearPrefiewInfo();

                    previewAdapter.notifyDataSetChanged();
                    finish();
                }
            }
        });
        exmobi_preview_text.setOnClickListener(new View.OnClickListener()
        {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v)
            {
                // Fades the dimming layer in, then opens the page picker centred over the preview
                // layout.
                Animation animation = AnimationUtils
                        .loadAnimation(
                                GaeaMain.getContext(),
                                Utils.getResourcesIdentifier(
                                        GaeaMain.getContext(),
                                        "R.anim.exmobi_fadein_alpha"));
                exmobi_preview_rl_bg.startAnimation(animation);
                exmobi_preview_rl_bg.setVisibility(View.VISIBLE);
                exmobi_preview_rl_bg.setAlpha(0.7f);

                popWindow = new PopwindowView(ViewPagerActivity.this,
                        previewAdapter.sDrawables.size(), currentPage_);

                ColorDrawable db = new ColorDrawable(Color.TRANSPARENT);

                popWindow.setBackgroundDrawable(db);

                popWindow.setAnimationStyle(Utils.getResourcesIdentifier(
                        (ViewPagerActivity.this),
                        "R.style.exmobi_PopupAnimation"));
                // More than five pages fix the popup height at 280 dp; with fewer pages no height
                // is set here.
                if (previewAdapter.sDrawables.size() > 5)
                {
                    popWindow.setHeight(Utils.changeDipToPx(280));
                }

                // Screen width minus 24 dp, which leaves a 12 dp margin on each side of the
                // centred popup.
                popWindow.setWidth(Global.getGlobal().screenAllWidth_
                        - Utils.changeDipToPx(24));

                popWindow
                        .showAtLocation(
                                (View) findViewById(Utils.getResourcesIdentifier(
                                        ViewPagerActivity.this,
                                        "R.id.exmobi_preview_rl")), Gravity.CENTER, 0,
                                0);
                popWindow.setSelectItem(currentPage_);

                popWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener()
                        {

                            @Override
                            public void onDismiss()
                            {
                                // Closing the popup by any means fades the dimming layer out
                                // again.
                                dissmissBg();
                            }
                        });

            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int selectIndex)
            {
                // Consumes the selection caused by an orientation change so that it does not step
                // the page counter.
                if(isonConfigurationChanged){
                    isonConfigurationChanged = false;
                }
                else{
                    View currentView = findViewFromObject(selectIndex);
                    PhotoView v = (PhotoView) currentView;

                    Log.e("preview&&&&&&==selectIndex==="+selectIndex);
                    Log.e("preview&&&&&&==currentPage_pre==="+currentPage_);
                    int index = 0;
                    // After the first/last buttons or a popup pick, currentPage_ is already
                    // correct and is not stepped.
                    if (!ispressFirstOrLast && !isPopSelectPage)
                    {
                        // A lower item than last time means a backward swipe: the counter drops by
                        // one, with 1 as its floor, and index points at the page before the new
                        // current page. Any other move counts as forward: the counter rises,
                        // capped at totalPage_, and index points at the page after.
                        if (lastSelectIndex != -1
                                && lastSelectIndex > selectIndex)
                        {
                            currentPage_--;
                            if (currentPage_ <= 1)
                            {
                                currentPage_ = 1;
                            }
                            index = currentPage_-1;

                        }
                        else
                        {
                            currentPage_++;
                            if (currentPage_ >= totalPage_)
                            {
                                currentPage_ = totalPage_;
                            }
                            index = currentPage_+1;
                        }
                    }
                    
                    lastSelectIndex = selectIndex;
                    Log.e("preview&&&&&&==currentPage_end==="+currentPage_);
                    exmobi_preview_text.setText(currentPage_ + "" + '/'
                            + totalPage_);
                    ispressFirstOrLast = false;
                    //判断 是否手势滑动触发
                    if(isOntouch)
                    {
                        // the page swiped onto, while its file is not here, before the page beyond it
                        if (!new File(previewAdapter.sDrawables.get(currentPage_ - 1)).exists())
                        {
                            // If the page swiped onto has no file yet, that page is requested
                            // instead of its neighbour. For example, a swipe from page 3 to page 4
                            // of 10 sets index to 5, but if list index 3 is missing, page 4 is
                            // requested.
                            index = currentPage_;
                        }
                        // Keeps requests inside 1..totalPage_, so a neighbour past either end is
                        // not requested.
                        if(index >= 1 && index <= totalPage_)
                        previewAdapter.sendHttpRequest(index, "1");
                    }
                   

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels)
            {
                // Offsets below 0.0001 count as zero, which resets any pending move to IDLE once
                // the pager settles.
                float effectOffset = isSmall(positionOffset) ? 0 : positionOffset;

                if (effectOffset == 0)
                {
                    mState = State.IDLE;
                }

                // An edge hint appears only at item 0 or at the last item, when the pager has not
                // moved and the user is dragging.
                if (position == 0)
                {
                    if (positionOffsetPixels == 0
                            && currentPageScrollStatus == 1)
                    {
                        // 显示已到首页提示
                        showFirstpageThoat();
                    }

                }
                else if (position == totalPage_ - 1)
                {
                    if (positionOffsetPixels == 0
                            && currentPageScrollStatus == 1)
                    {
                        showLastpageThoat();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                currentPageScrollStatus = state;
            }

        });

        mViewPager.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch switches the page transition back to ZoomInoutTransformer.
                mViewPager.setPageTransformer(true, new ZoomInoutTransformer());
                Log.e("setOnTouchListener====" + event.getX());
                // While the loading label is shown, touches are consumed so no swipe can start;
                // otherwise returning false lets the pager handle the gesture.
                if (exmobi_preview_preload.getVisibility() != View.VISIBLE)
                {
                    isOntouch = true;
                    return false;
                }
                else
                {
                    return true;
                }
            }
        });

    }

    public void showLastpageThoat()
    {
        // Shows the end-of-document hint only on the last page of a multi-page document, and only
        // if no earlier hint toast is still visible.
        if (currentPage_ == totalPage_)
        {
            if (totalPage_ > 1)
            {
                if (toast == null)
                {
                    toast = Utils.showSysToast(GaeaMain.context_
                            .getResources()
                            .getString(
                                    Utils.getResourcesIdentifier(
                                            GaeaMain.context_,
                                            "R.string.exmobi_preview_to_end"),
                                    GaeaMain.context_), GaeaMain.context_);
                }
                else if (toast != null && !toast.getView().isShown())
                {
                    toast = Utils.showSysToast(GaeaMain.context_
                            .getResources()
                            .getString(
                                    Utils.getResourcesIdentifier(
                                            GaeaMain.context_,
                                            "R.string.exmobi_preview_to_end"),
                                    GaeaMain.context_), GaeaMain.context_);
                }
            }

        }

    }

    public void showFirstpageThoat()
    {
        // Same rule as the end hint, for page 1.
        if (currentPage_ == 1)
        {
            if (totalPage_ > 1)
            {
                if (toast == null)
                {
                    toast = Utils.showSysToast(GaeaMain.context_
                            .getResources()
                            .getString(
                                    Utils.getResourcesIdentifier(
                                            GaeaMain.context_,
                                            "R.string.exmobi_preview_to_begin"),
                                    GaeaMain.context_), GaeaMain.context_);
                }
                else if (toast != null && !toast.getView().isShown())
                {
                    toast = Utils.showSysToast(GaeaMain.context_
                            .getResources()
                            .getString(
                                    Utils.getResourcesIdentifier(
                                            GaeaMain.context_,
                                            "R.string.exmobi_preview_to_begin"),
                                    GaeaMain.context_), GaeaMain.context_);
                }
            }
        }

    }
    /**
     * 下载上一页
     */
    public void getPrePage(){

    	// Button moves clear the swipe flag, so onPageSelected does not request neighbours on its
    	// own for this step.
    	isOntouch = false;
        if (exmobi_preview_preload.getVisibility() != View.VISIBLE)
        {
            // On page 1 of a multi-page document, only the begin hint is shown and nothing is
            // queued.
            if (currentPage_ == 1 && totalPage_ > 1)
            {
                Utils.showSysToast(GaeaMain.context_
                        .getResources()
                        .getString(
                                Utils.getResourcesIdentifier(
                                        GaeaMain.context_,
                                        "R.string.exmobi_preview_to_begin"),
                                GaeaMain.context_), GaeaMain.context_);

            }
            else
            {
                Log.e("exmobi_preview_pre=== " + currentPage_);
                // For page 5 the queue becomes [4, 5, 3] and page 4 is requested; the completions
                // of 4, 5 and 3 each request the next head, and when the queue is empty the pager
                // steps back one item.
                mState = State.GOING_LEFT;
                int index = currentPage_ - 1;
                if (index >= 1 && index <= totalPage_)
                {
                    preloadList_.add(index);
                }
                index = currentPage_;
                if (index >= 1 && index <= totalPage_)
                {
                    preloadList_.add(index);
                }
                index = currentPage_ - 2;
                if (index >= 1 && index <= totalPage_)
                {
                    preloadList_.add(index);
                }
                previewAdapter.doGetCurrentPage(currentPage_ - 1);
            }
        }  	
    }
    /**
     * 下载下一页
     */
    public void getNextPage(){
    	isOntouch = false;
        if (exmobi_preview_preload.getVisibility() != View.VISIBLE)
        {
            // On the last page of a multi-page document, only the end hint is shown and nothing is
            // queued.
            if (currentPage_ == totalPage_ && totalPage_ > 1)
            {
                Utils.showSysToast(GaeaMain.context_
                        .getResources()
                        .getString(
                                Utils.getResourcesIdentifier(
                                        GaeaMain.context_,
                                        "R.string.exmobi_preview_to_end"),
                                GaeaMain.context_), GaeaMain.context_);

            }
            else
            {
                // For page 3 of 10 the queue becomes [4, 3, 5] and page 3 is requested; the
                // completions of 3, 4 and 5 each request the next head, and when the queue is
                // empty the pager steps forward one item.
                mState = State.GOING_RIGHT;
                preloadList_.add(currentPage_ + 1);
                int index = currentPage_;
                if (index >= 1 && index <= totalPage_)
                {
                    preloadList_.add(index);
                }
                index = currentPage_ + 2;
                if (index >= 1 && index <= totalPage_)
                {
                    preloadList_.add(index);
                }
                previewAdapter.doGetCurrentPage(currentPage_);
             
            }
        }  	
    }
    
    /**
     * Toggles the bottom menu bar, for multi-page documents only, and the exit button between
     * shown and hidden, each with its matching animation; every page tap calls it.
     */
    public void dissmissOpretoer()
    {
        if (totalPage_ > 1)
        {
            if (exmobi_memubar.getVisibility() == View.VISIBLE)
            {
                exmobi_memubar.startAnimation(butomanimationout);
                exmobi_memubar.setVisibility(View.GONE);
            }
            else
            {
                exmobi_memubar.startAnimation(butomanimation);
                exmobi_memubar.setVisibility(View.VISIBLE);
            }
        }

        if (exmobi_preview_exit.getVisibility() == View.VISIBLE)
        {
            exmobi_preview_exit.startAnimation(topanimationout);
            exmobi_preview_exit.setVisibility(View.GONE);
        }
        else
        {
            exmobi_preview_exit.startAnimation(topanimation);
            exmobi_preview_exit.setVisibility(View.VISIBLE);
        }
    }

    public void setScale(float scale)
    {
        mScale = scale;
    }

    @SuppressLint("NewApi")
    public void dissmissBg()
    {
        // Fades the dimming layer out and sets its alpha to 0 while leaving it VISIBLE, which
        // matches the state initView starts from.
        Animation animation = AnimationUtils
                .loadAnimation(
                        GaeaMain.getContext(),
                        Utils.getResourcesIdentifier(GaeaMain.getContext(),
                                "R.anim.exmobi_fadeout_alpha"));
        exmobi_preview_rl_bg.startAnimation(animation);
        exmobi_preview_rl_bg.setAlpha(0.0f);
    }

    private boolean isSmall(float positionOffset)
    {
        // Threshold below which a pager offset counts as zero.
        return Math.abs(positionOffset) < 0.0001;
    }

    /**
     * Pager adapter over the page path list; it also holds the request helpers that turn page
     * numbers into preview events.
     */
    class SamplePagerAdapter extends PagerAdapter
    {
        /**
         * Position n holds the file path for page n + 1; the file may not exist on disk yet.
         */
        private ArrayList<String> sDrawables;

        private MyDataSetObserver mObserver;

        /**
         * Shared data manager that supplies the path list and notifies the adapter when that data
         * changes.
         */
        private AdapterDataManager mPreviewManager = AdapterDataManager
                .getInstance();

        /**
         * Registers the observer before taking the path list, so later changes from the manager
         * reach notifyDataSetChanged.
         */
        SamplePagerAdapter()
        {
            imgViews = new ArrayList<PhotoView>();
            mObserver = new MyDataSetObserver();
            mPreviewManager.addObserver(mObserver);
            sDrawables = mPreviewManager.getPreviewInfo();
        }

        @Override
        public int getCount()
        {
            // One pager item per path entry, whether or not the file exists yet.
            return sDrawables.size();
        }

        /**
         * Builds a PhotoView for the position. If the file exists, it sets the zoom limits and
         * loads the image at once; otherwise it starts the 200 ms file poll and leaves the view
         * empty until then.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            Log.e("instantiateItem====" + position);
            PhotoView photoView = new PhotoView(container.getContext());
            File file = new File(sDrawables.get(position));
            if (file != null && file.exists())
            {
                if (isLandscape)
                {
                    DisplayMetrics dm = container.getContext().getResources()
                            .getDisplayMetrics();
                    
                    int w = dm.widthPixels;
                    int h = dm.heightPixels;
                    ImageManager.ImageInfo info = DrawableUtil.getBitmapWidth(sDrawables
                            .get(position));
                    int dw = info.imageWith;
                    int dh = info.imageHeight;
                    // h * dw / dh is the width of the image when fitted to the screen height, so
                    // scale is the zoom that fills the screen width. With a 1920x1080 screen and a
                    // 1000x1414 page, the fitted width is about 764 and scale is about 2.51; with
                    // a ratio of 1 this gives a mid zoom of about 4.40 and a max zoom of about
                    // 6.28.
                    float scale = w / ((float) h * dw / dh);

                    if (isPad)
                    {
                        scale = scale * padland_;
                    }
                    else
                    {
                        scale = scale * phoneland_;
                    }
                    // The minimum stays at 1.0 in landscape, so the page can still be shown at its
                    // fitted size.
                    photoView.setMinScale(1.0f);
                    photoView.setMidScale(scale * (1.0f + 0.75f));
                    photoView.setMaxScale(scale * (1.0f + 1.5f));
                    // An IllegalStateException from zoomTo is ignored, so the page is still added
                    // to the pager.
                    try
                    {
                        photoView.zoomTo(scale, 0, 0);

                    }
                    catch (IllegalStateException e)
                    {
                    }
                }
                else
                {
                    // In portrait the image opens at 1x, with 1.75x and 2.5x as the mid and max
                    // zoom steps.
                    photoView.setMinScale(1.0f);
                    photoView.setMidScale(1.0f + 0.75f);
                    photoView.setMaxScale(1.0f + 1.5f);
                    try
                    {
                        photoView.zoomTo(1.0f, 0, 0);

                    }
                    catch (IllegalStateException e)
                    {
                    }

                }

                String path = sDrawables.get(position);
                ImageLoader.getInstance().displayImage("file://" + path,
                        photoView);

                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener()
                {

                    @Override
                    public void onPhotoTap(View view, float x, float y)
                    {
                        dissmissOpretoer();
                    }

                    @Override
                    public void onOtherTap(float x, float y)
                    {
                        dissmissOpretoer();
                    }
                });
            }
            else
            {
                // The message carries the position and the view itself, so the handler can fill
                // this exact view later.
                Message msg = new Message();
                msg.arg1 = 20001;
                msg.arg2 = position;
                msg.obj = photoView;
                handler_.sendMessageDelayed(msg, 200L);
                Log.e("file=file.exists===" + position);

            }

            container.addView(photoView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Lets findViewFromObject locate the view for this position after onPageSelected.
            mObjs.put(position, photoView);
            return photoView;
        }

        /**
         * Drops the position from mObjs and detaches the view; a page created later for the same
         * position gets a new view.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            Object o = mObjs.get(Integer.valueOf(position));
            mObjs.remove(Integer.valueOf(position));
            Log.e("destroyItem====" + position);

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // PagerAdapter returns POSITION_UNCHANGED by default, so notifyDataSetChanged keeps
            // the existing page views and only a change in count takes effect.
            return super.getItemPosition(object);
        }

        private class MyDataSetObserver extends DataSetObserver
        {
            @Override
            public void onChanged()
            {
                // Forwards any data change from the manager to the pager.
                notifyDataSetChanged();
            }
        }

        /**
         * Builds a PreviewFileEvent for page index from the intent url and file name and the
         * active page's app id, identifier and charset.
         */
        public void sendHttpRequest(int index, String type)
        {
            // The loading label is hidden first, so it stays hidden when the request returns early
            // or when processPreviewFileEvent returns true.
            exmobi_preview_preload.setVisibility(View.GONE);
            if (url_ == null || url_.length() <= 0)
                return;
            // The request needs the active page of the active window; without a window or page
            // nothing is sent.
            WinManagerModule wModule = (WinManagerModule) EventManager
                    .getInstance().getModule(0);
            Window window = wModule.getActiveWindow();
            HtmlPage page = null;
            if (window != null)
            {
                page = window.getActivePage();
            }
            if (page == null)
                return;
            PreviewFileEvent event = new PreviewFileEvent();
            event.url_ = url_;
            event.fileName_ = fileName_;
            event.appid_ = page.appid_;
            event.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
            // Page numbers below 1 are sent as "1".
            event.pageNum_ = getPageString(index);
            event.type_ = type;
            event.isNeedOpenNewPage_ = false;

            if (page.charset_ != null && page.charset_.length() > 0)
            {
                event.charset_ = page.charset_;
            }

            // The md5 key is computed from the filled event, so every field has to be set before
            // this call.
            String md5 = PreviewManager.getInstance().getMd5(event);

            boolean flag = PreviewManager
                    .getInstance()
                    .processPreviewFileEvent(event, md5,
                            GaeaMain.getContext(), fileName_, "");
            // Only when processPreviewFileEvent returns false is the loading label shown and the
            // event posted; while the label is visible, touches and most buttons are blocked.
            if (!flag)
            {
                exmobi_preview_preload.setVisibility(View.VISIBLE);
                // The label reads "Loading page N..." in Chinese.
                exmobi_preview_preload.setText("正在加载第" + index + "页...");
                EventManager.getInstance().postEvent(1,
                        event, GaeaMain.getContext());

                PreviewManager.getInstance().foucsView_ = new FilePreview(null);
                Log.e("Preview$$@@@@@ === sendHttpRequest");

            }
        }

        public void doGetNextPage()
        {
            // Sends page currentPage_ + 2 while the current page is not the last one; for page 3
            // of 10 that is page 5.
            if (totalPage_ > currentPage_ && totalPage_ > 0)
            {
                sendHttpRequest(currentPage_ + 2, "1");
            }
        }

        public void doGetPrevPage()
        {
            // Requests the previous page only when past page 1.
            if (currentPage_ > 1)
            {
                sendHttpRequest(currentPage_ - 1, "1");
            }
        }

        public void doGetLastPage()
        {
            // Moves the counter to the last page before requesting it, so the label and later
            // steps use the new value.
            if (totalPage_ > 0 && currentPage_ != totalPage_)
            {
                currentPage_ = totalPage_;
                sendHttpRequest(totalPage_, "1");
            }
        }

        public void doGetFisetPage()
        {
            // Moves the counter to page 1 and requests it when the document has more than one page
            // and page 1 is not current.
            if (totalPage_ > 1 && currentPage_ != 1)
            {
                currentPage_ = 1;
                sendHttpRequest(1, "1");
            }
        }

        public void doGetCurrentPage(int page)
        {
            // Does nothing for one-page documents or an unknown current page. Page 0 becomes 1,
            // and pages outside 1..totalPage_ are dropped; for example, with 10 pages, 0 becomes 1
            // and 11 is ignored.
            if (totalPage_ > 1 && currentPage_ > 0)
            {
                if (page == 0)
                {
                    page = 1;
                }
                if (page > 0 && page <= totalPage_)
                {
                    sendHttpRequest(page, "1");
                }
            }
        }

        public void doGetSelectPage(int page)
        {
            // Sets ispressFirstOrLast so the coming selection does not step the counter; a request
            // for the last page is skipped here.
            if (totalPage_ > 0 && page != totalPage_)
            {
                ispressFirstOrLast = true;
                currentPage_ = page;
                sendHttpRequest(page, "1");
            }
        }

        public String getPageString(int index)
        {
            // Maps 0 and negative numbers to "1"; for example, 5 gives "5".
            int pageIndex = 1;
            pageIndex = index <= 0 ? 1 : index;
            return Integer.toString(pageIndex);
        }

    }

    /**
     * Returns the attached pager child for a position, or null when no view was created for it or
     * the view is no longer a child of the pager.
     */
    public View findViewFromObject(int position)
    {
        Object o = mObjs.get(Integer.valueOf(position));
        if (o != null)
        {
            PagerAdapter a = mViewPager.getAdapter();
            for (int i = 0; i < mViewPager.getChildCount(); ++i)
            {
                View v = mViewPager.getChildAt(i);
                if (a.isViewFromObject(v, o))
                {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

    }

    @Override
    protected void onDestroy()
    {
        // On teardown it posts a disconnect event with type 3, releases the shared preview data
        // and clears the static instance, whichever way the activity was closed.
        DisConnectEvent event = new DisConnectEvent();
        EventManager.getInstance().postEvent(3,
                event, GaeaMain.getContext());
        previewAdapter.mPreviewManager.clearAllObserver();
        previewAdapter.mPreviewManager.clearPrefiewInfo();
        previewAdapter.notifyDataSetChanged();
        ViewPagerActivityIns_ = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Setting the adapter again makes the pager destroy and rebuild its pages, so
        // instantiateItem recomputes the zoom for the new orientation from isLandscape, which must
        // therefore be updated first.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            isLandscape = false;
            mViewPager.setAdapter(previewAdapter);
            // If the pager no longer shows currentPage_ - 1 after the reset, it is moved back
            // there, with the flag set so onPageSelected ignores the move.
            if(mViewPager.getCurrentItem() != currentPage_ - 1){
                isonConfigurationChanged = true;
                mViewPager.setCurrentItem(currentPage_ - 1);
            }
            
            mViewPager.setOffscreenPageLimit(0);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // The landscape branch does the same as the portrait one, only with isLandscape set to
            // true.
            isLandscape = true;
            mViewPager.setAdapter(previewAdapter);
            if(mViewPager.getCurrentItem() != currentPage_ - 1){
                isonConfigurationChanged = true;
                mViewPager.setCurrentItem(currentPage_ - 1);
            }
           
            mViewPager.setOffscreenPageLimit(0);
        }
        super.onConfigurationChanged(newConfig);

    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean ret = false;

        switch (keyCode)
        {
            // The back key closes the preview when it is released and reports the key as handled;
            // onDestroy then releases the shared data.
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }

    /**
     * Reads the landscape ratios for phones and pads from the skin of the imagepreview control,
     * then clamps each into 0.5..1.0; for example, 0.3 becomes 0.5 and 1.4 becomes 1.0.
     */
    public void loadCss(){
        HtmlPage page = Utils.getPageButAlertPage();
       SkinManager.SkinInfo info = SkinManager.getInstance().getControlSkinInfo(98,page.appid_, "imagepreview");

        String phoneland = info.cssTable.getCdfBykey("phoneland");//手机横屏比例
        phoneland_ = Utils.parseToFloat(phoneland, 1);
        
        String padland = info.cssTable.getCdfBykey("padland");//pad横屏比例
        padland_ = Utils.parseToFloat(padland, 1);
        if(padland_ < 0.5f){
            padland_ = 0.5f; 
        }
        if(phoneland_ < 0.5f){
            phoneland_ = 0.5f; 
        }
        if(phoneland_ > 1.0f){
            phoneland_ = 1.0f; 
        }
        if(padland_ > 1.0f){
            padland_ = 1.0f; 
        }
    }
}
