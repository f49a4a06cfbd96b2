/*
 * An Android screen that shows two lists of downloads, one for tasks still running and one for
 * finished files, and switches between them through two tab-like header areas. onCreate fixes the
 * orientation, picks a layout from the "activityType" extra, wires both tabs and chooses the first
 * tab from the running-list count or the "showdowning" extra. It then calls loadCDF, which reads
 * title styling, colours and per-file-type icons from the active window's skin into public fields.
 * getDrawableByMimetype maps a file extension to one of those icons, or to a built-in drawable
 * when the skin gave none. onActivityResult for request 1001 asks for confirmation and then copies
 * the download at childIndex to the chosen path.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.DownLoadedAdapter;
import com.welmerex.gaea.client.common.DownLoadingAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.ImageManager.ImageInfo;
import com.welmerex.gaea.client.html.view.ImageManager.ImageMan;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;
import com.welmerex.gaea.client.view.SkinManager.SkinInfo;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the views of both lists and the empty-list placeholder, the skin colours and icons filled
 * in by loadCDF, and the item index that copyFileToNewFile works on.
 */
public class DownLoadManagerActivity extends Activity {
	
	/**
	 * Tab label that turns light blue when the finished list is shown and white otherwise;
	 * appMTextUnSetuped below is always given the opposite colour.
	 */
	private TextView appMTextSetuped; 
	private TextView appMTextUnSetuped;

	private RelativeLayout operateDownLoading;
	private RelativeLayout operateDownLoaded;
	private ListView downLoadingList;
	private ListView downLoadedList;
	/**
	 * Placeholder that is shown only when the adapter of the list currently being shown is empty,
	 * and hidden otherwise.
	 */
	private RelativeLayout emp_appmark_emptylinear1;
	private TextView emp_appmark_emptyinfo1;

	/**
	 * Index passed to DownLoadManager.getFilePath and getItem by copyFileToNewFile; it starts at
	 * -1 and is public so it can be set from outside this class.
	 */
	public int childIndex = -1;
	
	/**
	 * Each colour field stays 0 unless the skin returns a non-zero value in loadCDF, so 0 stands
	 * for "no skin colour".
	 */
	public int border_color = 0;
	public int back_color = 0;
	public int back_click_color = 0;
	public int color = 0;
	public int sndcolor = 0;
	/**
	 * Kept as a field rather than a local so the touch listener made in loadCDF can reach its
	 * drawable and onDestroy can drop it.
	 */
	public ImageInfo titleBackClickImage = new ImageInfo();
	public int startcolor = 0;
	public int endcolor = 0;
	/**
	 * One ImageInfo per file group, filled in by loadCDF; while its imageDrawable is null,
	 * getDrawableByMimetype falls back to the matching built-in resource.
	 */
	final ImageInfo txt_iconImage = new ImageInfo();
	final ImageInfo pic_iconImage = new ImageInfo();
	final ImageInfo pdf_iconImage = new ImageInfo();
	final ImageInfo xls_iconImage = new ImageInfo();
	final ImageInfo zip_iconImage = new ImageInfo();
	final ImageInfo audio_iconImage = new ImageInfo();
	final ImageInfo video_iconImage = new ImageInfo();
	final ImageInfo ppt_iconImage = new ImageInfo();
	final ImageInfo doc_iconImage = new ImageInfo();
	final ImageInfo other_iconImage = new ImageInfo();
	/**
	 * Read by the delayed task posted in onStart, so a tab choice the user has already made is not
	 * overridden after the delay.
	 */
	boolean clickDownloading = false; //判断是否点击打开了下载中列表
	
