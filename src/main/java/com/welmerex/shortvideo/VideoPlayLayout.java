/*
 * A frame that fills itself with the inflated exmobi_video_play layout once initView is called.
 * The given VideoPlayView's defaultImage becomes the background when it is set. setBackgroundD
 * needs initView to have run first, since rootLayout is assigned only there.
 */
package com.welmerex.shortvideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.util.Utils;

public class VideoPlayLayout extends FrameLayout {
	RelativeLayout rootLayout;
	public VideoPlayView videoPlayView;
	
	
	public Context context;

	public VideoPlayLayout(Context context) {
		super(context);
		this.context=context;
	}

	
	public void initView(VideoPlayView videoPlayView) {
		this.videoPlayView = videoPlayView;
		
		LayoutInflater infla=LayoutInflater.from(context);
		rootLayout = (RelativeLayout)infla.inflate(Utils.getResourcesIdentifier(context, "R.layout.exmobi_video_play") ,null);
		FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(rootLayout, lparams);
		// A null default image keeps the inflated layout's own background.
		if (videoPlayView.defaultImage != null) {
			rootLayout.setBackgroundDrawable(videoPlayView.defaultImage);
		}
		
		initViews();
	
	}
	
	
	private void initViews(){
		
	}
	
	public void setBackgroundD(Drawable drawable){
		// A null drawable is ignored, so the current background stays.
		if(drawable!=null){
			rootLayout.setBackgroundDrawable(drawable);
		}
	}
	
}
