/*
 * Shows a swipeable full-screen gallery of Photo items passed in the launching intent's bundle,
 * with fit-to-screen, original-size, step zoom, drag and pinch zoom on the current image. onCreate
 * builds one ImageView per photo through initAllAdapter, which prefers a cached local copy, queues
 * downloads for network images, and falls back to the icon and then a default icon. A local
 * broadcast can later swap in a new list and rebuild the views. Selection, touch and button
 * handlers all act on imageViews.get(index) through the shared matrix, scalePer, isLarge and
 * isSleek state, so index must be set before refitting. A background thread and a handler hide the
 * caption after a few idle seconds.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.ImageAdapter;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.manager.ImageInnerLoadTask;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.util.ArrayList;

import android.support.v4.content.LocalBroadcastManager;

/**
 * 大图
 */
public class PhotoActivity extends Activity implements View.OnTouchListener,
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {
	public static final	String	tag= "PhotoActivity";
	/**
	 * Parcelable record for one photo. writeToParcel and createFromParcel must keep the same
	 * order: a four-string array (id, caption, icon, source), the background colour int, then a
	 * two-boolean array (icon flag, source flag). Changing one side alone shifts every later
	 * field.
	 */
	public static class Photo implements Parcelable {
		public String photoId;// 相片id
		public String photoCaption;// 相片描述
		public String photoIcon;// 相片微图地址
		public String photoSrc;// 相片原图地址
		public int photoBackColor;// 相片底色
		public boolean isIconNetImage;
		public boolean isSrcNetImage;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			String[] strs = new String[] { photoId, photoCaption, photoIcon,
					photoSrc };
			boolean[] b = new boolean[] { isIconNetImage, isSrcNetImage };
			dest.writeStringArray(strs);
			dest.writeInt(photoBackColor);
			dest.writeBooleanArray(b);
		}

		public static final Creator<Photo> CREATOR = new Creator<Photo>() {

			@Override
			public Photo createFromParcel(Parcel source) {
				Photo photo = new Photo();
				// Length must match the four strings written in writeToParcel, since
				// readStringArray fills this array in place.
				String[] val = new String[4];
				source.readStringArray(val);
				photo.photoId = val[0];
				photo.photoCaption = val[1];
				photo.photoIcon = val[2];
				photo.photoSrc = val[3];
				photo.photoBackColor = source.readInt();
				boolean[] b = new boolean[2];
				source.readBooleanArray(b);
				photo.isIconNetImage = b[0];
				photo.isSrcNetImage = b[1];
				return photo;
			}

			@Override
			public Photo[] newArray(int size) {
				return new Photo[size];
			}
		};
		
		public void dispose(){
		}
	}
	
	/**
	 * Batch loader started by initAllAdapter for queued requests; a new one starts only when this
	 * is null or finished, and dispose cancels it.
	 */
	public ImageInnerLoadTask mImageLoadTask;

	/**
	 * Position of the shown photo in both photoList and imageViews; every fit, zoom and touch
	 * handler acts on imageViews.get(index).
	 */
	private int index = 0;// 当前项
	private AlbumView album;
	private Photo photo;// 相片
	/**
	 * Intrinsic size of the current drawable, set by initDrawableSize; left unchanged when the
	 * drawable is null.
	 */
	private int bmpWidth;// 原始图片的宽高
	private int bmpHeight;
	/**
	 * True when the matrix holds a computed fit or pinch scale, so step zooms treat scalePer as
	 * the absolute zoom and scale by the ratio of new to old.
	 */
	private boolean isLarge;
	private boolean isHideCaption;
	/**
	 * Toggled by each touch-down; while true, the polling thread counts idle seconds toward hiding
	 * the caption, and onItemClick shows the caption.
	 */
	private boolean isShow = false;
	/**
	 * Idle seconds counted by the polling thread; reset by every touch and by onItemClick.
	 */
	private int startTime = 0;
	/**
	 * While true (after a fit or original view), single-finger drags are ignored; zoomLarge and
	 * pinch zoom clear it.
	 */
	private boolean isSleek;
	private CustomGallery imageGallery;// 大图片轮换控件
	private ArrayList<Photo> photoList;// 图片列表
	private Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at touch-down or second-finger-down; each move resets matrix to it and
	 * applies the total offset or scale, so moves do not compound.
	 */
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	/**
	 * Captured when the activity object is built; onConfigurationChanged refreshes both.
	 */
	private int screenW = Global.getGlobal().screenAllWidth_;// 屏幕宽高
	private int screenH = Global.getGlobal().getScreenHeight();
	/**
	 * Zoom level used by the step buttons: the fit scale after previewFullScreen, zero after
	 * previewOriginal, and the last pinch ratio after a pinch.
	 */
	private float scalePer = 0.0F;
	private TextView bottomCaption;
	/**
	 * Touch-down point for drag offsets; mid, below, is the pivot for step and pinch zoom.
	 */
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private TextView titleTextView;
	private ImageView backImageView;
	private ImageView gohomeImageView;
	private ImageAdapter imageAdapter;// 图片适配器 
	private RelativeLayout photoTaskbar;// 顶栏
	private ImageView quitView;//云相册右上角退出按钮
	private String defaultIcon = "";
	private String preBGImgUrl = "";
	/**
	 * One view per photo, in the same order as photoList; cleared and refilled in place by
	 * initAllAdapter.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>(0);

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Requests queued during the first build of the views and handed together to one
	 * ImageInnerLoadTask.
	 */
	private ArrayList<ConnentURLEvent> mReqList = new ArrayList<ConnentURLEvent>();
	
	/**
	 * Replaces photoList from the broadcast bundle and rebuilds the views with isRefresh true, so
	 * no new downloads are queued, then reselects and refits the current index. index is kept, so
	 * it must stay within the new list's size.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.welmerex.gaea.client.html.activity.PhotoActivity")) {
				Bundle bundle = intent.getBundleExtra("bundle");
				photoList = bundle.getParcelableArrayList("photoList");
				initAllAdapter(context, true);				
				imageAdapter.notifyDataSetChanged();
				imageGallery.setSelection(index);
				initDrawableSize();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.prohibitScreenShot(this);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_prephoto"));
		// The AlbumView comes from ParamStack, so the caller must push it before starting this
		// activity; when it is null, no image requests are built.
		album = (AlbumView) ParamStack.popObj();
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		// The bundle must carry "photoList" and a valid "index"; both are used below without
		// checks.
		photoList = bundle.getParcelableArrayList("photoList");
		index = bundle.getInt("index", 0);
		isHideCaption = bundle.getBoolean("ishideCaption", false);
		int preBgColor = bundle.getInt("preBgColor");
		int preFontColor = bundle.getInt("preFontColor");
		int preFontSize = bundle.getInt("preFontSize");
		defaultIcon = bundle.getString("defaultIcon");
		preBGImgUrl = bundle.getString("preBgImg");
		imageGallery = (CustomGallery) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_imageGallerySwitcherView"));
		// Views must exist before the adapter is built from imageViews and before initDrawableSize
		// reads imageViews.get(index).
		initAllAdapter(this, false);
        imageAdapter=new ImageAdapter(imageViews);
		imageGallery.setAdapter(imageAdapter);
		imageGallery.setBackgroundColor(preBgColor);
		
		// A background image, when it loads, replaces the plain colour set just above.
		Drawable bgImg = FileUtils.getDrawable(preBGImgUrl, this);
		if(bgImg != null) {
			imageGallery.setBackgroundDrawable(bgImg);
		}
		
		imageGallery.setSelection(index);
		imageGallery.setSpacing(10);
		imageGallery.setFadingEdgeLength(0);
		imageGallery.setOnItemSelectedListener(this);
		imageGallery.setOnItemClickListener(this);
		imageGallery.setOnTouchListener(this);
		imageGallery.setGravity(Gravity.CENTER);
		photoTaskbar = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_photo_taskbar"));
		photoTaskbar.setVisibility(View.GONE);
		titleTextView = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_text"));
		titleTextView.setText((index + 1) + " / " + photoList.size());
		backImageView = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback"));
		backImageView.setOnClickListener(this);
		quitView = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_photoImagetopbar"));
		quitView.setOnClickListener(this);
		gohomeImageView = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_gohome"));
		gohomeImageView.setOnClickListener(this);
		bottomCaption = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_photoCaption"));
		// initAllAdapter left photo on the last list entry, so the current one is fetched again
		// here.
		photo = (Photo) photoList.get(index);
		bottomCaption.setText(photo.photoCaption);
		bottomCaption.setTextColor(preFontColor);
		bottomCaption.setTextSize(preFontSize);
		// Caption starts hidden; the first touch-down sets isShow and a tap then shows it.
		setGone();
		
		initTopButton();
		// Start in fit mode with drags disabled; initDrawableSize then computes the fit and the
		// zoom pivot.
		isLarge = false;
		isSleek = true;
		initDrawableSize();
		// Created on the UI thread, so the caption is hidden there rather than from the polling
		// thread.
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				isShow = false;
				setGone();
			}
		};
		// Polls isShow once a second until the activity is destroyed. After about six idle seconds
		// it posts to the handler to hide the caption.
		new Thread() {
			public void run() {
				while (imageGallery != null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.e(tag, "onCreate(): " + e.getMessage());
					}
					if (isShow) {
						startTime++;
						if (startTime > 5) {
							startTime = 0;
							if (handler != null) {
								handler.sendEmptyMessage(0);
							}
						}
					}
				}
			}
		}.start();
	
		//注册更新界面的广播
		IntentFilter filter = new IntentFilter();
		// Must match the action checked in br's onReceive; onDestroy unregisters the receiver.
		filter.addAction("com.welmerex.gaea.client.html.activity.PhotoActivity");
		LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
		localBroadcast.registerReceiver(br,filter);
	}

	/**
	 * Null check lets the handler still run after dispose has cleared bottomCaption.
	 */
	private void setGone() {
		if (bottomCaption != null) {
			bottomCaption.setVisibility(View.GONE);
		}
	}

	private void setVisible() {
		if (bottomCaption.getVisibility() != View.VISIBLE) {
			bottomCaption.setVisibility(View.VISIBLE);
		}
	}

	private void initAllAdapter(Context context, boolean isRefresh) {
		imageViews.clear();
		mReqList.clear();
		int size = photoList.size();
		Drawable itemDraw = null;
		for (int i = 0; i < size; i++) {
			photo = photoList.get(i);
			
			String tmpUrl = FileUtils.removeUrlType(photo.photoSrc);
			String path = EventObj.ALUBIMG_CACHEDIR + Utils.md5(tmpUrl);
			File file = new File(path);
			
			if(file.exists()) {
				// Writes into the Photo held in photoList, so the cached path persists for this
				// list.
				photo.photoSrc = path;
			} else if(!isRefresh && photo.isSrcNetImage && photo.photoSrc.startsWith("http://")) {
				requestPhoto();
			}
			if(photo.photoSrc != null && photo.photoSrc.length() > 0) {
				itemDraw = FileUtils.getDrawable(photo.photoSrc, this);
			}
			if (itemDraw == null) {
				if (photo.photoIcon.length() > 0) {
					itemDraw = FileUtils.getDrawable(photo.photoIcon, this);
				}
				if (itemDraw == null && defaultIcon != null
						&& defaultIcon.length() > 0) {
					itemDraw = FileUtils.getDrawable(defaultIcon, this);
				}
			}
			ImageView tempImageView = new ImageView(context);
			tempImageView.setImageDrawable(itemDraw);
			imageViews.add(tempImageView);
			// Reset so that a failed load in the next iteration does not reuse this drawable.
			itemDraw = null;
		}
		// Launches one ImageInnerLoadTask over all queued requests, but only when no earlier task
		// exists or the last one has finished.
		if(mReqList != null && mReqList.size() > 0 && ( mImageLoadTask == null || mImageLoadTask.getStatus() == AsyncTask.Status.FINISHED)){
			mImageLoadTask = (ImageInnerLoadTask)new ImageInnerLoadTask().execute(mReqList);
		}
	}

	private void getItemImage(int index) {
		photo = photoList.get(index);
		if (photo.isSrcNetImage && photo.photoSrc.startsWith("http://")) {
			refreshgRequestPhoto();
		}
	}

	/**
	 * Builds an image request for the current photo field and queues it in mReqList for the batch
	 * task. The photo id must parse as an int for wParam_; otherwise the error is logged and
	 * wParam_ keeps its prior value.
	 */
	private void requestPhoto() {
		if (album != null) {
			HtmlPage page = album.getPage();
			ConnentURLEvent request = new ConnentURLEvent(page.appid_, 6);
			request.isPreview_ = false;
			request.isGetImgReq_ = true;
			request.isNewWindow_ = false;
			request.htmlPage_ = page;
			if(request.htmlPage_.uniqueIdentifier_ != null){
				request.htmlPageUniqueIdentifier_ = request.htmlPage_.uniqueIdentifier_;
			}
			//以下代码用于push功能
			if (request.htmlPage_.pushidentifier_ != null && request.htmlPage_.pushidentifier_.length() > 0){
				request.postParam_.put("pushidentifier",request.htmlPage_.pushidentifier_);
			}
			
			request.ctrlView_ = album;
			request.lParam_ = 1;
			try {
				request.wParam_ = Integer.valueOf(photo.photoId);
			} catch (NumberFormatException e) {
				Log.e(tag, "requestPhoto(): photo.photoId = " + photo.photoId
						+ e.getMessage());
			}
			request.srcModule_ = 0;
			request.postParam_.put("url", photo.photoSrc);
			request.postParam_.put("appid", request.htmlPage_.appid_);
			// page.charset_ must be non-null here; an empty charset adds no parameter.
			if (page.charset_.length() > 0) {
				request.postParam_.put("charset", page.charset_);
			}
			mReqList.add(request);
		}
	}

	/**
	 * Builds the same request as requestPhoto but posts it straight to EventManager as event type
	 * 1 instead of queueing it.
	 */
	private void refreshgRequestPhoto() {
		if (album != null) {
			HtmlPage page = album.getPage();
			ConnentURLEvent request = new ConnentURLEvent(page.appid_, 6);
			request.isPreview_ = false;
			request.isGetImgReq_ = true;
			request.isNewWindow_ = false;
			request.htmlPage_ = page;
			if(request.htmlPage_.uniqueIdentifier_ != null){
				request.htmlPageUniqueIdentifier_ = request.htmlPage_.uniqueIdentifier_;
			}
			//以下代码用于push功能
			if (request.htmlPage_.pushidentifier_ != null && request.htmlPage_.pushidentifier_.length() > 0){
				request.postParam_.put("pushidentifier",request.htmlPage_.pushidentifier_);
			}
			request.ctrlView_ = album;
			request.lParam_ = 1;
			try {
				request.wParam_ = Integer.valueOf(photo.photoId);
			} catch (NumberFormatException e) {
				Log.e(tag, "requestPhoto(): photo.photoId = " + photo.photoId
						+ e.getMessage());
			}
			request.srcModule_ = 0;
			request.postParam_.put("url", photo.photoSrc);
			request.postParam_.put("appid", request.htmlPage_.appid_);
			if (page.charset_.length() > 0) {
				request.postParam_.put("charset", page.charset_);
			}
			EventManager.getInstance().postEvent(1, request,this);
		}
	}

	@Override
	public void onClick(View v) {
		// All three buttons just close the activity.
		int viewID = v.getId();
		if(viewID == Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback")){
			finish();
		}else if(viewID ==  Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_gohome")){
			finish();
		}else if(viewID == Utils.getResourcesIdentifier(this, "R.id.exmobi_photoImagetopbar")){
			finish();
		}
	}

	/**
	 * Each preview button is optional in the layout, so a missing view leaves that action
	 * unavailable. Zoom-in also clears isSleek, enabling drags; zoom-out does not.
	 */
	private void initTopButton() {
		ImageView preview_large = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_preview_large"));
		ImageView preview_small = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_preview_small"));
		ImageView preview_fullscreen = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_preview_fullscreen"));
		ImageView preview_original = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_preview_original"));
		if(preview_large!=null){
			preview_large.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSleek = false;
					imageViews.get(index).setScaleType(
							ImageView.ScaleType.MATRIX);
					zoomLarge();
				}
			});
		}
		if(preview_small!=null){
			preview_small.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageViews.get(index).setScaleType(
							ImageView.ScaleType.MATRIX);
					zoomSmall();
				}
			});		
		}
		if(preview_fullscreen!=null){
			preview_fullscreen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					previewFullScreen();
				}
			});
		}
		if(preview_original!=null){
			preview_original.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previewOriginal();
				}
			});
		}
	}

	/**
	 * Reads the current drawable's intrinsic size, refits it with previewFullScreen, then puts the
	 * zoom pivot at the screen centre, raised by the scaled 50-unit caption height when captions
	 * are shown. A null drawable keeps the previous bmpWidth and bmpHeight.
	 */
	private void initDrawableSize() {
		Drawable tempD = imageViews.get(index).getDrawable();
		if (tempD != null) {
			bmpWidth = tempD.getIntrinsicWidth();
			bmpHeight = tempD.getIntrinsicHeight();
		} 
		previewFullScreen();
		int h = screenH / 2;
		if (!isHideCaption) {
			h -= Utils.getScreenHeightNum(50);
		}
		mid.set(screenW / 2, h);
	}

	/**
	 * Shows the image at 1:1. An image smaller than the screen is centred with integer division,
	 * e.g. 320x240 on 1080x1920 is moved to (380, 840); a larger one uses CENTER_INSIDE. scalePer
	 * goes to zero and isLarge to false, so step zooms then work from the matrix's own scale.
	 */
	private void previewOriginal() {
		scalePer = 0.0F;
		isLarge = false;
		isSleek = true;
		if (bmpWidth < screenW&& bmpHeight < screenH) {
			matrix.reset();
			matrix.postTranslate((screenW - bmpWidth) / 2,
					(screenH - bmpHeight) / 2);
			imageViews.get(index).setImageMatrix(matrix);
		} else {
			imageViews.get(index).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			matrix.reset();
			imageViews.get(index).setImageMatrix(matrix);
		}
	}

	private void previewFullScreen() {
		scalePer = 0.0F;
		isSleek = true;
		matrix.reset();
		// Smaller image: scale up by the smaller screen-to-image ratio, floored to one decimal,
		// then centre. E.g. 320x240 on 1080x1920: min(3.375, 8.0) = 3.375, floored to 3.3, giving
		// 1056x792, dx = 12, dy = 564.
		if (bmpWidth < screenW && bmpHeight < screenH) {
			float multiple = Math.min((float) screenW / bmpWidth,
					(float) screenH / bmpHeight);
			multiple = (float) Math.floor(multiple * 10.0F) / 10.0F;
			matrix.postScale(multiple, multiple);
			float dy = (screenH - bmpHeight * multiple) / 2;
			if (dy < 0.0f) {
				dy = 0.0F;
			}
			float dx = (screenW - bmpWidth * multiple) / 2;
			if (dx < 0.0f) {
				dx = 0.0F;
			}
			matrix.postTranslate(dx, dy);
			scalePer = multiple;
			isLarge = true;
			imageViews.get(index).setScaleType(ImageView.ScaleType.MATRIX);
		} else if (bmpWidth < screenW && bmpHeight < screenH) {
			isLarge = false;
			imageViews.get(index).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			// Either side at least screen size: scale down by the larger image-to-screen ratio.
			// E.g. 2160x1440 on 1080x1920: max(2.0, 0.75) = 2.0, scale 0.5 gives 1080x720, dx = 0,
			// dy = 600.
			float multiple = 1.0f / Math.max((float) bmpWidth / screenW,
					(float) bmpHeight / screenH);
			matrix.postScale(multiple, multiple);
			float dy = (screenH - bmpHeight * multiple) / 2;
			if (dy < 0.0f) {
				dy = 0.0F;
			}
			float dx = (screenW - bmpWidth * multiple) / 2;
			if (dx < 0.0f) {
				dx = 0.0F;
			}
			matrix.postTranslate(dx, dy);
			scalePer = multiple;
			isLarge = true;
			imageViews.get(index).setScaleType(ImageView.ScaleType.MATRIX);
		}
		imageViews.get(index).setImageMatrix(matrix);
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
			// Needs at least two pointers; e.g. fingers at (0,0) and (30,40) give 50.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
			// Writes into the given point; onTouch passes mid, so pinch zoom pivots between the
			// fingers.
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
	}

	/**
	 * Steps zoom down by 0.1 about mid. In fit mode the factor is new over old scalePer, e.g. 1.0
	 * to 0.9 gives 0.9; otherwise it is (1 + new scalePer) over the current matrix scale, e.g. 0.9
	 * from scale 1. A factor under 0.5 returns without change, e.g. going from 0.15 to 0.05 gives
	 * about 0.33.
	 */
	private void zoomSmall() {
		float temp = scalePer;
		temp -= 0.1;
		float[] f = new float[9];
		matrix.getValues(f);
		float mscale_x = f[Matrix.MSCALE_X];
		if (isLarge) {
			mscale_x = (temp) / scalePer;
		} else {
			mscale_x = (1.0f + temp) / mscale_x;
		}
		if (mscale_x < 0.5) {
			return;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);
	}

	/**
	 * Steps zoom up by 0.1 about mid with the same factor rule as zoomSmall, but with no limit: in
	 * fit mode 0.5 to 0.6 gives 1.2; after previewOriginal, scalePer 0 and scale 1 give 1.1.
	 */
	private void zoomLarge() {
		float temp = scalePer;
		temp += 0.1;
		float[] f = new float[9];
		matrix.getValues(f);
		float mscale_x = f[Matrix.MSCALE_X];
		if (isLarge) {
			mscale_x = (temp) / scalePer;
		} else {
			mscale_x = (float) (temp + 1.0) / mscale_x;
		}
		scalePer = temp;
		matrix.postScale(mscale_x, mscale_x, mid.x, mid.y);
		imageViews.get(index).setImageMatrix(matrix);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//卸载时必须去掉
		LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
		localBroadcast.unregisterReceiver(br);
		// Nulling imageGallery in dispose also ends the caption polling thread's loop.
		dispose();
	}
	

	/**
	 * Drops view and matrix references, clears both lists and cancels any image task still held.
	 */
	public void dispose() {
		imageGallery = null;
		photo = null;
		mid = null;
		start = null;
		matrix = null;
		imageAdapter = null;
		savedMatrix = null;
		photoList = null;
		bottomCaption = null;
		titleTextView = null;
		backImageView = null;
		gohomeImageView = null;
		photoTaskbar = null;
		if(mReqList != null){
			mReqList.clear();
		}
		if(imageViews != null){
			imageViews.clear();
		}
		if(mImageLoadTask != null) {
			mImageLoadTask.cancel(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Order matters: index is set first so initDrawableSize refits the new view, and
		// getItemImage sets photo before its caption is shown.
		index = position;
		initDrawableSize();
		getItemImage(index);
		titleTextView.setText((index + 1) + " / " + photoList.size());
		bottomCaption.setText(photo.photoCaption);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		// Every touch restarts the idle count. Returns false below so the gallery still handles
		// swipes and clicks.
		startTime = 0;
		ImageView view = imageViews.get(index);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			// Flips caption state on each touch-down; onItemClick then shows or hides the caption.
			isShow = (isShow) ? false : true;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers ends both zoom and drag until the next touch-down.
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 用于捕获第二个手指的按下事件，如果这时候两个手指都在屏幕上，则置为ZOOM状态，并计算两个手指当前的距离oldDist，
			oldDist = spacing(event);
			// A second finger within 10 px is ignored, so oldDist, used as the divisor below, is
			// never that small.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags move the image only after zooming, e.g. via zoomLarge or a pinch.
			if (mode == DRAG && !isSleek) { // 拖动
				matrix.set(savedMatrix);
				float xoffset = event.getX() - start.x; // 横坐标移动距离

				float yoffset = event.getY() - start.y; // 纵坐标移动距离
				matrix.postTranslate(xoffset, yoffset);
			} else if (mode == ZOOM) { // 双指缩放
				float newDist = spacing(event); // 计算按下后的距离
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio to the distance at second-finger-down, applied to the saved snapshot;
					// e.g. 100 px to 150 px scales by 1.5 about mid. scalePer takes that ratio, so
					// later step zooms continue from it.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);// 缩放
					scalePer = scale;
					isLarge = true;
					isSleek = false;
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; other keys return false.
		boolean handled = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			handled = true;
			this.finish();
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Shows the caption when the last touch-down set isShow, restarting the idle count;
		// otherwise hides it.
		if (isShow) {
			setVisible();
			startTime = 0;
		} else {
			setGone();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Updates the shared Global screen size and orientation flag and this activity's own
		// copies, then refits the current image for the new screen.
		super.onConfigurationChanged(newConfig);
		DisplayMetrics displayMetric = new DisplayMetrics();
		displayMetric = getResources().getDisplayMetrics();
		Global.getGlobal().screenAllWidth_ = displayMetric.widthPixels;
		Global.getGlobal().setScreenHeight(displayMetric.heightPixels);		
		screenW = displayMetric.widthPixels;
		screenH = displayMetric.heightPixels;
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			 Global.getGlobal().isLandscape = false;
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	 Global.getGlobal().isLandscape = true;
        }
		initDrawableSize();
	}

}
