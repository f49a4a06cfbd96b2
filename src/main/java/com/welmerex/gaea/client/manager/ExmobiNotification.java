/*
 * Shows and updates a status-bar progress notification for one background transfer task.
 * setUpNotification must run first: it stores the task's name and id and builds the notification.
 * changeNotificationText reuses the stored notification, rewrites its size and percent text and
 * progress bar, and reposts it under the same id. The notification id is the task id parsed as an
 * int, -1 if it is not numeric.
 */
package com.welmerex.gaea.client.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.text.DecimalFormat;

public class ExmobiNotification {

	/**
	 * Kept from setUpNotification so later progress updates can redraw the name and reuse the id.
	 */
	public String taskName;
	public String taskId;
	
	public Context mContext;
	
	public NotificationManager mNotificationManager; //声明NotificationManager 
	public Notification mNotification; //声明Notification 
	
	public ExmobiNotification(Context context){
		mContext=context;
	}
	
	public void setUpNotification(String name,String taskid){
		Log.e("setUpNotification===" + taskid);
		taskName=name;
		taskId=taskid;
			   
		// The cancel button sends a broadcast whose action is the package name plus
		// .download.notify.delete, with the task id as ItemId. Using the task id as the request
		// code with FLAG_UPDATE_CURRENT keeps each task's cancel intent separate.
		mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon =Utils.getResourcesIdentifier(mContext,"R.drawable.exmobi_exmobi");
		CharSequence tickerText=name; 
		long when=System.currentTimeMillis(); 
		mNotification=new Notification(icon,tickerText,when);
		mNotification.flags =Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView=new RemoteViews(mContext.getPackageName(),Utils.getResourcesIdentifier(mContext,"R.layout.exmobi_bgservice_uploading_item"));
		contentView.setTextViewText(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_info_filename"),name);
		contentView.setTextViewText(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_info_progress"),"任务玩命下载中...       0%");
		mNotification.contentView=contentView;
		Intent notificationIntent=new Intent(mContext.getApplicationInfo().packageName+".download.notify.delete");
		notificationIntent.putExtra("ItemId", taskid);
		int id=Utils.parseToInt(taskid, -1);
		PendingIntent intent=PendingIntent.getBroadcast(mContext,id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_cancel"), intent);
		Intent intent2=new Intent(mContext,WelcomActivity.class);
		// Tapping the body opens WelcomActivity, and FLAG_AUTO_CANCEL removes the notification on
		// that tap.
		PendingIntent contentIntent=PendingIntent.getActivity(mContext, 0,intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent=contentIntent;
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * Both sizes are in bytes. With a non-positive total, the text stays 0/0 with 0%. Example:
	 * 512000 of 1048576 gives rate 48, text 500.00K/1.00M.
	 */
	public void changeNotificationText(int totalSend, int totalSize) {
		int rate=0;
		String totalsize = "0";
		String sendsize = "0";
		if (totalSend >= 0 && totalSize > 0) {
			rate =(int)((totalSend * 1.0f / totalSize)*100);
			DecimalFormat df = new DecimalFormat("###.00");
			if(totalSend>=1024*1024){
				sendsize = df.format((double)totalSend/1024/1024) + "M";
			}else if(totalSend<1024){
				// The ###.00 pattern prints no digit before the point for values under 1, e.g. 512
				// bytes gives .50, so a leading 0 is added to make 0.50K.
				sendsize = "0" + df.format((double)totalSend/1024) + "K";
			}else{
				sendsize = df.format((double)totalSend/1024) + "K";
			}
			if(totalSize>=1024*1024){
				totalsize = df.format((double)totalSize/1024/1024) + "M";
			}else if(totalSize<1024){
				totalsize = "0" + df.format((double)totalSize/1024) + "K";
			}else{
				totalsize = df.format((double)totalSize/1024) + "K";
			}
		}
		RemoteViews contentView=mNotification.contentView;
		if(contentView!=null){
			contentView.setTextViewText(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_info_filename"),taskName);
			contentView.setTextViewText(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_info_progress"), sendsize + "/" + totalsize + "       " + rate+ "%");
			contentView.setProgressBar(Utils.getResourcesIdentifier(mContext,"R.id.exmobi_uploading_item_info_progress_horizontal"), 100, rate, false); //修改进度条进度
			// Reposting under the same parsed id replaces the existing notification instead of
			// adding a new one.
			int id=Utils.parseToInt(taskId, -1);
			mNotificationManager.notify(id, mNotification);   //将Notification显示到状态栏中
		}
	}
	
	/**
	 * To remove this task's notification, the caller must pass the same id parsed from taskId.
	 */
	public void removeNotification(int notifyId){
		Log.e("removeNotification===" + notifyId);
		mNotificationManager.cancel(notifyId);
	}
	
	
	
}
