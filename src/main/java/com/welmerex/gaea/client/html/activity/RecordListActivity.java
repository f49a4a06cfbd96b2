/*
 * Lists the recordings of RecordActivity.currentRecordView, which must be set before this screen
 * starts. The row marked as chosen is the one whose path equals the control's current value.
 * Playback uses a single MediaPlayer that this screen owns, and start, pause, resume and stop keep
 * status_ in step with it through MEDIA_STOPPED, MEDIA_RUNNING and MEDIA_PAUSED. Choosing a row
 * closes both this list and the recorder through the static parent.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.RecordListViewAdappter;
import com.welmerex.gaea.client.common.RecordListViewAdappter.RecordInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * The recorder's list (started by RecordActivity): the control's recordings, newest first, each
 * with its play / pause button. A tap on a row chooses that recording for the control
 * (RecordView.choose) and closes the list and the recorder.
 */
public class RecordListActivity extends Activity {
	public static final int MEDIA_STOPPED = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;
	/**
	 * The recorder that opened the list.
	 */
	public static RecordActivity parent;

	public MediaPlayer player_;
	private int status_ = MEDIA_STOPPED;
	private RecordListViewAdappter adapter_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_record_list"));
		// The flags are reset on every open, so a row left playing on an earlier visit does not
		// show as playing.
		for (RecordInfo record : RecordActivity.currentRecordView.recordList) {
			record.clicked = record.path.equals(RecordActivity.currentRecordView.getValue());
			record.isPlaying = false;
		}
		adapter_ = new RecordListViewAdappter(this, RecordActivity.currentRecordView.recordList);
		ListView list = (ListView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_recordlist_list"));
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecordActivity.currentRecordView.choose(adapter_.mPushList.get(position));
				finish();
				// parent must be set by the recorder before it opens this list. Finishing it
				// closes the recorder as well, not just the list.
				RecordListActivity.parent.finish();
			}
		});
		findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_recordlist_back")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public int getStatus() {
		return status_;
	}

	/**
	 * Plays the recording from its start, in place of the one that plays.
	 *
	 * @return false when it can't be played
	 */
	public boolean start(String path, boolean looping) {
		// Releases any current player first, so only one recording ever plays at a time.
		stop();
		player_ = new MediaPlayer();
		try {
			player_.setDataSource(path);
			player_.setLooping(looping);
			player_.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When playback ends, the player is released and setPlay(-1) plus the refresh
					// redraw the rows as stopped.
					stop();
					adapter_.setPlay(-1);
					adapter_.notifyDataSetChanged();
				}
			});
			// prepare runs synchronously, so a bad path or format throws here. The catch then
			// releases the half-built player and returns false.
			player_.prepare();
			player_.start();
			status_ = MEDIA_RUNNING;
			return true;
		} catch (Exception e) {
			stop();
			return false;
		}
	}

	public void pause() {
		// Ignored unless a recording is playing, so calling it when stopped or already paused does
		// nothing.
		if (status_ == MEDIA_RUNNING) {
			player_.pause();
			status_ = MEDIA_PAUSED;
		}
	}

	/**
	 * @return true when the paused recording plays on
	 */
	public boolean resume() {
		if (status_ != MEDIA_PAUSED) {
			return false;
		}
		player_.start();
		status_ = MEDIA_RUNNING;
		return true;
	}

	private void stop() {
		if (player_ != null) {
			player_.release();
			player_ = null;
		}
		status_ = MEDIA_STOPPED;
	}

	@Override
	protected void onDestroy() {
		// Releases the player when the screen is destroyed, so playback does not outlive the list.
		stop();
		super.onDestroy();
	}
}