	public DownLoadManagerActivity(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.prohibitScreenShot(this);
		// Android requires window features to be requested before any content is set, so this has
		// to come before the setContentView calls below.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		boolean landOrientation = false;
		// Landscape is forced when the active window asks for it or when Global.isPAD is set;
		// otherwise portrait is forced unless Global allows landscape, in which case no
		// orientation is requested at all.
		WinManagerModule wmg=(WinManagerModule)EventManager.getInstance().getModule(0);
		if(wmg!=null){
			com.welmerex.gaea.client.core.view.Window win = wmg.getActiveWindow();
			if(win !=null && win.landOrientation_){
				landOrientation = true;
			}
		}
		if(landOrientation
				|| Global.isPAD) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			
		} else if(!Global.getGlobal().supportLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
			
		}
		// Passes this activity to GaeaMain as its current context before any views are built.
		GaeaMain.setContext(DownLoadManagerActivity.this);
		
		 String type = getIntent().getStringExtra("activityType");
		 // Only the exact value "pad" selects the pad layout; null or any other value uses the
		 // standard layout.
		 if (type != null && type.equals("pad")){
			 setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_download_layout_pad"));
		 }else{
			 setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_download_layout"));
		 }
		
		//动画效果
		this.overridePendingTransition(Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_left_in"), Utils.getResourcesIdentifier(this,"R.anim.exmobi_slide_left_out"));
		
		// Read now but only used after the lists are built, where "downing" in any letter case
		// forces the running-downloads tab to open first.
		String str = getIntent().getStringExtra("showdowning");
		
		setDownLoadedItemOperate();
		ImageView deskTopTaskBarGoBack = (ImageView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback"));
		// The back button gets a click handler only when there is no activityType extra; with any
		// type, "pad" included, tapping it does nothing here, though loadCDF may still add the
		// pressed-image effect.
		if(type==null){			
			deskTopTaskBarGoBack.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();	
					// The slide-right animation is set right after finish so it replaces the
					// default exit transition.
					DownLoadManagerActivity.this.overridePendingTransition(Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.anim.exmobi_slide_right_in")
							,Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.anim.exmobi_slide_right_out") );
				}				
			});
		}
		
		TextView titleText = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_text"));
		titleText.setText(ResMng.getResString("exmobi_desktop_more_list_download",DownLoadManagerActivity.this));
        downLoadingList = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_downloading_list"));
		   
