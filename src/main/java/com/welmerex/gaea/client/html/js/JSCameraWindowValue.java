/*
 * Exposes one camera holder to scripts as the camerawindow object, mapping script properties and
 * functions onto its fields. The holder is static, so every instance shares a single set of
 * settings, result and callback. It is created by the first instance built with the two-argument
 * constructor; the getters mostly return a default while it is absent.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;

public class JSCameraWindowValue extends JSCtrlValue {
	private static final long serialVersionUID = 6838749281512657096L;
	/**
	 * Shared by all instances; a later camerawindow keeps the settings earlier ones left.
	 */
	public static JSCameraWindowHolder camerawindowholder = null;
	
	public JSCameraWindowValue()
	{
		
	}
	
	public JSCameraWindowValue(JSWindowValue window, Object[] args)
	{
		glob_ = window;
		// Only the first construction creates the holder; later ones reuse it.
		if(camerawindowholder == null){
			camerawindowholder = new JSCameraWindowHolder();
		}
	}
	
	public String jsGet_objName()
	{
		return "camerawindow";
	}
	
	public Function jsGet_onCallback() {
		return camerawindowholder!=null?camerawindowholder.onCallback:null;
	}
	public void jsSet_onCallback(Function onchange) {
		if(camerawindowholder!=null){
			camerawindowholder.onCallback = onchange;
			// Records this instance so the callback's page lookup uses the window of the object
			// that set it last.
			camerawindowholder.thisObj = this;
		}
	}
	
	//模式：still/video
	public String jsGet_mode(){
		// Any mode other than video or videoaudio (ignoring case) reads as "still"; "" is returned
		// when no holder exists.
		return camerawindowholder!=null?
			(camerawindowholder.mode.equalsIgnoreCase("video")
					||camerawindowholder.mode.equalsIgnoreCase("videoaudio"))?
							camerawindowholder.mode:"still":"";
	}
	public void jsSet_mode(String mode){
		// Unknown modes are stored as "still"; recognized ones keep the caller's casing.
		camerawindowholder.mode=(mode.equalsIgnoreCase("video")
				||mode.equalsIgnoreCase("videoaudio"))?
						mode:"still";
	}
	
	//质量：低/中/高
	public String jsGet_quality(){
		return camerawindowholder!=null?
				(camerawindowholder.quality.equalsIgnoreCase("low")
						||camerawindowholder.quality.equalsIgnoreCase("high"))?
								camerawindowholder.quality:"normal":"";
	}
	public void jsSet_quality(String quality){
		// Only "low" and "high" (ignoring case) are kept; any other value becomes "normal".
		camerawindowholder.quality=(quality.equalsIgnoreCase("low")
				||quality.equalsIgnoreCase("high"))?
						quality:"normal";
	}
	
	//存储路径
	public String jsGet_path(){
		return camerawindowholder!=null?camerawindowholder.path_:"";
	}
	public void jsSet_path(String path){
		camerawindowholder.setPath(path);
	}
	//文件名
	public String jsGet_filename(){
		return camerawindowholder!=null?camerawindowholder.fileName_:"";
	}
	public void jsSet_filename(String filename){
		camerawindowholder.setFileName(filename);
	}
	//返回值：拍照或摄像的结果
	public String jsGet_value(){
		return camerawindowholder!=null?camerawindowholder.value_:"";
	}
	//获取视频缩略图的路径
	public String jsGet_thumbnail(){
		return camerawindowholder!=null?camerawindowholder.thumbnail:"";
	}
	
	public void jsFunction_startCamera(){
		if(camerawindowholder!=null){
			// Launches asynchronously; results arrive later through the callback and the value,
			// thumbnail and isSuccess members.
			camerawindowholder.startCamera();
		}
	}
	
	public boolean jsFunction_isSuccess(){
		return camerawindowholder.isSuccess();
	}


	@Override
	public String getClassName()
	{
		return "CameraWindow";
	}

	public void jsSet_pwidth(int width){
		camerawindowholder.dstWidth = width;
	}
	public void jsSet_savealbum(boolean savealbum){
		camerawindowholder.savealbum = savealbum;
	}
	public boolean jsGet_savealbum(){
		return camerawindowholder.savealbum;
	}
	public void jsSet_usecustomcamera(boolean usecustomcamera){
		camerawindowholder.usecustomcamera = usecustomcamera;
	}
	public boolean jsGet_usecustomcamera(){
		return camerawindowholder.usecustomcamera;
	}
	public void jsSet_isfront(boolean isfront){
		camerawindowholder.isfront = isfront;
	}
	public boolean jsGet_isfront(){
		return camerawindowholder.isfront;
	}
	public void jsSet_iscrop(boolean iscrop){
		camerawindowholder.iscrop_ = iscrop;
	}
	public boolean jsGet_iscrop(){
		return camerawindowholder.iscrop_;
	}
	public int jsGet_pwidth(){
		return camerawindowholder!=null?camerawindowholder.dstWidth:0;
	}
	//压缩
	public int jsGet_compress(){
		// 100 matches the holder's own default.
		return camerawindowholder!=null?camerawindowholder.compress:100;
	}
	public void jsSet_compress(int compress){
		if(camerawindowholder!=null){
			camerawindowholder.compress = compress;
		}
	}

}
