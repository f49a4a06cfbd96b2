/*
 * Records microphone audio into MP4 files and keeps a list of the takes on the shared static
 * currentRecordView, which must be set before this activity starts, because onCreate reads its
 * startPath at once and onDestroy clears it. The left button moves between idle, recording and
 * stop. startRecord builds a MediaRecorder, and stopRecord turns the finished take into a
 * RecordInfo at the head of recordList. A Handler ticker redraws an HH:MM:SS timer on whole-second
 * boundaries while a GIF and a rotating image show activity. On first use, existing .mp4 files
 * under the view's directory are scanned into the same list.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.RecordListViewAdappter;
import com.welmerex.gaea.client.common.RecordListViewAdappter.RecordInfo;
import com.welmerex.gaea.client.core.view.MyGifView;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends Activity {
	/**
	 * Folder for new recordings, copied from currentRecordView.startPath and created in onCreate
	 * if it does not exist.
	 */
	private String recordPath_;
	private TextView text_hour, text_minute, text_second;
	private MediaRecorder mMediaRecorder;
	private boolean isRecording_ = false;
	private ImageView btn_left, btn_back, btn_right;
	private boolean  isPauseing = false;
	/**
	 * Full path of the file being recorded, read later by stopRecord to fill RecordInfo.path.
	 */
	private String value_;
	/**
	 * Wall-clock start and end of the current take; stopRecord turns their difference into whole
	 * seconds.
	 */
	private long startRecordTime_;
	private long endRecordTime_;
	
	/**
	 * Shared with the caller and with RecordListActivity; its recordList receives every take and
	 * scanned file.
	 */
	static public RecordView currentRecordView;
	ImageView img_round;
	Animation operatingAnim;
	MyGifView gifView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.setNoTitle(RecordActivity.this);
		ActivityUtil.prohibitScreenShot(RecordActivity.this);
		if(Global.isPAD){
			// Orientation 0 is landscape, so tablets get the landscape layout fixed.
			this.setRequestedOrientation(0);
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_record_pad"));
		}else{
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_record"));
		}
		
		recordPath_ = currentRecordView.startPath;
		initView();
		// The folder must exist before startRecord creates a file inside it.
		File path = new File(recordPath_);
		if (!path.exists()) {
			path.mkdirs();
		}
		
		initRecordList();
	}

	private void initView() {
		gifView = (MyGifView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_gifview"));
		gifView.setMovieResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_gif"));
		// The GIF stays frozen until a recording starts and is frozen again by stopRecord.
		gifView.setPaused(true);

		img_round = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_round_img"));
		operatingAnim = AnimationUtils.loadAnimation(this, Utils
				.getResourcesIdentifier(RecordActivity.this, "R.anim.exmobi_record_round"));
		// A linear interpolator keeps the rotation at a constant speed, with no easing at each
		// loop.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		ImageView view = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_image_run"));
		btn_left = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_button_control"));
		btn_back = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_button_back"));
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Leaving during a take needs confirmation; onKeyUp repeats the same dialog for
				// the hardware back key.
				if (isRecording_) {
					AlertCustomDialog mAlertCustomDialog = new AlertCustomDialog(RecordActivity.this,
							UIbase.AlertType.ALERT_ASK,ResMng.getResString("exmobi_record_close", RecordActivity.this),
							ResMng.getResString("exmobi_res_msg_ask", RecordActivity.this),Global.getGlobal().currentApp_);
					mAlertCustomDialog.show();
					mAlertCustomDialog.setOkClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				} else {
					finish();
				}
			}
		});

		btn_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Three-way toggle: a paused state resumes the timer, a running take is stopped,
				// and an idle state starts a new take.
				if (isPauseing) {
					btn_left.setImageResource(Utils.getResourcesIdentifier(RecordActivity.this, "R.drawable.exmobi_record_pause"));
					continueCount();
					isRecording_ = true;
					isPauseing = false;
				} else if(isRecording_){
					stopRecord();
					stopCount();
					isRecording_ = false;
					isPauseing = false;
				}else {
					btn_left.setImageResource(Utils.getResourcesIdentifier(RecordActivity.this, "R.drawable.exmobi_record_stop"));
					img_round.setBackgroundResource(Utils.getResourcesIdentifier(RecordActivity.this, "R.drawable.exmobi_record_round_bg"));
					img_round.startAnimation(operatingAnim);
					gifView.setPaused(false);
					// The visuals switch before startRecord runs, and the timer starts only if
					// startRecord set isRecording_, meaning the recorder started without an
					// exception.
					startRecord();
					if(isRecording_){
						startCount();
					}
				}
			}
		});

		btn_right = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_button_list"));
		btn_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isRecording_) {
					// Stopping first lets the current take reach recordList before the emptiness
					// check below.
					stopRecord();
				}
				if (currentRecordView.recordList.size() == 0) {
					Toast.makeText(RecordActivity.this, getResources().getString(Utils.getResourcesIdentifier(RecordActivity.this, "R.string.exmobi_record_no_optional_record"))
							, Toast.LENGTH_SHORT).show();
				} else {
					RecordListActivity.parent = RecordActivity.this;
					Intent it = new Intent(RecordActivity.this, RecordListActivity.class);
					// A negative request code means onActivityResult is never called for this
					// launch.
					startActivityForResult(it, -1);
					stopCount();
					isRecording_ = false;
					isPauseing = false;
				}
			}
		});
		
		text_hour = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_hour"));
		text_minute = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_minute"));
		text_second = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_record_second"));
	}
	
	//根据当前文件目录中的文件加载录音列表（仅首次加载）
	public  void initRecordList() {
		// Runs once per RecordView because hasLoad is set before scanning, and it is skipped when
		// path is empty or equals "sys:data/tmp"; search adds what it finds directly to
		// recordList.
		if (!currentRecordView.hasLoad && currentRecordView.path.length()!=0
				&& !currentRecordView.path.equals("sys:data/tmp")) {
			currentRecordView.hasLoad = true;
			List<File> fileList = new ArrayList<File>();
			search(new File(currentRecordView.directory),fileList);
			Log.e("================" + fileList.size());
		}
	}
	
	public void startRecord() {
		try {
			if (!isRecording_) {
				// The name is a date-time stamp plus the last 8 characters of the IMSI; a 15-digit
				// IMSI keeps digits 8 to 15, and a null IMSI appends the text "null".
				String datename = Utils.getFmtDateTime("%d%02d%02d%02d%02d%02d%d");
				
				String imsi = Global.getGlobal().imsi_;
				if(imsi != null && imsi.length() > 8 ){
					imsi = imsi.substring(imsi.length() - 8);
				}
				
				value_ = recordPath_ + "/" + datename + "_" + imsi +".mp4";
				
				FileUtils.createFile(value_);
				mMediaRecorder = new MediaRecorder();
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				// maxtime is in seconds, so 60 becomes a 60000 ms limit.
				mMediaRecorder.setMaxDuration(currentRecordView.maxtime*1000);
				mMediaRecorder.setOutputFile(value_);
				mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// 800 is MEDIA_RECORDER_INFO_MAX_DURATION_REACHED; hitting the limit ends
						// the take exactly as the stop button does.
						if(what == 800){
							stopRecord();
							stopCount();
							isRecording_ = false;
							isPauseing = false;
						}
					}
				});
				// prepare must follow every setter and come before start, or the recorder throws
				// IllegalStateException.
				mMediaRecorder.prepare();
				mMediaRecorder.start();
				startRecordTime_ = System.currentTimeMillis();
				isRecording_ = true;
				isPauseing = false;
			}
		} catch (IllegalStateException e) {
			// On failure the recorder is released and the times cleared; isRecording_ stays false,
			// so the caller skips startCount.
			releaseRecorder();
			startRecordTime_ = 0;
			endRecordTime_ = 0;
			isRecording_ = false;
			e.printStackTrace();
		} catch (IOException e) {
			releaseRecorder();
			startRecordTime_ = 0;
			endRecordTime_ = 0;
			isRecording_ = false;
			e.printStackTrace();
		}
	}

	/**
	 * Null-safe release, used only on the failure paths of startRecord.
	 */
	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public void pauseRecord() {
		if (isRecording_) {
			// The same stop-and-release as stopRecord, but no RecordInfo is built and the UI is
			// left unchanged.
			endRecordTime_ = System.currentTimeMillis();
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			isRecording_ = false;
		}
	}

	public void stopRecord() {
		// The visuals are reset on every call, even when nothing is recording.
		gifView.setPaused(true);
		img_round.clearAnimation();
		img_round.setBackgroundResource(
				Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_round_stop_bg"));
		if (isRecording_) {
			endRecordTime_ = System.currentTimeMillis();
			if (mMediaRecorder != null) {
				try {
					// stop throws a RuntimeException when almost no data was captured; catching it
					// lets release still run.
					mMediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mMediaRecorder.release();
				mMediaRecorder = null;
				
				RecordListViewAdappter.RecordInfo info = new RecordInfo();
				DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				info.date = format1.format(startRecordTime_);
				
				DateFormat formatTime = new SimpleDateFormat("HH:mm");
				info.time = formatTime.format(startRecordTime_);
				
				// Integer division drops the fraction, so 1500 ms becomes 1 s and 900 ms becomes 0
				// s.
				info.totalTime = (endRecordTime_ - startRecordTime_) / 1000;
				info.path = value_;
				info.saveDirectory = currentRecordView.path + "/" + currentRecordView.saveDirect;
				// Takes under one second are reported to the user and not added to the list.
				if (info.totalTime < 1) {
					Toast.makeText(this, getResources().getString(Utils.getResourcesIdentifier(RecordActivity.this, "R.string.exmobi_record_record_too_short")),
							Toast.LENGTH_SHORT).show();
				} else {
					// Inserting at index 0 keeps the newest take first.
					currentRecordView.recordList.add(0, info);
				}
			}
			isRecording_ = false;
			isPauseing = false;
			btn_left.setImageResource(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_record_start"));
		}
	}

	// 获取时间变量
	boolean isCountIng;
	/**
	 * -1 marks the timer as not running; stopCount restores it.
	 */
	long startTime = -1;
	Handler stepTimeHandler = new Handler();

	// 用于更新计数
	Runnable mTicker;

	long pauseTime = 0;

	// 开始计时
	private void startCount() {
		// Elapsed time is taken from wall-clock time, while the tick schedule uses uptime.
		startTime = System.currentTimeMillis();
		pauseTime = 0;
		isCountIng = true;
		mTicker = new Runnable() {
			public void run() {
				if (isCountIng) {
					showTimeCount(System.currentTimeMillis() - startTime);
					long now = SystemClock.uptimeMillis();
					// Each tick is aligned to the next whole uptime second: with now=12345,
					// next=12345+655=13000.
					long next = now + (1000 - now % 1000);
					stepTimeHandler.postAtTime(mTicker, next);
				}
			}
		};
		// The first run is immediate, so the display shows 00:00:00 at once.
		mTicker.run();
	}

	private void continueCount() {
		startTime = System.currentTimeMillis();
		isCountIng = true;
		mTicker = new Runnable() {
			public void run() {
				if (isCountIng) {
					// Adds pauseTime to the time counted since this resume.
					showTimeCount(System.currentTimeMillis() - startTime
							+ pauseTime);
					long now = SystemClock.uptimeMillis();
					long next = now + (1000 - now % 1000);
					stepTimeHandler.postAtTime(mTicker, next);
				}
			}
		};
		mTicker.run();
	}

	// 停止计时
	private void stopCount() {
		// Clearing the flag stops the ticker at its next run, because it then does not post itself
		// again.
		isCountIng = false;
		pauseTime = 0;
		startTime = -1;
		// The display is reset to zeros after a one-second delay instead of right away.
		stepTimeHandler.postDelayed(new Runnable() {
			public void run() {
				updateTime("00", "00", "00");
			}
		}, 1000);
	}

	// 显示计时
	public void showTimeCount(long time) {
		// Example: 3725000 ms gives hour 1, then the remaining 125000 ms gives minute 2, then 5000
		// ms gives second 5, shown as 01:02:05.
		long hourc = time / (3600 * 1000);
		String hour = "0" + hourc;
		// Only the last two characters are kept, so 123 hours would show as 23.
		hour = hour.substring(hour.length() - 2, hour.length());
		long minuec = (time - hourc * 3600 * 1000) / (1000 * 60);
		String minue = "0" + minuec;
		minue = minue.substring(minue.length() - 2, minue.length());
		long secc = (time - hourc * 3600 * 1000 - minuec * 1000 * 60) / 1000;
		String sec = "0" + secc;
		sec = sec.substring(sec.length() - 2, sec.length());

		updateTime(hour, minue, sec);
	}
	
	private void updateTime(String hour ,String minute ,String second) {
		text_hour.setText(hour);
		text_minute.setText(minute);
		text_second.setText(second);
	}
	
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed on key down so that onKeyUp alone decides whether to confirm or
			// finish.
			return result;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isRecording_) {
				AlertCustomDialog mAlertCustomDialog = new AlertCustomDialog(RecordActivity.this,
						UIbase.AlertType.ALERT_ASK,ResMng.getResString("exmobi_record_close", RecordActivity.this),
						ResMng.getResString("exmobi_res_msg_ask", RecordActivity.this),Global.getGlobal().currentApp_);
				mAlertCustomDialog.show();
				mAlertCustomDialog.setOkClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else {
				finish();
			}
			return result;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// The static view is cleared and pending ticks and resets are removed, so no callback
		// touches views after destruction.
		currentRecordView = null;
		isCountIng = false;
		// Passing null removes every callback and message queued on this handler.
		stepTimeHandler.removeCallbacksAndMessages(null);
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Queries every external audio entry in MediaStore, sorted by title key, and keeps rows whose
	 * DATA path contains "record" in any letter case; one RecordInfo is appended per matching row.
	 */
	private List<RecordInfo> getAudioDatas(String path) {
        List<RecordInfo> list = new ArrayList<RecordInfo>();
        String[] cols = new String[]{
                Media._ID, Media.TITLE, Media.DURATION, Media.DATA,Media.DATE_ADDED
        };
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.TITLE_KEY);
        if (cursor != null) {
            // The cursor is moved to the first row and then advanced once per counted row, so each
            // row is visited exactly once.
            cursor.moveToFirst();
            int titleIndex = cursor.getColumnIndex(Media.TITLE); 
            int durationIndex = cursor.getColumnIndex(Media.DURATION);
            int sizeIndex = cursor.getColumnIndex(Media.DATA);  
            int dateIndex = cursor.getColumnIndex(Media.DATE_ADDED);
            int audioSum = cursor.getCount();
            for (int counter = 0; counter < audioSum; counter++) {
                RecordInfo data = new RecordInfo();
                
               String pathTemp = cursor.getString(sizeIndex);
                if(pathTemp.toLowerCase().indexOf("record")>=0){
                	RecordListViewAdappter.RecordInfo info = new RecordInfo();
    				DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    				// DATE_ADDED is passed straight to the formatter as a millisecond value.
    				info.date = format1.format(cursor.getLong(dateIndex));
    				DateFormat formatTime = new SimpleDateFormat("HH:mm");
    				info.totalTime = cursor.getInt(durationIndex);
    				info.path = pathTemp;
    				info.saveDirectory = currentRecordView.path + "/" + currentRecordView.saveDirect;
                	list.add(data);
                	
                }
                
                
                cursor.moveToNext();
                
            }
            cursor.close();
        }
        return list;
    }
	
	/**
	 * Walks the tree depth-first; each file ending in ".mp4" is opened with MediaPlayer to read
	 * its length before it is added to recordList.
	 */
	public void search(File dir, List<File> result) {
		if (dir.isDirectory()) {
			File[] listFile = dir.listFiles(); 
			// listFiles returns null when a directory cannot be read, so that directory is
			// skipped.
			if (listFile != null) {
				for (int i = 0; i < listFile.length; i++) {
					search(listFile[i], result);
				}
			}
		} else {
			if (dir.getName().endsWith(".mp4")) {
				MediaPlayer mp = new MediaPlayer();
				try {
					mp.setDataSource(dir.getAbsolutePath());
					mp.prepare();

					final RecordInfo info = new RecordInfo();
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					// Date and clock time come from the file's last-modified time, not from its
					// name.
					info.date = format.format(dir.lastModified());
					DateFormat formatTime = new SimpleDateFormat("HH:mm");
					info.time = formatTime.format(dir.lastModified());
					info.path = dir.getAbsolutePath();
					info.saveDirectory = currentRecordView.path + "/" + currentRecordView.saveDirect;
					// The same object is already in the list, so the duration set just below still
					// appears there.
					currentRecordView.recordList.add(0, info);
					
					// prepare() 为同步调用，此时已可读取时长
					info.totalTime = mp.getDuration()/1000;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The player is released on success and on every caught exception.
					mp.release();
				}
				// Every .mp4 file is added to result, even when it could not be prepared;
				// initRecordList only logs the total count.
				result.add(dir);
			}
		}
	}
}
