/*
 * Lists upload tasks from UploadDbManager in the order its time-sorted query returns, showing each
 * task's state, progress and a delete control. Progress reports arrive through upLoadpregress,
 * which patches the matching item in memory. It reloads the whole list from the database when the
 * reported task changes or a task reports all bytes sent. currentItemId holds the task last
 * reported, so deleting that task also restarts UpLoadService. preItemId holds the previous
 * report's id and is used to spot a switch between tasks.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;

import java.util.ArrayList;

public class UploadAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * This initial empty list is overwritten by the constructor's query.
     */
    private ArrayList<UpTaskDetailItem> itemList = new ArrayList<UpTaskDetailItem>();
    private String preItemId = "", currentItemId = "";

    public UploadAdapter(Context c) {
        mContext = c;

        itemList = UploadDbManager.getInstance(mContext).queryAllTaskItemSortByTime();

    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return itemList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Sizes are compared and shown as strings, and rate is a percent fed straight to the progress
     * bar.
     */
    public void upLoadpregress(String id, String sendsize, String totalsize, int rate) {
        for (int i = 0; i < itemList.size(); i++) {
            UpTaskDetailItem item = itemList.get(i);
            // Only the first item with this id is updated. If none matches, the list is untouched
            // here, but the checks below still run.
            if (id.equals(item.id)) {
                currentItemId = id;
                item.sendsize = sendsize;
                item.totalsize = totalsize;
                item.rate = rate;
                this.notifyDataSetChanged();
                break;
            }
        }
        // Reloads when the reported task differs from the previous non-empty id. With preItemId
        // "a", a report for "b" reloads and one for "a" does not. The first report never reloads,
        // because preItemId starts empty.
        if (id.length() > 0 && preItemId.length() > 0 && !id.equals(preItemId)) {
            itemList.clear();
            itemList = UploadDbManager.getInstance(mContext).queryAllTaskItemSortByTime();
            this.notifyDataSetChanged();
        }
        // A finished task is detected by string equality, e.g. "2048" and "2048". The reload
        // replaces the patched item with the database row.
        if (totalsize.equals(sendsize)) {
            itemList.clear();
            itemList = UploadDbManager.getInstance(mContext).queryAllTaskItemSortByTime();
            this.notifyDataSetChanged();
        }
        // Empty ids leave the previous id in place, so they never count as a switch.
        if (id.length() > 0) preItemId = id;
    }

    private class ViewHolder {
        ImageView downloadingFileIcon;
        TextView downloadingFileName;
        ProgressBar pb;
        TextView downloadingFileProgressInfo;
        TextView downloadingFileProgressInfo1;
        TextView downloadingCancel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final UpTaskDetailItem info = (UpTaskDetailItem) getItem(position);
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_bgservice_upload_item"), null);

            vh.downloadingFileIcon = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_uploading_item_fileicon"));
            vh.downloadingFileName = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_uploading_item_info_filename"));
            vh.pb = (ProgressBar) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_uploading_item_info_progress_horizontal"));
            vh.downloadingFileProgressInfo = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_uploading_item_info_progress"));
            vh.downloadingFileProgressInfo1 = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(
                    mContext, "R.id.exmobi_uploading_item_info_progress1"));
            vh.downloadingCancel = (TextView) convertView.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_uploading_item_cancel"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.downloadingFileName.setText(info.name);
        // result "0" and "1" draw the two finished states with their end time and a delete label.
        // Any other value shows the waiting text with the progress bar.
        if (info.result.equals("0")) {
            vh.pb.setVisibility(View.GONE);
            vh.downloadingFileProgressInfo.setText(ResMng.getResString("exmobi_bg_upload_success", mContext));
            vh.downloadingFileProgressInfo1.setVisibility(View.VISIBLE);
            String time = "";
            if (info.endtime.length() > 0) {
                // Drops the last three characters, so "10:15:30" becomes "10:15". A non-empty
                // endtime shorter than three characters makes substring throw.
                time = info.endtime.substring(0, info.endtime.length() - 3).trim();
            }
            vh.downloadingFileProgressInfo1.setText(time);
            vh.downloadingCancel.setText(ResMng.getResString("exmobi_nativecategory_delete", mContext));
            vh.downloadingCancel.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
                    "R.drawable.exmobi_downloading_item_delete_click"));
        } else if (info.result.equals("1")) {
            vh.pb.setVisibility(View.GONE);
            vh.downloadingFileProgressInfo.setText(ResMng.getResString("exmobi_bg_upload_fail", mContext));
            vh.downloadingFileProgressInfo1.setVisibility(View.VISIBLE);
            String time = "";
            if (info.endtime.length() > 0) {
                time = info.endtime.substring(0, info.endtime.length() - 3).trim();
            }
            vh.downloadingFileProgressInfo1.setText(time);
            vh.downloadingCancel.setText(ResMng.getResString("exmobi_nativecategory_delete", mContext));
            vh.downloadingCancel.setBackgroundResource(Utils.getResourcesIdentifier(mContext,
                    "R.drawable.exmobi_downloading_item_cancel_click"));
        } else {
            vh.pb.setVisibility(View.VISIBLE);
            vh.downloadingFileProgressInfo1.setVisibility(View.GONE);
            vh.downloadingFileProgressInfo.setText(ResMng.getResString("exmobi_bg_upload_waiting", mContext));
        }
        // Runs after the result branches, so any item with a known total, finished ones included,
        // shows "sent/total rate%" in place of the status text, e.g. "512/2048       25%".
        if (info.totalsize.length() > 0) {
            vh.downloadingFileProgressInfo.setText(info.sendsize + "/" + info.totalsize + "       " + info.rate + "%");
            vh.pb.setProgress(info.rate);
        }

        vh.downloadingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed from memory only when the database delete reports success, so
                // a failed delete keeps it listed.
                if (UploadDbManager.getInstance(mContext).deleteTaskItem(info)) {
                    itemList.remove(info);
                    UploadAdapter.this.notifyDataSetChanged();
                }
                // This check runs whether or not the delete succeeded, and compares against the
                // task named in the latest progress report.
                if (currentItemId.equals(info.id)) {
                    // Restart the upload service so it drops the deleted task
                    Intent i = new Intent("android.intent.action.RUN");
                    i.setClass(mContext, UpLoadService.class);
                    mContext.stopService(i);
                    // The start is posted on Utils.openPageHander to run 2000 ms after the stop.
                    Utils.openPageHander.postDelayed(new Runnable() {
                        public void run() {
                            Intent i = new Intent("android.intent.action.RUN");
                            i.setClass(mContext, UpLoadService.class);
                            mContext.startService(i);
                        }
                    }, 2000);
                }
            }
        });
        return convertView;
    }
}
