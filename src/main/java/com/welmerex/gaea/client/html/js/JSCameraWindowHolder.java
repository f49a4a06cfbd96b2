/*
 * Holds the settings and result that script camerawindow objects share, starts a capture activity
 * and then runs the script callback. startCamera either fails at once when no SD card is present,
 * or opens the system video recorder, the custom camera activity or the system still camera, and
 * registers this holder with the activity. afterReturn records the outcome, then executeonCallback
 * writes a video thumbnail if one applies and calls onCallback. setPath resolves script paths
 * against the current non-alert page and keeps path_ ending in a slash.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.AlertPage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.selrelio.locus.DrawPatternActivity;

import java.io.File;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSCameraWindowHolder{
	protected Function onCallback;
	/**
	 * The script object that last set onCallback; its glob_ window is checked for a page before
	 * the callback runs.
	 */
	protected ScriptableObject thisObj;
	protected String thumbnail = "";
	//压缩质量
	public int compress = 100;
	//拍照后是否保存在系统相册
	public boolean savealbum = false;

	/**
	 * iscrop_, isfront, dstWidth and compress reach only the custom camera activity through its
	 * bundle; the system camera paths ignore them.
	 */
	public boolean iscrop_ = false;
	public boolean usecustomcamera = false;
	//是否是前置摄像头
	public boolean isfront = false;
	
	/**
	 * The thumbnail is built before the callback so the script can read it there; any exception is
	 * logged and swallowed, and the callback then does not run.
	 */
	private void executeonCallback(){
		Log.i("start to execute camerawindow callback");
		try{
			getVideoThumbnail();
			
			JSWindowValue window=(JSWindowValue)((JSCtrlValue)thisObj).glob_;
			HtmlPage htmlPage =window.getPageWindow();
			
			// The callback is skipped when the owning window no longer has a page, and it is
			// called with no arguments, so scripts read results from the object's properties.
			if(onCallback != null && htmlPage != null){
				onCallback.call();
			}
		}catch(Exception e){
			Log.e("JSCameraWindowHolder.executeonCallback() = " + e.getMessage());
		}
	}
	
	public JSCameraWindowHolder(){
		thumbnail = "";
	}
	
	//获取视频缩略图
	private void getVideoThumbnail(){
		// Thumbnails are made only after a successful video or videoaudio capture, where value_
		// holds the video file path.
		if(!isSuccess_ || mode == null){
			return;
		}
		if(mode.equalsIgnoreCase("video") ||
				mode.equalsIgnoreCase("videoaudio")){
			if(value_ == null || value_.length() <= 0){
				return;
			}
			
			//缩略图以当前时间命名，保存在path_目录下
			String thuumbnailPath = (path_ + "/" + Utils.getDateTimeFilename() + ".jpg").replace("//", "/");
			//生成缩略图
			Bitmap mBitmap = Utils.getVideoFrameAtTime(value_);
			boolean res = DrawableUtil.saveBitmapToFile(mBitmap, thuumbnailPath);
			// On a failed save thumbnail keeps whatever value it had before.
			if(res){
				thumbnail = thuumbnailPath;
			}
		}
	}
	
	public void startCamera(){
		try{
			final GaeaAndroid top= (GaeaAndroid) GaeaMain.getContext();

			if(!Utils.isSdCardPresent()){
				//SD卡不存在
				String RES_SDCARD_NOTEXIST = ResMng.getResString("res_sdcard_notexist",
						top);
				Toast.makeText(top,
						RES_SDCARD_NOTEXIST,
						Toast.LENGTH_LONG).show();
				// Fails right away without launching anything, so the callback runs with
				// isSuccess_ false.
				isSuccess_ = false;
				executeonCallback();
			} else {
				int availMemroy = ActivityUtil.getAvailMemory(top);

				// Low memory starts a background getMemoryInfo call and also forces the custom
				// camera for still photos below.
				if (availMemroy <= 50) {
					try{
						new Thread(new Runnable() {

							@Override
							public void run() {
								ActivityUtil.getMemoryInfo(top, true);
							}
						}).start();
					}catch (Exception e2) {
					}


				}

				// 视频本地拍摄时走系统拍摄模式
				if (mode.equalsIgnoreCase("video")
						|| mode.equalsIgnoreCase("videoaudio")) {
					Global.cameraSavepath = path_;
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_VIDEO_QUALITY,
							quality.equals("low") ? 0 : 1);
					DrawPatternActivity.isShow = true;
					// Video uses request code 1908 and still photos use 1905.
					top.startActivityForResult(intent, 1908);
					top.setJsCameraWindowHolder(this);
				} else {
					File direct = new File(path_);
					if (!direct.exists()){
						direct.mkdirs();
					}
					// The replace collapses the double slash from joining, e.g. "/a/tmp/" + "/" +
					// "x.jpg" becomes "/a/tmp/x.jpg".
					String datename = (path_ + "/" + Utils
							.getDateTimeFilename() + ".jpg").replace("//",
							"/");
					boolean isSetCust = false;
					if (Global.getOaSetInfo().usecustomcamera || usecustomcamera) {
						isSetCust = true;
					}
					// The custom camera is used on low memory, when either custom camera flag is
					// set, or on three specific phone model strings.
					if (availMemroy <= 50
							|| isSetCust
							|| Global.getGlobal().phoneModel_
							.equalsIgnoreCase("huawei c8813")
							|| Global.getGlobal().phoneModel_
							.equalsIgnoreCase("7266")
							|| Global.getGlobal().phoneModel_
							.equalsIgnoreCase("7260a")) {
						// The global setting can only turn savealbum on, never off.
						if(Global.getOaSetInfo().savealbum ) {
							savealbum = true;
						}
						Global.photoUri = Uri.fromFile(new File(datename));
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("path", datename);
						bundle.putInt("pwidth", dstWidth);
						bundle.putInt("compress", compress);
						bundle.putBoolean("savealbum", savealbum);
						bundle.putBoolean("iscrop", iscrop_);
						bundle.putBoolean("infront", isfront);
						intent.setClass(top, CustCameraActivity.class);
						intent.putExtras(bundle);
						top.startActivityForResult(intent, 1905);
						top.setJsCameraWindowHolder(this);
					}else{

						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(
								MediaStore.EXTRA_VIDEO_QUALITY,
								quality.equals("low") ? 0 : 1);

						Global.photoUri = Uri.fromFile(new File(datename));

						// The system camera writes the photo to Global.photoUri, the same dated
						// file the custom camera would use.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
						if (top != null) {
							DrawPatternActivity.isShow = true;
							top.startActivityForResult(intent, 1905);
							top.setJsCameraWindowHolder(this);
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//执行摄像或摄像回调函数
	public void afterReturn(boolean isSuccess, String value){
		// The outcome is stored before the callback because getVideoThumbnail and the script's
		// getters read these fields.
		isSuccess_ = isSuccess;
		value_ = value;
		executeonCallback();
	}

	protected String mode="still";

	protected String quality="normal";

	protected String path_=Global.getFileRootPath()+"data/tmp/";

	protected String fileName_;

	private boolean isSuccess_ = false;

	/**
	 * The capture result; in video modes it is also the file used for the thumbnail.
	 */
	protected String value_ = "";

	protected void setPath(String path)
	{
		// A null or empty path resets to the default temp directory.
		if(path != null && path.length() > 0){

			WinManagerModule winModule = (WinManagerModule) EventManager
					.getInstance().getModule(0);
			Window winActive = winModule.getActiveWindow();
			HtmlPage page = null;
			// Alert pages are removed from the top of the active window until a non-alert page is
			// reached, and that page's context resolves the path.
			for (int i = winActive.getHtmlPages().size() - 1; i >= 0; i--) {
				page = (HtmlPage) winActive.getHtmlPages().get(i);
				if (page instanceof AlertPage) {
					winActive.removePage(page);
				} else {
					break;
				}
			}

			// Both slash kinds are normalized to single forward slashes, and a trailing slash is
			// added so file names can be appended.
			path_ = Utils.getFileFullPath(page.appid_, path,
					page.pageLocation_, page.pushidentifier_).replace(
					"//", "/").replace("\\", "/");
			if(!path_.endsWith("/")){
				path_= path_ +"/";
			}
		}else{
			path_=Global.getFileRootPath()+"data/tmp/";
		}
	}
	protected void setFileName(String filename)
	{
		fileName_=filename;
	}
	
	public boolean isSuccess(){
		return isSuccess_;
	}

	public int dstWidth = 0;

}
