/*
 * Lists recordings and drives their playback through the owning RecordListActivity. Each row's
 * right icon toggles play, pause and resume by comparing its position with currentPlayIndex and
 * asking the activity for its media status. setPlay then marks at most one RecordInfo as playing,
 * and notifyDataSetChanged redraws the icons from those flags. The list passed in is stored by
 * reference, so the add, insert, remove and clear helpers change the caller's list too.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.RecordListActivity;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class RecordListViewAdappter extends BaseAdapter {

	public ArrayList<RecordInfo> mPushList;
	public RecordListActivity mContext = null;
	public int currentPlayIndex = -1;

	/**
	 * One row's data. date and time start as fixed placeholder strings, totalTime is read in
	 * seconds by getShowTime, and path is what startPlay hands to the activity.
	 */
	public static class RecordInfo {
		public String date = "12-02-02";
		public String time = "15:00";
		public boolean clicked;
		public boolean checked;
		public long totalTime;
		public String viewTime;
		public String path;

		public boolean isPlaying;

		/**
		 * Flips isPlaying, while the adapter itself sets the flags through setPlay.
		 */
		public void setPlay() {
			if (isPlaying) {
				isPlaying = false;
			} else {
				isPlaying = true;
			}
		}

		public String saveDirectory;

	}

	public RecordListViewAdappter(RecordListActivity context, ArrayList<RecordInfo> list) {
		super();
		mContext = context;
		mPushList = list;
	}

	@Override
	public int getCount() {
		return mPushList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPushList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reads the item before the view is prepared, so a position outside mPushList throws at
		// once.
		RecordInfo pushListItem = mPushList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_record_list_item"),
					null);
			vh = new ViewHolder();
			vh.left_icon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_record_left"));
			vh.right_icon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_record_right"));

			vh.text_time = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_record_time"));
			vh.text_date = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_record_date"));
			vh.text_long = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_record_long"));
			vh.layout_root = (RelativeLayout) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.exmobi_recordlist_item"));
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// A new listener is attached on every bind so it captures this row's current position,
		// even on a recycled view.
		vh.right_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When the same row is clicked again, running playback is paused and paused
				// playback is resumed. Any other status changes nothing.
				if (currentPlayIndex == position) {
					if (mContext.getStatus() == RecordListActivity.MEDIA_RUNNING) {
						mContext.pause();
						// setPlay(-1) clears every playing flag but also resets currentPlayIndex,
						// so the next line restores it.
						setPlay(-1);
						currentPlayIndex = position; // the paused row stays the one that resumes
					} else if (mContext.getStatus() == RecordListActivity.MEDIA_PAUSED) {
						// The icon switches back to pause only if the activity reports that resume
						// worked.
						if (mContext.resume()) {
							setPlay(currentPlayIndex);
						}
					}
				} else {
					// A different row was clicked, so its file is started. On failure nothing is
					// marked playing and a toast tells the user.
					if (!startPlay(position)) {
						currentPlayIndex = -1;
						setPlay(-1);
						Toast.makeText(mContext,
								ResMng.getResString("exmobi_recordlist_playfail", mContext), Toast.LENGTH_LONG)
								.show();
						return;
					}
					currentPlayIndex = position;
					setPlay(position);
				}
				notifyDataSetChanged();
			}
		});

		// clicked selects the grey background. It is read here but not set in this adapter.
		if (pushListItem.clicked) {
			vh.layout_root.setBackgroundColor(Color.parseColor("#ececec"));
		} else {
			vh.layout_root.setBackgroundColor(Color.WHITE);
		}
		if (pushListItem.isPlaying) {
			vh.right_icon
					.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_record_play_pause"));
		} else {
			vh.right_icon.setImageResource(Utils.getResourcesIdentifier(mContext, "R.drawable.exmobi_record_play"));
		}
		vh.text_date.setText(pushListItem.date);
		// totalTime goes through getShowTime, e.g. 125 becomes "2" + minute label + "5" + second
		// label.
		vh.text_time.setText(getShowTime(pushListItem.totalTime));

		return convertView;
	}

	private static class ViewHolder {
		ImageView left_icon;
		ImageView right_icon;
		TextView text_date;
		TextView text_time;
		TextView text_long;
		RelativeLayout layout_root;
	}

	/**
	 * Minutes are left out when under one, and seconds are always appended for a non-negative
	 * value. So 45 gives only "45" + second label, and 0 gives "0" + second label.
	 */
	public static String getShowTime(long totalSecond) {
		StringBuffer sb = new StringBuffer();
		long minute = totalSecond / 60;
		if (minute > 0) {
			sb.append(minute).append(ResMng.getResString("exmobi_recordlist_minute", GaeaMain.getContext()));
		}
		long second = totalSecond % 60;
		if (second >= 0) {
			sb.append(second).append(ResMng.getResString("exmobi_recordlist_second", GaeaMain.getContext()));
		}
		return sb.toString();
	}

	public void setPushList(RecordInfo itemInfo) {
		mPushList.add(itemInfo);
		this.notifyDataSetChanged();
	}

	public void refreshPushList(RecordInfo itemInfo) {
		// Inserts at the top, unlike setPushList, which appends.
		mPushList.add(0, itemInfo);
		this.notifyDataSetChanged();
	}

	public void removePushListDataByIndex(int index) {
		// Indexes outside the list are ignored and trigger no refresh.
		if (index >= 0 && index < mPushList.size()) {
			mPushList.remove(index);
			this.notifyDataSetChanged();
		}
	}

	public void refreshPushList() {
		this.notifyDataSetChanged();
	}

	public void clearPushList() {
		mPushList.clear();
		this.notifyDataSetChanged();
	}

	private boolean startPlay(int index) {
		String url = mPushList.get(index).path;
		// A null or empty path fails without asking the activity to start.
		if (url != null && url.length() > 0) {
			return mContext.start(url, false);

		} else {
			return false;
		}
	}

	/**
	 * Marks only the row at index as playing. Any index outside the list, such as -1, clears all
	 * flags, and only -1 also resets currentPlayIndex.
	 */
	public void setPlay(int index) {
		if (index == -1) {
			currentPlayIndex = -1;
		}
		for (int i = 0; i < mPushList.size(); i++) {
			RecordInfo info = mPushList.get(i);
			if (i == index) {
				info.isPlaying = true;
			} else {
				info.isPlaying = false;
			}
		}
	}

}
