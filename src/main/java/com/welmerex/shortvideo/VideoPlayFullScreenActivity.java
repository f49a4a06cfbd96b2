/*
 * Plays the video at the static videoPath full screen with no media controller, and closes when
 * playback ends or the layout is tapped. Callers set videoPath before starting the activity. A
 * null or empty path closes it at once, and onDestroy clears the path, so each launch needs it set
 * again.
 */
package com.welmerex.shortvideo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welmerex.gaea.client.util.Utils;

public class VideoPlayFullScreenActivity extends Activity {
	public RelativeLayout layout;
	public static String videoPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_video_play_fullscreen"));
		layout = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(this,"R.id.exmobi_video_play_fullscreen_layout"));
		
		if(videoPath == null || videoPath.length() == 0){
			finish();
		}else{
			//根据路径播放视频
			Uri uri = Uri.parse(videoPath);  
			VideoView videoView = (VideoView)findViewById(Utils.getResourcesIdentifier(this,"R.id.exmobi_video_view"));
			// Passing null leaves no playback controls on screen.
			videoView.setMediaController(null); 
			videoView.setVideoURI(uri);  
			videoView.start();  
			videoView.requestFocus();
			
			
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
	}

	@Override
	protected void onDestroy() {
		videoPath = null;
		super.onDestroy();
	}
}