		downLoadedList = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_downloaded_list"));
		operateDownLoading = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_download_operate_downloading"));
		operateDownLoaded = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_download_operate_downloaded"));
		appMTextSetuped = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_text1"));
		appMTextUnSetuped = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pagetwo_text2"));
		emp_appmark_emptylinear1 = (RelativeLayout)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptylinear1"));
		emp_appmark_emptyinfo1 = (TextView)findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptyinfo1"));	
		// Dividers are removed from both lists, so any visual spacing between rows comes from the
		// row views themselves.
		downLoadingList.setDividerHeight(0);
		downLoadedList.setDividerHeight(0);
		downLoadingList.setAdapter(new DownLoadingAdapter(DownLoadManagerActivity.this));
		downLoadedList.setAdapter(new DownLoadedAdapter(DownLoadManagerActivity.this));
		emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#cfcfcf"));
			/*
			 * 点击打开下载中任务列表
			 */
			operateDownLoading.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clickDownloading = true; //标记下
					operateDownLoaded.setBackgroundColor(0);
					operateDownLoading.setBackgroundResource(Utils.getResourcesIdentifier(DownLoadManagerActivity.this, "R.drawable.exmobi_text_border_left"));
					appMTextUnSetuped.setTextColor(DownLoadManagerActivity.this.getResources().getColor(Utils.getResourcesIdentifier(DownLoadManagerActivity.this, "R.color.exmobi_light_blue")));
					appMTextSetuped.setTextColor(Color.WHITE);
					downLoadingList.setVisibility(View.VISIBLE);
					downLoadedList.setVisibility(View.GONE);
					// The placeholder is hidden first and then shown again only for an empty
					// running list, so it never stays up from the other tab.
					emp_appmark_emptylinear1.setVisibility(View.GONE);
					if (downLoadingList.getAdapter().isEmpty()) {
						emp_appmark_emptylinear1.setVisibility(View.VISIBLE);
					}
				}

			});
			/*
			 * 点击打开下载完成任务列表
			 */
			operateDownLoaded.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					downloadedClick();
				}
				
			});
			
			// Picks the first tab: the running list if its adapter has any rows or the extra
			// equals "downing" ignoring case. For example, 0 rows with "DOWNING" opens the running
			// list, while 0 rows with no extra opens the finished list.
			if(downLoadingList.getAdapter().getCount() > 0 || (str != null && str.equalsIgnoreCase("downing"))){
				//默认显示下载中列表
				operateDownLoaded.setBackgroundColor(0);
				operateDownLoading.setBackgroundResource(Utils.getResourcesIdentifier(DownLoadManagerActivity.this, "R.drawable.exmobi_text_border_left"));
				appMTextUnSetuped.setTextColor(this.getResources().getColor(Utils.getResourcesIdentifier(this, "R.color.exmobi_light_blue")));
				appMTextSetuped.setTextColor(Color.WHITE);
				downLoadingList.setVisibility(View.VISIBLE);
				downLoadedList.setVisibility(View.GONE);
			}else{
				//默认显示下载完成列表
				downloadedClick();
			}	
			// Runs last so that skin values can override the title text and colours that were set
			// from the layout and resources above.
			loadCDF();
	}
		
		/**
		 * Applies the skin of the active window to the title bar and back button and loads the
		 * colours and file-type icons used elsewhere; it does nothing when there is no active
		 * window.
		 */
		void loadCDF(){
			WinManagerModule wModule = (WinManagerModule)EventManager.getInstance().getModule(0);
			Window window = wModule.getActiveWindow();
			if(window != null){
				HtmlPage page = window.getActivePage();
				// The title and colour styling comes from the window's appId_, while the file-type
				// icon lookups further down use the active page's appid_.
				SkinInfo info = SkinManager.getInstance().getControlSkinInfo(139, window.appId_, "");		
				
				RelativeLayout title = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar"));
				// A zero result means the skin sets no colour, so the layout's own title
				// background is kept.
				int title_background_color = info.cssTable.getTitleBackGourndColor(0, false);
				if(title_background_color != 0){
					title.setBackgroundColor(title_background_color);
				}
				String path = info.cssTable.getTitleOverLayImage();
				ImageInfo titleOverLayImage = new ImageInfo();
				// checkImage is given the path, the ImageInfo to fill and a default image kind;
				// the imageURL it leaves in the ImageInfo is then loaded through the shared image
				// manager.
				Utils.checkImage(path, titleOverLayImage, page.getRootView(), ImageMan.SYSTEM_COMMON_OVERLAY);
				ImageManager imageManager = GaeaMain.imagemanager_;
				titleOverLayImage.imageDrawable = imageManager.getCustomImage(titleOverLayImage.imageURL,HtmlPage.getHtmlPageUID());
				if(titleOverLayImage.imageDrawable != null){					
					// When an overlay image loads, it replaces the background colour set just
					// above; the local reference is then cleared because the view now holds the
					// drawable.
					title.setBackgroundDrawable(titleOverLayImage.imageDrawable);
					titleOverLayImage.imageDrawable = null;
				}
				
				final ImageView backImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_goback"));
				path = info.cssTable.getTitleIcon();
				final ImageInfo titleImage = new ImageInfo();
				Utils.checkImage(path, titleImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				titleImage.imageDrawable = imageManager.getCustomImage(titleImage.imageURL,HtmlPage.getHtmlPageUID());
				if(titleImage.imageDrawable != null){					
					backImage.setBackgroundDrawable(titleImage.imageDrawable);
				}
				
				// The pressed image goes into a field, and the touch listener below is attached
				// only when this image actually loads.
				path = info.cssTable.getTitleClickIcon();	
				Utils.checkImage(path, titleBackClickImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				titleBackClickImage.imageDrawable = imageManager.getCustomImage(titleBackClickImage.imageURL,HtmlPage.getHtmlPageUID());
				if(titleBackClickImage.imageDrawable != null){
					backImage.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Shows the pressed image on ACTION_DOWN and restores the normal image
							// on ACTION_UP or ACTION_CANCEL; returning false lets the view go on
							// handling the touch, so the click listener set in onCreate still
							// fires.
							switch (event.getAction()) {
					        case MotionEvent.ACTION_DOWN:
					        	backImage.setBackgroundDrawable(titleBackClickImage.imageDrawable);
					            break;
					        case MotionEvent.ACTION_MOVE:
					            break;
					        case MotionEvent.ACTION_UP:
					        	backImage.setBackgroundDrawable(titleImage.imageDrawable);
					            break;
					        case MotionEvent.ACTION_CANCEL:
					        	backImage.setBackgroundDrawable(titleImage.imageDrawable);
					            break;
					        default:
					            break;
					    }
						return false;
					}
				});
				}
				
				TextView titleView = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_taskbar_text"));
				String title_title = info.cssTable.getTitle();
				// The skin title replaces the resource title only when it is non-empty.
				if(title_title != null && title_title.length()>0){
					titleView.setText(title_title);
				}
				int title_color = info.cssTable.getTitleColor(0, false);
				if(title_color != 0){
					titleView.setTextColor(title_color);
				}
				
				
				
				
				// These locals share their names with the fields, so every store below uses this.
				// and happens only for non-zero values.
				int border_color = info.cssTable.getBorderColor(0, false);
				if(border_color != 0){
					this.border_color = border_color;
				}
				
				int back_color = info.cssTable.getBackgroundColor(0, false);
				if(back_color != 0){
					this.back_color= back_color;
				}
				
				int back_click_color = info.cssTable.getBackgroundClickColor(0, false);
				if(back_click_color != 0){
					this.back_click_color = back_click_color;
				}
				
				int color = info.cssTable.getColor(0, false);
				if(color != 0){
					this.color = color;
				}
				
				int sndcolor = info.cssTable.getSndFontColor(0, false);
				if(sndcolor != 0){
					this.sndcolor = sndcolor;
				}
				
				// startcolor and endcolor come from the skin's download background and fill
				// colours.
				int startcolor = info.cssTable.getDownloadBgColor(0, false);
				if(startcolor != 0){
					this.startcolor = startcolor;
				}
				
				int endcolor = info.cssTable.getDownloadFillColor(0, false);
				if(endcolor != 0){
					this.endcolor= endcolor;
				}
				
				//得到txt的默认图标
				path = SkinManager.getInstance().getIconInfo("txt", 139, page.appid_, "", null);
				Utils.checkImage(path, txt_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				txt_iconImage.imageDrawable = imageManager.getCustomImage(txt_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到jpg的默认图标
				path = SkinManager.getInstance().getIconInfo("jpg", 139, page.appid_, "", null);
				Utils.checkImage(path, pic_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				pic_iconImage.imageDrawable = imageManager.getCustomImage(pic_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到pdf的默认图标
				path = SkinManager.getInstance().getIconInfo("pdf", 139, page.appid_, "", null);
				Utils.checkImage(path, pdf_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				pdf_iconImage.imageDrawable = imageManager.getCustomImage(pdf_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到xls的默认图标
				path = SkinManager.getInstance().getIconInfo("xls", 139, page.appid_, "", null);
				Utils.checkImage(path, xls_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				xls_iconImage.imageDrawable = imageManager.getCustomImage(xls_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到zip的默认图标
				path = SkinManager.getInstance().getIconInfo("zip", 139, page.appid_, "", null);
				Utils.checkImage(path, zip_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				zip_iconImage.imageDrawable = imageManager.getCustomImage(zip_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到audio的默认图标
				path = SkinManager.getInstance().getIconInfo("mp3", 139, page.appid_, "", null);
				Utils.checkImage(path, audio_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				audio_iconImage.imageDrawable = imageManager.getCustomImage(audio_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到video的默认图标
				path = SkinManager.getInstance().getIconInfo("mp4", 139, page.appid_, "", null);
				Utils.checkImage(path, video_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				video_iconImage.imageDrawable = imageManager.getCustomImage(video_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到ppt的默认图标
				path = SkinManager.getInstance().getIconInfo("ppt", 139, page.appid_, "", null);
				Utils.checkImage(path, ppt_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				ppt_iconImage.imageDrawable = imageManager.getCustomImage(ppt_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到doc的默认图标
				path = SkinManager.getInstance().getIconInfo("doc", 139, page.appid_, "", null);
				Utils.checkImage(path, doc_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				doc_iconImage.imageDrawable = imageManager.getCustomImage(doc_iconImage.imageURL,HtmlPage.getHtmlPageUID());
				
				//得到other的默认图标
				path = SkinManager.getInstance().getIconInfo("other", 139, page.appid_, "", null);
				Utils.checkImage(path, other_iconImage, page.getRootView(), ImageMan.SYSTEM_TITLEBAR_BACK);
				other_iconImage.imageDrawable = imageManager.getCustomImage(other_iconImage.imageURL,HtmlPage.getHtmlPageUID());

				
			}
		}	
	
	/**
	 * Lower-cases the extension and matches it against fixed groups. Each group returns the skin
	 * icon loaded in loadCDF when present, else a built-in drawable; "folder", "dir" and "up"
	 * always use built-ins. For example "JPG" becomes "jpg", lands in the picture group and
	 * returns pic_iconImage's drawable or exmobi_common_pic, while "apk" falls through to the
	 * other icon. A null extension returns null.
	 */
	public Drawable getDrawableByMimetype(Context context, String strExt) {
		Drawable drawable;
		if (strExt == null)
			return null;
		strExt = strExt.toLowerCase();

		if (strExt.equals("png") || strExt.equals("bmp")
				|| strExt.equals("jpeg") || strExt.equals("jpg")
				|| strExt.equals("gif") || strExt.equals("tif")) {
			drawable = pic_iconImage.imageDrawable != null?
					pic_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_pic"));
		} else if (strExt.equals("rar")
				|| strExt.equals("zip")) {
			drawable =zip_iconImage.imageDrawable != null?
					zip_iconImage.imageDrawable:
							context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_zip"));
		} else if (strExt.equals("docx") || strExt.equals("doc")) {
			drawable = doc_iconImage.imageDrawable != null?
					doc_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_doc"));
		} else if (strExt.equals("xlsx") || strExt.equals("xls")) {
			drawable = xls_iconImage.imageDrawable != null?
					xls_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_excel"));
		} else if (strExt.equals("txt") || strExt.equals("xml") || strExt.equals("html")) {
			drawable = txt_iconImage.imageDrawable != null?
					txt_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_txt"));
		} else if (strExt.equals("pdf")) {
			drawable = pdf_iconImage.imageDrawable != null?
					pdf_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_pdf"));
		} else if (strExt.equals("ppt") || strExt.equals("pptx")) {
			drawable = ppt_iconImage.imageDrawable != null?
					ppt_iconImage.imageDrawable:
						context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_ppt"));
		} else if (strExt.equals("folder") || strExt.equals("dir")) {
			// Folders have no skin icon, so the built-in directory drawable is always used.
			drawable = context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_dir"));
		} else if (strExt.equalsIgnoreCase("mp3")
				|| strExt.equalsIgnoreCase("wav")
				|| strExt.equalsIgnoreCase("wave")
				|| strExt.equalsIgnoreCase("ape")
				|| strExt.equalsIgnoreCase("amr")
				|| strExt.equalsIgnoreCase("aac")
				|| strExt.equalsIgnoreCase("mid")) {
			drawable = audio_iconImage.imageDrawable != null?
					audio_iconImage.imageDrawable :
					context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_audio"));
		} else if (strExt.equalsIgnoreCase("mp4")
				|| strExt.equalsIgnoreCase("avi")
				|| strExt.equalsIgnoreCase("rmvb")
				|| strExt.equalsIgnoreCase("rm")
				|| strExt.equalsIgnoreCase("mkv")
				|| strExt.equalsIgnoreCase("mpg")
				|| strExt.equalsIgnoreCase("3gp")
				|| strExt.equalsIgnoreCase("vob")
				|| strExt.equalsIgnoreCase("mpeg")
				|| strExt.equalsIgnoreCase("mpg")
				|| strExt.equalsIgnoreCase("mov")
				|| strExt.equalsIgnoreCase("flv")) {
			drawable = video_iconImage.imageDrawable != null?
					video_iconImage.imageDrawable :
				context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_video"));
		}else if(strExt.equals("up")){
			// "up" is matched as a special name and shows the file-browser up arrow rather than a
			// file icon.
			drawable = context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_filebrowser_up"));
		} else {
			// Any extension not matched above, including an empty string, gets the generic icon.
			drawable = other_iconImage.imageDrawable != null?
					other_iconImage.imageDrawable : 
				context.getResources().getDrawable(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_common_unkown"));
		}

		return drawable;
	}
		
	

	/**
	 * Each onStart posts, on Utils.openPageHander, a check that runs 1500 ms later: if the user
	 * has not opened the running tab and getDownLoadInfos(0) is empty, the finished list is shown.
	 * Returning to the screen posts the check again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		//如果1.5秒后没有下载中任务，就默认显示下载完成列表
		Utils.openPageHander.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!clickDownloading && DownLoadManager.getInstance(null).getDownLoadInfos(0).size() == 0){
					downloadedClick();
				}
			}
		}, 1500L);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		
	}

	/**
	 * Shows the finished list and styles its tab as selected; called from the finished tab, from
	 * the first-tab choice in onCreate and from the delayed check in onStart.
	 */
	public void downloadedClick(){
		operateDownLoading.setBackgroundColor(0);
		operateDownLoaded.setBackgroundResource(Utils.getResourcesIdentifier(DownLoadManagerActivity.this, "R.drawable.exmobi_text_border_right"));
		appMTextSetuped.setTextColor(this.getResources().getColor(Utils.getResourcesIdentifier(this, "R.color.exmobi_light_blue")));
		appMTextUnSetuped.setTextColor(Color.WHITE);
		downLoadingList.setVisibility(View.GONE);
		downLoadedList.setVisibility(View.VISIBLE);
		
		// As with the running tab, the placeholder is hidden and shown again only when the
		// finished list is empty.
		emp_appmark_emptylinear1.setVisibility(View.GONE);
		if(downLoadedList.getAdapter().isEmpty()){
			emp_appmark_emptylinear1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Re-checks the placeholder against the finished list only, whichever list is on screen; it is
	 * public so code outside this class can refresh the placeholder.
	 */
	public void downloadSetTip(){
		emp_appmark_emptylinear1.setVisibility(View.GONE);
		if(downLoadedList.getAdapter().isEmpty()){
			emp_appmark_emptylinear1.setVisibility(View.VISIBLE);
		}
	}
	
	private void setDownLoadedItemOperate(){
	}
	
	/**
	 * Copies the download at childIndex to filename and returns false only when the copy throws; a
	 * null filename returns true without copying. The target is resolved like this: an existing
	 * directory gets the download's name appended, an existing file is deleted and rewritten, a
	 * missing path ending in "/" is created as a directory with the name appended, and any other
	 * missing path gets its parent directories created.
	 */
	private boolean copyFileToNewFile(String filename){
		boolean result = true;
		if(filename==null)
			return true;
		String srcfile = DownLoadManager.getInstance(null).getFilePath(childIndex);
		// The file name is taken from the item at childIndex in list 1 of DownLoadManager and is
		// only used when the target is a directory.
		String name = DownLoadManager.getInstance(null).getItem(1 ,childIndex).fileName_;
		File f = new File(srcfile);
		File f1 = new File(filename);
		if(f1.exists()){
			if(f1.isDirectory())
				f1 = new File(filename+"/"+name);
			else
				f1.delete();
		}else{
			if(filename.endsWith("/")){
				f1.mkdirs();
				// For example "/sdcard/a/" becomes the directory plus "/name", giving a path such
				// as "/sdcard/a//report.pdf".
				f1 = new File(filename+"/"+name);
			}else{
				String nfile = filename.substring(0,filename.lastIndexOf("/"));
				File tfile = new File(nfile);
				tfile.mkdirs();
			}
		}
		try {
			// When the resolved target path string equals the source path, nothing is copied and
			// the method returns true.
			if(!f1.getPath().equals(srcfile)){
			f1.createNewFile();
			FileInputStream fin = new FileInputStream(f);
			FileOutputStream fout = new FileOutputStream(f1);
			copy(fin,fout);
			fin.close();
			// The streams are closed only after copy returns normally.
			fout.close();
			}
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is called only for RESULT_OK results, and only request code 1001 is handled; the
		// "filename" extra is appended to the confirmation text followed by "?".
		if (resultCode == android.app.Activity.RESULT_OK) { //返回数据
			super.onActivityResult(requestCode, resultCode, data);
			if(requestCode==1001){
				final String filename = data.getStringExtra("filename");
				String info = getResources().getString(Utils.getResourcesIdentifier(this,"R.string.exmobi_filesaveinfo"));
				info = info + filename+"?";
				new AlertDialog.Builder(this)
			    .setTitle(Utils.getResourcesIdentifier(this,"R.string.exmobi_res_msg_tip"))
			    .setMessage(info)
			    .setPositiveButton(Utils.getResourcesIdentifier(this,"R.string.exmobi_ok"), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The copy runs only when the user confirms; a toast then reports success
						// or failure, and the cancel button just closes the dialog.
						boolean res = copyFileToNewFile(filename);
						String str = getResources().getString(Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.string.exmobi_filecopysucc"));
						if(!res)
							str = getResources().getString(Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.string.exmobi_filecopyfail"));
						Toast.makeText(DownLoadManagerActivity.this, str, Toast.LENGTH_SHORT).show();
					}
			}).setNegativeButton(Utils.getResourcesIdentifier(this,"R.string.exmobi_cancel"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			}
			
		}
	}
	
	/**
	 * Moves data through a 4096-byte buffer until read returns 0 or less, so it stops at end of
	 * stream; neither stream is closed here, so the caller must close them.
	 */
	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
	}
	
	/*** Called when a key was pressed down but not handled. keyCode  Key code of the pressed button ,see KeyEvent.KEYCODE_ . event The KeyEvent containing information about the key event ,see KeyEvent.  */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key is consumed on key-down so the default back handling cannot run first;
		// onKeyUp does the actual finish with the slide animation.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Callback shape for download events: a new task, a progress update carrying its DownLoadInfo,
	 * and a finished task carrying its DownLoadInfo.
	 */
	public static interface TaskObserver
	{
		public void onNewTask();
		public void onUpdateProgress(DownLoadInfo info);
		public void onFinishTask(DownLoadInfo info);
}
	
	/*** Called when a key was released and not handled. keyCode   Key code of the released button ,see KeyEvent.KEYCODE_  */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean  result=false;
		 // Releasing back finishes with the same slide-right animation as the title back button;
		 // every other key goes to the default handling.
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 finish();	
			 this.overridePendingTransition(Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.anim.exmobi_slide_right_in"),Utils.getResourcesIdentifier(DownLoadManagerActivity.this,"R.anim.exmobi_slide_right_out"));
			 result =true;
		 }
	
		 if(result)
		{
			 return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/*** Called when a touch screen event was not handled  */
	public boolean onTouchEvent(MotionEvent event){
		
		return super.onTouchEvent(event);
	}
	
	/*** Called to process touch screen events ,event The touch screen event  */
	public boolean dispatchTouchEvent(MotionEvent ev){

		return super.dispatchTouchEvent(ev);
	}


	@Override
		protected void onDestroy() {
			// Drops the reference to the pressed back-button image held in the field before the
			// activity is torn down.
			this.titleBackClickImage.imageDrawable = null;
			super.onDestroy();
		}
		
}
