/*
 * Shows the download manager's category-0 tasks as list rows and keeps them current through an
 * observer. The constructor calls removeAllObserver on the shared DownLoadManager singleton,
 * resets deleteflag and then registers its own MyDataSetObserver. getView binds each task to a row
 * tagged with the task's transId_ and saves the parent list in a static field. onUpdateProgress
 * finds the row by that tag and rewrites its text and bar in place, while onNewTask rebinds all
 * rows. The context must be a DownLoadManagerActivity, whose colors, icons and click handler the
 * rows use.
 */
package com.welmerex.gaea.client.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.manager.DownLoadInfo;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.util.Utils;

public class DownLoadingAdapter extends BaseAdapter {

    private Context mContext;
    private DownLoadManager downloadManager;
    /**
     * Static, so it is shared by all instances. getView sets it and the observer reads it to find
     * rows. It stays null until the first row is bound, and progress updates are skipped until
     * then.
     */
    private static View downloadItemView;

    private MyDataSetObserver mObserver;

    public DownLoadingAdapter(Context c) {
        mContext = c;
        mObserver = new MyDataSetObserver();
        downloadManager = DownLoadManager.getInstance(null);
        downloadManager.removeAllObserver();
        downloadManager.deleteflag = false;
        downloadManager.addObserver(mObserver);
    }

    @Override
    public int getCount() {
        // Count and items are read from the manager's list at index 0 on each call, so the adapter
        // keeps no copy of its own.
        return downloadManager.getCount(0);
    }

    @Override
    public Object getItem(int arg0) {
        return downloadManager.getItem(0, arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The cast throws ClassCastException unless the adapter was built with a
        // DownLoadManagerActivity.
        final DownLoadManagerActivity activity = ((DownLoadManagerActivity) mContext);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.exmobi_downloading_item"), null);

            // A color of 0 leaves the layout's own color. This runs only when a row is first
            // inflated, so a recycled row keeps the colors it got then.
            if (activity.border_color != 0) {
                LinearLayout line = (LinearLayout) view.findViewById(Utils.getResourcesIdentifier(mContext,
                        "R.id.exmobi_widget_view_line"));
                line.setBackgroundColor(activity.border_color);
            }

            RelativeLayout rel = (RelativeLayout) view.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_downloading_item_layout"));

            if (activity.back_color != 0) {
                rel.setBackgroundColor(activity.back_color);
            }

        } else {
            view = convertView;
        }

        final DownLoadInfo info = (DownLoadInfo) getItem(position);
        // onUpdateProgress matches this tag with findViewWithTag, so it must be set on every bind;
        // otherwise a recycled row would still answer for the task it showed before.
        view.setTag(info.transId_);

        ImageView downloadingFileIcon = (ImageView) view.findViewById(Utils.getResourcesIdentifier(mContext,
                "R.id.exmobi_downloading_item_fileicon"));
        TextView downloadingFileName = (TextView) view.findViewById(Utils.getResourcesIdentifier(mContext,
                "R.id.exmobi_downloading_item_info_filename"));
        ProgressBar pb = (ProgressBar) view.findViewById(Utils.getResourcesIdentifier(mContext,
                "R.id.exmobi_downloading_item_info_progress_horizontal"));
        TextView downloadingFileProgressInfo = (TextView) view.findViewById(Utils.getResourcesIdentifier(mContext,
                "R.id.exmobi_downloading_item_info_progress"));
        final TextView downloadingCancel = (TextView) view.findViewById(Utils.getResourcesIdentifier(mContext,
                "R.id.exmobi_downloading_item_cancel"));

        if (activity.color != 0) {
            downloadingFileName.setTextColor(activity.color);
        }

        if (activity.sndcolor != 0) {
            downloadingFileProgressInfo.setTextColor(activity.sndcolor);
        }

        downloadingFileName.setText(info.fileName_);
        // The icon is picked by the text after the last dot, so "report.pdf" gives "pdf". A name
        // without a dot has lastIndexOf -1, so the whole name is used.
        String appendix = (info.fileName_).substring((info.fileName_).lastIndexOf('.') + 1);

        downloadingFileIcon.setImageDrawable(((DownLoadManagerActivity) mContext).getDrawableByMimetype(mContext,
                appendix));
        downloadingFileProgressInfo.setText(info.getProgressInfo());
        // Percent of bytes received, e.g. 512 of 2048 gives 25. With totalBytes_ 0 the double
        // division yields NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        pb.setSecondaryProgress((int) (info.currentBytes_ * 100.0 / info.totalBytes_));
        // Made visible on each bind because the click handler hides it and the row view may be
        // reused.
        downloadingCancel.setVisibility(View.VISIBLE);
        downloadingCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadingCancel.setVisibility(View.GONE);

                ((DownLoadManagerActivity) mContext).downloadedClick();
                // The task id is passed as a string built from transId_.
                DownLoadManager.getInstance(null).processRemovefileandtask("" + info.transId_, mContext);
            }
        });
        // The list is kept as the root for tag lookups, so every task's row gets live updates.
        downloadItemView = parent;
        return view;
    }

    // Refreshes the list as download tasks change
    private class MyDataSetObserver implements DownLoadManagerActivity.TaskObserver {

        @Override
        public void onNewTask() {
            // Makes the list call getCount and getView again, so a task newly added to the manager
            // shows up as a row.
            notifyDataSetChanged();

        }

        @Override
        public void onUpdateProgress(DownLoadInfo task) {
            View v = null;
            if (downloadItemView != null) {
                v = downloadItemView.findViewWithTag(task.transId_);
            }

            // No row carries this tag when the task is scrolled out of view or not yet bound. Such
            // a task is drawn with fresh values by getView when it next appears.
            if (v == null) {
                return;
            }
            TextView downloadingFileProgressInfo = (TextView) v.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_downloading_item_info_progress"));

            downloadingFileProgressInfo.setText(task.getProgressInfo());
            TextView downloadingFileName = (TextView) v.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_downloading_item_info_filename"));

            downloadingFileName.setText(task.fileName_);

            ProgressBar pb = (ProgressBar) v.findViewById(Utils.getResourcesIdentifier(mContext,
                    "R.id.exmobi_downloading_item_info_progress_horizontal"));

            // Uses the same percent formula as getView, so a live update and a rebind show the
            // same value.
            pb.setSecondaryProgress((int) (task.currentBytes_ * 100.0 / task.totalBytes_));
        }

        /**
         * Finished tasks get no handling here, and the row stays as last drawn until the list
         * rebinds it.
         */
        @Override
        public void onFinishTask(DownLoadInfo task) {
        }

    }
}
