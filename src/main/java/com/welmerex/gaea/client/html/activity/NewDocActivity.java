/*
 * Lets the user draw a signature on a handwriting canvas and hands the result back to a
 * SignatureView on the active HTML page. onCreate first reads sizes, position, colour and popup
 * options from the intent extras. It then optionally shrinks the window into a half-transparent
 * popup and builds the toolbar: a pen-size slider, a colour grid, and clear, submit and cancel
 * buttons. Submitting renders the canvas to a PNG on a worker thread and loads it back into the
 * SignatureView. The thread then posts message 1000 to the handler, which passes the file path to
 * the view on the UI thread, closes the progress dialog and finishes.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HandLinearLayout;
import com.welmerex.gaea.client.html.view.InfoConstants;
import com.welmerex.gaea.client.html.view.PaintSliderView;
import com.welmerex.gaea.client.html.view.SignatureView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.handwriting.HandCommonMethodUtil;
import com.welmerex.gaea.handwriting.HandSignConfig;
import com.welmerex.gaea.handwriting.HandSignWritingLayout;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;

public class NewDocActivity 
	extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_create_doc"));
		context = this;
		Bundle bundle = getIntent().getExtras();
		// With no extras every field keeps its default: zero sizes and positions, a black pen,
		// colour index 9 and no popup.
		if(bundle != null){
			imageWidth = bundle.getInt("imagewidth");
			imageHeight = bundle.getInt("imageheight");
			viewId = bundle.getInt("viewid");
			pencolor_= bundle.getInt("pencolor");
			imgShowWidth = bundle.getInt("imgshowwidth");
			imgShowHeight = bundle.getInt("imgshowheight");
			imgShowX = bundle.getInt("imgshowx");
			imgShowY = bundle.getInt("imgshowy");
			
			popX = bundle.getInt("popx");
			popY = bundle.getInt("popy");
			popWidth = bundle.getInt("popwidth");
			popHeight = bundle.getInt("popheight");
			isPop = bundle.getBoolean("ispop");
			styleColorFix = bundle.getBoolean("pen-color-fix");
			selectColorIndex_ = bundle.getInt("selectcolorindex");
		}
    	// In popup mode the window takes the size and position passed in, and alpha 0.5 makes the
    	// whole window half transparent. The white background keeps the drawing area opaque in
    	// colour.
    	if(isPop){

			FrameLayout rl_ = (android.widget.FrameLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_sign_mainlayout")); 

			rl_.setBackgroundColor(Color.WHITE);
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.width = popWidth;
			lp.height = popHeight;
			lp.x = popX;
			lp.y = popY;
			lp.alpha = 0.5f;
			getWindow().setAttributes(lp);
		}
   	
    	// This must exist before initView, which hands it to the slider panel.
    	infoConstants = new InfoConstants();
    
    	initView();
    	
    	// The slider panel is created inside initView, so its screen width can only be set
    	// afterwards. initListener likewise needs the canvas and colour adapter built by initView.
    	DisplayMetrics displayMetric = this.getResources().getDisplayMetrics();
    	sliderPanel.screemWidth = displayMetric.widthPixels;
		initListener();
		
		// 实例化 SignatureView 对象，用来将保存好的图片重新设置给它
		WinManagerModule wmm = (WinManagerModule) EventManager.
				getInstance().getModule(0);
		// The view is looked up by the id from the extras. It is kept only if it is a
		// SignatureView; otherwise signatureView stays null, and cancel and the back key do not
		// notify any view.
		HtmlPage htmlPage = wmm.getActiveWindow().getActivePage();
		View mView = htmlPage.intIdMap_.get(viewId);
		if (mView != null && (mView instanceof SignatureView)) {
			signatureView = (SignatureView)mView;
		}
		
	}
	
	private AbsoluteLayout	author_create_sign_layout;
	private LinearLayout   create_doc_btn_layout;
	
	protected ImageView pen_size;
    protected ImageView pen_color;
    protected ImageView pen_delete;
    protected ImageView pen_submit;
    protected ImageView pen_cancel;
	
	private HandSignWritingLayout handView;
	private int imageWidth;
	private int imageHeight;
	private 	int 				pencolor_ = Color.BLACK;
	private     int                 imgShowWidth = 0;
	private     int                 imgShowHeight = 0;
	private     int                 imgShowX = 0;
	private     int                 imgShowY = 0;
	
	private     int                 popX = 0;
	private     int                 popY = 0;
	private     int                 popWidth = 0;
	private     int                 popHeight = 0;
	private boolean			isPop = false;
	private Context context;
	private boolean styleColorFix = false;
	/**
	 * Grid position applied in initListener, so it replaces the index 1 that initView sets first.
	 */
	private int  selectColorIndex_ = 9;
	// 抄笔类
    HandSignConfig signConfig = null;
    /**
     * The pen width starts at 2dp, and the slider maps its track onto the range 2dp to 10dp.
     */
    private int DEFAULT_PENSIZE = Utils.changeDipToPx(2);			// 初始笔宽
    private int DEFAULT_MAXPENSIZE = Utils.changeDipToPx(10);           // 设置笔宽滑动条最大值
	
    HandwritingActivity.ColorAdapter colorAdapter;
	HandLinearLayout colorPanel;
	
	PaintSliderView sliderPanel;
	
	InfoConstants infoConstants;
	////////////////// 用来实例化 SignatureView 对象  ///////////////////
	SignatureView signatureView;
	CustomDialog processDialog;
    
	protected void initView(){
		
		 // 定义抄笔对象
        signConfig = new HandSignConfig(this);
		author_create_sign_layout = (AbsoluteLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_create_author_sign_layout"));
		// 手写控件布局
		 handView = (HandSignWritingLayout)author_create_sign_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_writing_canvas"));	
		 create_doc_btn_layout  = (LinearLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_create_doc_btn_layout"));
	     // 设置笔宽
		 pen_size = (ImageView)create_doc_btn_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_signature_pensize_setting"));
		 pen_size.setOnClickListener(new android.view.View.OnClickListener() {		
				@Override
				public void onClick(android.view.View v) {
					// The size slider and the colour panel are never shown together: opening
					// either one hides the other.
					if (sliderPanel.getVisibility() == android.view.View.VISIBLE) {
						sliderPanel.setVisibility(android.view.View.GONE);
						sliderPanel.setSliderShow(false);
					}else{
						sliderPanel.setVisibility(android.view.View.VISIBLE);
						sliderPanel.setSliderShow(true);
						colorPanel.setVisibility(android.view.View.GONE);
					}				
				}
			});
		// 设置笔色
		 pen_color = (ImageView)create_doc_btn_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_signature_color_setting"));	
		 pen_color.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					// When the pen colour is fixed by the extras, the colour button does nothing.
					if(!styleColorFix){
						if (colorPanel.getVisibility() == android.view.View.VISIBLE) {
							colorPanel.setVisibility(android.view.View.GONE);
						}
						else {
							colorPanel.setVisibility(android.view.View.VISIBLE);
							sliderPanel.setVisibility(android.view.View.GONE);
						}
					}
				}
			});
		// 重写
		 pen_delete = (ImageView)create_doc_btn_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_signature_delete"));	 		 
		 pen_delete.setOnClickListener(new android.view.View.OnClickListener() {		 
				@Override
				public void onClick(android.view.View v) {
					handView.clear();					
				}
			});
		//submit-btn
		 pen_submit = (ImageView)create_doc_btn_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_signature_submit"));		 
		 pen_submit.setOnClickListener(new android.view.View.OnClickListener() {		
				@Override
				public void onClick(android.view.View v) {
					// Only the first tap saves; later taps are ignored, including while the worker
					// thread is still running.
					if(!isSubmit){
						saveToPng();
						isSubmit = true;
					}
				}
			});
		 //取消
		 pen_cancel = (ImageView)create_doc_btn_layout.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_signature_cancel"));	 
		 pen_cancel.setOnClickListener(new android.view.View.OnClickListener() {		 
				@Override
				public void onClick(android.view.View v) {
					// The activity closes here only when a SignatureView was found.
					if(signatureView != null){
						signatureView.setOnKey();
						finish();
					}
					
				}
			});
		// ColorAdapter 类实例化
		colorAdapter = new HandwritingActivity.ColorAdapter(this);
		colorAdapter.setColor(1);
		
		sliderPanel = (PaintSliderView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_paintslider"));
		sliderPanel.setInfoConstants(infoConstants);
		sliderPanel.setMode(InfoConstants.HANDWRITINGMODE_SIGNATURE);
		colorPanel = (HandLinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwriting_color"));

		sliderPanel.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(android.view.View v, MotionEvent paramMotionEvent) {
				// ACTION_DOWN records the touch x, and each ACTION_MOVE shifts the thumb by the
				// change since the last event. Other actions are ignored, but all events are
				// consumed by returning true.
				switch (paramMotionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					sliderPanel.lastPoint_.x_ = (int) paramMotionEvent.getX();
					sliderPanel.lastPoint_.y_ = (int) paramMotionEvent.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					int lastTouchDownX = (int) paramMotionEvent.getX() - sliderPanel.lastPoint_.x_;
					sliderPanel.lastPoint_.x_ = (int) paramMotionEvent.getX();
					
					sliderPanel.brushPosRect_.x_ += lastTouchDownX;
					// The thumb is clamped so its centre stays on the bar. With a bar at x 20,
					// width 200 and a thumb 20 wide, thumb x stays between 10 and 210.
					if (sliderPanel.brushPosRect_.x_ < sliderPanel.brushProgressBarRect_.x_
							- (sliderPanel.brushPosRect_.width_ / 2)){
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
							- (sliderPanel.brushPosRect_.width_ / 2);
					}					
					if (sliderPanel.brushPosRect_.x_ 
							> sliderPanel.brushProgressBarRect_.x_ + sliderPanel.brushProgressBarRect_.width_
							- sliderPanel.brushPosRect_.width_ / 2){
						sliderPanel.brushPosRect_.x_ = sliderPanel.brushProgressBarRect_.x_
							+ sliderPanel.brushProgressBarRect_.width_ - sliderPanel.brushPosRect_.width_ / 2;		
					}
					sliderPanel.brushPos_ = sliderPanel.brushPosRect_.x_;
					// The pen size grows linearly from the thumb centre m, with 20dp treated as
					// the bar's start. At density 1 with the bar above, m = 20 gives 2, m = 120
					// gives 2 + 8/200*100 = 6, and m = 220 gives 10.
					int m = (sliderPanel.brushPosRect_.x_ + sliderPanel.brushPosRect_.width_ / 2);
					double l = (double) (DEFAULT_MAXPENSIZE - DEFAULT_PENSIZE)
							/ sliderPanel.brushProgressBarRect_.width_ * (m - Utils.changeDipToPx(20));
					sliderPanel.penSize_ = (int) (DEFAULT_PENSIZE + l);
					// The new size goes to three places: the shared constants, the live canvas and
					// the stored pen configuration.
					infoConstants.setSignPenSize(sliderPanel.penSize_);
					handView.setPenSize(sliderPanel.penSize_);
					signConfig.setPenMaxSizeToXML(sliderPanel.penSize_);
					sliderPanel.postInvalidate();
					break;
				}
				return true;
			}
		});
		GridView colorGridview = (GridView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_handwritting_gridView"));		
		// A ColorDrawable of 0 is fully transparent, so tapped cells show no selection highlight
		// of their own.
		colorGridview.setSelector(new ColorDrawable(0));
		
		colorGridview.setAdapter(colorAdapter);
		colorGridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// setColor updates selectColor, which indexes color_list to get the colour for
				// both the canvas and the stored configuration. The panel then closes and the grid
				// redraws to show the new choice.
				colorAdapter.setColor(position);
				handView.setPenColor(colorAdapter.color_list[colorAdapter.selectColor]);
				signConfig.setPenColorToXML(colorAdapter.color_list[colorAdapter.selectColor]);
				colorPanel.setVisibility(android.view.View.GONE);
				colorAdapter.notifyDataSetChanged();
			}

		});
		
		handView.setPaintSliderView(sliderPanel);
		handView.setColorPanelView(colorPanel);
		// Outside popup mode the canvas is placed inside the absolute layout at the position and
		// size from the extras. These are all zero when no extras arrived.
		if(!isPop){
			AbsoluteLayout.LayoutParams pm = (android.widget.AbsoluteLayout.LayoutParams) handView.getLayoutParams();
			pm.x = imgShowX;
			pm.y = imgShowY;
			pm.width = imgShowWidth;
			pm.height = imgShowHeight;
			handView.setLayoutParams(pm);
		}
	}
	
	protected void initListener(){
		// 设置笔宽和颜色
		handView.setPenSize(DEFAULT_PENSIZE);
		// Pen colour and highlighted grid cell come from separate extras, so they need not match.
		handView.setPenColor(pencolor_);
		colorAdapter.setColor(selectColorIndex_);
		// 设置笔的类型
		handView.setPenType(0);
		// 单独处理页面按下笔和鼠标
		handView.setCanDraw(true);
		// 初始化笔宽
		infoConstants.setSignPenSize(DEFAULT_PENSIZE);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {		
		return super.onKeyDown(keyCode, event);
	}
		
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The SignatureView is notified before the default back handling closes the activity.
		case KeyEvent.KEYCODE_BACK:
			if(signatureView != null){
				signatureView.setOnKey();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	boolean isSubmit = false;	
	/**
	 * Written by the worker thread before it posts its message and read by the handler afterwards.
	 */
	String dcPath = "";
	private void saveToPng(){
		// The progress dialog is shown on the UI thread before the worker starts and is dismissed
		// by the handler.
		processDialog = new CustomDialog(this);
		processDialog.show();
		new Thread() {
			public void run() {
				StringBuffer s = new StringBuffer();
				s.append("sys:data/tmp/");
				s.append("signature.png");
				// The same temporary signature.png is overwritten on every submit.
				dcPath = Utils.getSysFilePath(s.toString());
				// The canvas is written to the file at the requested image width and height, then
				// read back as a bitmap.
				HandCommonMethodUtil.getHandsignViewContent(handView,
						dcPath, imageWidth, imageHeight, 75, context);
				Bitmap revision_bitmap = HandCommonMethodUtil
						.getBitmapFromFile(new File(dcPath));
				if (revision_bitmap != null) {
					// An exception from setSignBmp is only printed, so the completion message is
					// still sent.
					try {
						if (signatureView != null) {
							signatureView.setSignBmp(revision_bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Handing the result to the handler moves the remaining work back to the UI
				// thread.
				Message msg = new Message();
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int viewId; // 签名View的ID
	/**
	 * Created with the no-argument constructor during construction of the activity, so it runs
	 * messages on the thread that created the activity. Only code 1000 does anything; it passes
	 * the saved path to the SignatureView, closes the progress dialog and finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:					
				// 将保存好的图片进行重新设置
				if (signatureView != null) {
					signatureView.submitSignatureImg(dcPath);
				}
				if (processDialog != null) {
					processDialog.dismiss();	
				}				
				finish();
				break;
			default:
				break;
			}
		}
	};	
}
