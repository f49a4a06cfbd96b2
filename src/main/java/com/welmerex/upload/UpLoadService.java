/*
 * Runs the upload queue kept by UploadDbManager in the background, one task at a time, on worker
 * threads. onCreate picks the oldest task that has no final result (neither "0" nor "1") and whose
 * wifi-only setting fits the current network. getUploadFileInfo turns that task's JSON params into
 * either a spooled multipart body file or a urlencoded string, and upLoadFile sends it, resuming
 * multipart bodies from the offset a query URL reports. Each outcome is written back to the task
 * row, and startNextTask picks the next task on a fresh thread. The main-thread handler redraws
 * the ongoing notification every 500 ms from the shared SendInfo counter, reports finished tasks
 * by toast or package-scoped broadcast, and stops the service after the last one.
 */
package com.welmerex.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.DirectFormSubmitInfo;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UploadDataInfo;
import com.welmerex.upload.util.Logger;
import com.welmerex.upload.util.UpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLoadService extends Service {
	/**
	 * Network type sampled once in onCreate; every later task choice, including those in
	 * upLoadFile and startNextTask, uses this value, so a switch between wifi and mobile data
	 * during a run is not seen.
	 */
	private boolean isWifiNet = false;
	/**
	 * Default User-Agent that setDirectDefaultHeard puts into a task's headers when the task
	 * supplies none or an empty one.
	 */
	public static String directHttpUseAgent = "Mozilla/5.0 (Linux; U; OS_VESION; zh-cn; PHONE_MODEL Build/GINGERBREAD) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
	/**
	 * Both are created in setUpNotification for the current task and read by the handler's
	 * progress ticks and startNextTask, so setUpNotification must run before the first tick is
	 * posted.
	 */
	public NotificationManager mNotificationManager;
	public Notification mNotification;
	/**
	 * The task being uploaded, written by the upload thread and read by handler ticks on the main
	 * thread; null means nothing is in progress and stops the 500 ms ticks from re-posting
	 * themselves.
	 */
	private UpTaskDetailItem taskitem;
	/**
	 * Size of the spooled multipart body and the denominator of the progress percentage; while it
	 * is zero the handler computes no rate and shows 0/0.
	 */
	private long localFileSize = 0;
	/**
	 * Byte counter fed by the request entity while sending and read by the progress ticks; it is
	 * seeded with the resume offset so the percentage counts bytes the server already holds.
	 */
	private SendInfo sendinfo;
	/**
	 * Parsed request of the current task; startNextTask reads its upLoadFilePath to delete the
	 * spool file.
	 */
	private UploadDataInfo upInfo;

	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 1: {
	            	int rate = 0;
	            	String totalsize = "0";
	            	String sendsize = "0";
            		// 本地缓存大小
            		if (sendinfo != null && localFileSize > 0) {
            			// 已经发送的大小
            			long send = sendinfo.getTotalSend();
            			
            			// Truncated percentage: 512000 bytes sent of a localFileSize of 1048576
            			// gives 0.488 × 100, so rate 48.
            			rate = (int)((send*1.0f/localFileSize)*100);
            			DecimalFormat df = new DecimalFormat("###.00");
            			// Sizes of 1 MiB or more print in M, smaller ones in K, with two decimals.
            			// The "###.00" pattern drops the leading zero for values under one, so the
            			// under-1024 branch adds it back: 512 bytes gives ".50", shown as "0.50K";
            			// 512000 gives "500.00K"; 1048576 gives "1.00M".
            			if (send >= 1024 * 1024) {
            				sendsize = df.format((double) send / 1024 / 1024) + "M";
            			} else if (send < 1024) {
            				sendsize = "0"+ df.format((double) send / 1024) + "K";
            			} else {
            				sendsize = df.format((double) send/ 1024) + "K";
            			}
            			//本地文件大小
            			if (localFileSize >= 1024 * 1024) {
            				totalsize = df.format((double) localFileSize / 1024 / 1024) + "M";
            			} else if (localFileSize < 1024) {
            				totalsize = "0"+ df.format((double) localFileSize / 1024) + "K";
            			} else {
            				totalsize = df.format((double) localFileSize / 1024) + "K";
            			}
            		}
            		// The notification is changed in place through its RemoteViews and posted
            		// again under the same id, the drawable resource id, which setUpNotification
            		// and onDestroy also use.
            		RemoteViews contentView = mNotification.contentView; // 得到通知栏里布局
	            	if(contentView != null && taskitem != null){
	            		contentView.setTextViewText(Utils.getResourcesIdentifier(UpLoadService.this,"R.id.exmobi_uploading_item_info_filename"), taskitem.name);
	            		contentView.setTextViewText(Utils.getResourcesIdentifier(UpLoadService.this,"R.id.exmobi_uploading_item_info_progress"), sendsize+"/"+totalsize+"       "+rate+"%");
	            		contentView.setProgressBar(Utils.getResourcesIdentifier(UpLoadService.this,"R.id.exmobi_uploading_item_info_progress_horizontal"), 100, rate, false);
	            		
	                	mNotificationManager.notify(Utils.getResourcesIdentifier(UpLoadService.this,"R.drawable.exmobi_exmobi"),mNotification);

	            	}
	            	// 设置更新任务进度
	            	if (BgServiceUploadManagerActivity.instence != null && totalsize.length() > 0) {
	            		String id = "";
	            		if (null != taskitem) {
	            			id = taskitem.id;
	            		}
	            		// The same figures go to the upload manager screen when it is open; an
	            		// empty id is sent if the task was already cleared.
	            		BgServiceUploadManagerActivity.instence.onUpdateProgress(id, sendsize, totalsize, rate);
	            	}
	            	if (taskitem != null) {
	            		// Re-posts itself so progress refreshes every 500 ms until taskitem
	            		// becomes null, as startNextTask and onDestroy make it; upLoadFile posts
	            		// the first tick.
	            		handler.sendEmptyMessageDelayed(1, 500);
	            	}
	                break;
	            }
	            // Final message: reports the last finished task and then stops the service. obj
	            // carries the task name, arg1 its showtype, arg2 its numeric id, and the Bundle
	            // its result.
	            case 0: {
	            	String taskName =(String)msg.obj;
	            	String notifyValue = taskName;
            		Bundle b = msg.getData();
            		String result = b.getString("result");
            		// Result "0" reads as success and any other non-null result as failure. With
            		// no result, as from the missing-file path that sets none, the bare task name
            		// is shown.
            		if(result != null){
            			if(result.equals("0")){
            				notifyValue = taskName+"上传成功";
            			}else{
            				notifyValue = taskName+"上传失败";
            			}
            		}
            		// A non-zero showtype shows a toast; zero sends a broadcast carrying the name
            		// and id, limited to this package by setPackage.
            		if(msg.arg1 != 0){
            			Toast.makeText(UpLoadService.this,notifyValue, Toast.LENGTH_LONG).show();
            		}else{
            			Intent tonoticfication = new Intent(getApplicationInfo().packageName + ".upload.notify");
            			tonoticfication.setPackage(getApplicationInfo().packageName);
            			tonoticfication.putExtra("taskname", notifyValue);
            			tonoticfication.putExtra("taskid", msg.arg2);
                		sendBroadcast(tonoticfication);
            		}
            		UpLoadService.this.stopSelf();
	                break;
	            }case 2: {
	            	String taskName =(String)msg.obj;
	            	String notifyValue = taskName;
            		Bundle b = msg.getData();
            		String result = b.getString("result");
            		if(result != null){
            			if(result.equals("0")){
            				notifyValue = taskName+"上传成功";
            			}else{
            				notifyValue = taskName+"上传失败";
            			}
            		}
            		if(msg.arg1 != 0){
            			Toast.makeText(UpLoadService.this,notifyValue, Toast.LENGTH_LONG).show();
            		}else{
            			Intent tonoticfication = new Intent(getApplicationInfo().packageName + ".upload.notify");
            			tonoticfication.setPackage(getApplicationInfo().packageName);
            			tonoticfication.putExtra("taskname", notifyValue);
            			tonoticfication.putExtra("taskid", msg.arg2);
                		sendBroadcast(tonoticfication);
            		}
	                break;
	            }
            }
        }
    };

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null: the service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		AppConstant.getProjectName(UpLoadService.this);
	    // Without any network the service stops at once and leaves every task row untouched for a
	    // later start.
	    if(!UpUtils.isNetworkAvailable(this)){
	    	Logger.debugMessageUpload("网络未开启，关闭上传服务");
	    	UpLoadService.this.stopSelf();
	    }else{
	    	isWifiNet = UpUtils.isWIFINet(this);
	    	taskitem = null;
			ArrayList<UpTaskDetailItem> itemList = UploadDbManager.getInstance(UpLoadService.this).queryAllTaskItemSortByTime();
			if(itemList != null){
				for(int i=0;i<itemList.size();i++){
					UpTaskDetailItem item = itemList.get(i);
					// Tasks with result "0" or "1" are finished; all others are pending. The first
					// pending task in time order is taken if it allows any network, or if it asks
					// for wifi while on wifi. For example, with task A (wifi only) and then B (any
					// network) on mobile data, A is skipped and B runs.
					if(!item.result.equals("0") && !item.result.equals("1")){
						//如果用户设置仅在wifi网络情况下执行
						if(item.isUseWifi.equals("1") && isWifiNet){
							taskitem = item;
							break;
						}else if(item.isUseWifi.equals("0")){
							taskitem = item;
							break;
						}
					}
				}
			}
			if(taskitem != null){
				// Network I/O and file spooling run on this thread. An exception escaping
				// upLoadFile stops the service without marking the task, so the task stays
				// pending.
				new Thread() {
					@Override
					public void run() {
						try {
							// Must come before upLoadFile, because the progress ticks that
							// upLoadFile posts read mNotification.
							setUpNotification();
							upLoadFile();
						} catch (Exception e) {
							e.printStackTrace();
							Logger.debugMessageUpload("上传数据异常="+e.getMessage());
							UpLoadService.this.stopSelf();
						} 
					}
				}.start();
			}else{
				Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
				UpLoadService.this.stopSelf();
			}
	    }
	}
	
	@Override
	public void onDestroy(){
		Logger.debugMessageUpload("service destroy");
		UploadDbManager.getInstance(UpLoadService.this).closeDataBase();
		// Clearing taskitem ends the progress ticks at their next run, and the cancel removes the
		// ongoing entry, which the user cannot swipe away.
		taskitem = null;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Utils.getResourcesIdentifier(this,"R.drawable.exmobi_exmobi"));

	}

	/**
	 * Does nothing: work is chosen only in onCreate, so a start request that reaches an already
	 * running service adds no work. Queued tasks are picked up as each one finishes instead.
	 */
	@Override
	public void onStart(Intent intent, int startid) {
	
		
	}

	/**
	 * Uploads the current taskitem and records its outcome. Multipart tasks are sent from the
	 * spool file written by getUploadFileInfo, resuming at an offset reported by queryUrl when one
	 * is set; urlencoded tasks go in one POST. Every path that records a result ends in
	 * startNextTask, which keeps the chain going; the paths that call stopSelf leave the task row
	 * as it was.
	 */
	private void upLoadFile() throws Exception {
		upInfo = getUploadFileInfo();
		Logger.debugMessageUpload("上传服务器地址:"+this.upInfo.url);
		if(upInfo != null && upInfo.isMultiPartSubmit){
			final File upfile = new File(upInfo.upLoadFilePath);
			// A missing spool file, including one deleted after a part failed to write, drops the
			// task row and moves on to the next task.
			if(!upfile.exists()){
	    		Logger.debugMessageUpload("上传的文件"+upInfo.upLoadFilePath+"不存在，删除数据库记录，开始下一条");
				String uploadTaskName ="";
				String id = "";
				if(taskitem != null){
					uploadTaskName = taskitem.name;
					id = taskitem.id;
					UploadDbManager.getInstance(UpLoadService.this).deleteTaskItem(taskitem);
				}
				taskitem = null;
				// Picks the oldest pending task allowed on this network, and uploads it in this
				// same thread.
				ArrayList<UpTaskDetailItem> itemList = UploadDbManager.getInstance(UpLoadService.this).queryAllTaskItemSortByTime();
				for(int i=0;i<itemList.size();i++){
					UpTaskDetailItem item = itemList.get(i);
					if(item.result.equals("0") || item.result.equals("1")) continue;
					//如果用户设置仅在wifi网络情况下执行
					if(item.isUseWifi.equals("1") && isWifiNet){
						taskitem = item;
						break;
					}else if(item.isUseWifi.equals("0")){
						taskitem = item;
						break;
					}
				}
				if(taskitem != null){
					Logger.debugMessageUpload("开始上传数据"+taskitem.toString());
					try {
						// Recursion on the same thread; each further missing file adds one level.
						upLoadFile();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.debugMessageUpload("上传数据异常="+e.getMessage());
						UpLoadService.this.stopSelf();
					} 
				}else{
					// No task is left: message 0 reports the dropped task by name and id with no
					// result, and the handler then stops the service.
					Message msg =new Message();
					msg.what = 0;
					msg.obj = uploadTaskName;
					msg.arg2 = Utils.parseToInt(id, 0);

		    		handler.sendMessage(msg);
		    		Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
				}
				return ;
			}
			
			long startPos = 0;
			FileInputStream localFile = new FileInputStream(upInfo.upLoadFilePath);
			// available() on a just-opened file stream gives the file's full length, which sets
			// both the progress denominator and the Content-Range total.
			localFileSize = localFile.available();
			
			JSONObject strRsp;
			// With a queryUrl, the server is asked how much of this body it already has.
			// formsubmitid identifies the body across attempts and form-length gives its total
			// size. Without a queryUrl, sending starts at 0.
			if(upInfo.queryUrl.length()>0){
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpGet phttpget = new HttpGet(upInfo.queryUrl);
				Iterator<Map.Entry<String, String>> iter = upInfo.mRequestHeader.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry<String, String> entry = iter.next();
				    phttpget.addHeader(entry.getKey(),entry.getValue());
				}
				phttpget.addHeader("formsubmitid",upInfo.formsubmitid);
				phttpget.addHeader("form-length",localFileSize+"");
				
				try {
					strRsp = readResponseString(httpclient.execute(phttpget));
					Logger.debugMessageUpload("获取文件开始上传位置响应="+strRsp);
					// A reply without receivedlength throws here and is caught below as a failed
					// task. This includes one that could not be parsed, since readResponseString
					// then returns a result-1 object that has no such key.
					Long str = strRsp.getLong("receivedlength");
					
					if(str == null){
						Logger.debugMessageUpload("服务端返回信息有误:"+strRsp);
						localFile.close();
						UpLoadService.this.stopSelf();
						return;
					}else if(str < 0){
						//服务端返回负的已接收长度，停止上传
						localFile.close();
						// Stops without changing the task row, so the task stays pending for the
						// next run.
						UpLoadService.this.stopSelf();
						return;
					}else{
						startPos = str;
					}
				} catch (Exception e) {
					Logger.debugMessageUpload("获取上传开始位置异常="+e.getMessage());
					e.printStackTrace();
					localFile.close();
					failTask();
					return;
				}
			}
			
			// Sending happens only while the resume point lies inside the file. With startPos ==
			// localFileSize, nothing is left to send and the task ends as failed.
			if(0<=startPos && startPos<localFileSize){
				// Starts the progress ticks before the request blocks this thread.
				handler.sendEmptyMessageDelayed(1, 500); 
				
				HttpClient httpclient = new DefaultHttpClient();
				
				HttpPost phttppost = new HttpPost(upInfo.url);
				Iterator<Map.Entry<String, String>> iter = upInfo.mRequestHeader.entrySet().iterator();
				while (iter.hasNext()) {
				    Map.Entry<String, String> entry = iter.next();
				    phttppost.addHeader(entry.getKey(),entry.getValue());
				}
				phttppost.addHeader("formsubmitid",upInfo.formsubmitid);
				//断点续传设置头
				phttppost.addHeader("Content-Range","bytes "+startPos+"-"+(localFileSize-1)+"/"+localFileSize);
				// Seeding the counter with startPos makes the first tick after a resume show the
				// bytes already on the server: with 400 of 1000 received, progress starts at 40%.
				// In the same case the Content-Range header above reads "bytes 400-999/1000".
				sendinfo = new SendInfo();
				sendinfo.add(startPos);
			
				File fi = new File(upInfo.upLoadFilePath);
				FhFileEntryBody stream = null;
				// FhFileEntryBody receives the file, the shared counter and the start offset; that
				// counter is what the handler ticks read.
				stream = new FhFileEntryBody(fi,"multipart/form-data",sendinfo,startPos);
				Logger.debugMessageUpload(String.format("开始上传了，起始位置：%s",startPos));
				phttppost.setEntity(stream);
				
				try {
					// A failed execute leaves strRsp null, which falls through to the "other
					// error" branch: the task fails.
					strRsp = null;
					try {
						strRsp = readResponseString(httpclient.execute(phttppost));
						Logger.debugMessageUpload("文件上传响应："+strRsp.toString());
					} catch (Exception e) {
						Logger.debugMessageUpload("上传发生异常，已发送:"+sendinfo.getTotalSend());
						e.printStackTrace();
					}
					
				} finally {
					// The stream opened to measure the file is closed whatever the request did.
					localFile.close();
				}
				
				
				// Result 0 and result 1 are both final: the task is stored with that result and
				// endtime, and the next task starts. Any other reply, or none, fails the task.
				if(strRsp != null && strRsp.getInt("result")==0){
					//文件传输完成
					Logger.debugMessageUpload(upInfo.upLoadFilePath+"文件传输完毕");
					
					// A success stores result "0", the server's resulttext and showtype, and an
					// end time with milliseconds; showtype later decides between toast and
					// broadcast.
					taskitem.type = "0";
					taskitem.result = "0";
					taskitem.status = 0;
					taskitem.resultText = strRsp.getString("resulttext");
					taskitem.showtype = strRsp.getInt("showtype");
					
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
					Calendar mCalendar = Calendar.getInstance();
					taskitem.endtime = sf.format(mCalendar.getTime());
					
					UploadDbManager.getInstance().updateTaskItem(taskitem);
					//判断是否有下一条 
					startNextTask();
				}else if(strRsp != null && strRsp.getInt("result")==1){
					
					// Result 1 is a final refusal. It is recorded the same way but with result
					// "1", so later task selection skips it.
					taskitem.type = "0";
					taskitem.result = "1";
					taskitem.status = 0;
					taskitem.resultText = strRsp.getString("resulttext");
					taskitem.showtype = strRsp.getInt("showtype");
					
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
					Calendar mCalendar = Calendar.getInstance();
					taskitem.endtime = sf.format(mCalendar.getTime());
					
					UploadDbManager.getInstance().updateTaskItem(taskitem);
					
					startNextTask();
				}else{
					Logger.debugMessageUpload("other  error! :"+strRsp);
					failTask();
				}
				
			}else{
				//服务端其他错误
				Logger.debugMessageUpload("服务端返回开始位置错误:"+startPos);
				localFile.close();
				failTask();
			}
		}else if(upInfo != null && !upInfo.isMultiPartSubmit && upInfo.directUploadData.length()>0){
			//HttpPost
			HttpClient httpclient = new DefaultHttpClient();
			
			handler.sendEmptyMessageDelayed(1, 500); 
			
			// No resume on this path: the whole urlencoded string goes in one request, and nothing
			// in this branch adds to sendinfo after its seed of 0.
			HttpPost post = new HttpPost(upInfo.url);
			Iterator<Map.Entry<String, String>> iter = upInfo.mRequestHeader.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<String, String> entry =  iter.next();
			    post.addHeader(entry.getKey(),entry.getValue());
			}
			sendinfo = new SendInfo();
			sendinfo.add(0);
			
		
			// The body is the UTF-8 bytes of the string that getUploadFileInfo built, for example
			// "a=1&b=2".
			ByteArrayEntity httpentity = new ByteArrayEntity(upInfo.directUploadData.getBytes("UTF-8"));
			
			post.setEntity(httpentity);
			
			JSONObject strRsp = null;
			try {
				strRsp = readResponseString(httpclient.execute(post));
				Logger.debugMessageUpload("文件上传响应："+strRsp.toString());
			} catch (Exception e) {
				Logger.debugMessageUpload("上传发生异常，已发送:"+sendinfo.getTotalSend());
				e.printStackTrace();
			}
			
			
			// As on the multipart path, result 0 and result 1 are both final: the task is stored
			// with that result and the next task starts.
			if(strRsp != null && (strRsp.getInt("result")==0 || strRsp.getInt("result")==1)){
				//文件传输完成
				Logger.debugMessageUpload(upInfo.upLoadFilePath+"文件传输完毕");
				
				taskitem.type = "0";
				// Stores the server's result exactly as given, "0" or "1".
				taskitem.result = String.valueOf(strRsp.getInt("result"));
				taskitem.status = 0;
				taskitem.resultText = strRsp.getString("resulttext");
				taskitem.showtype = strRsp.getInt("showtype");
				
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
				Calendar mCalendar = Calendar.getInstance();
				taskitem.endtime = sf.format(mCalendar.getTime());
				
				UploadDbManager.getInstance().updateTaskItem(taskitem);
				//判断是否有下一条 
				startNextTask();
			}else if(strRsp != null && strRsp.getInt("result")==1){
				Logger.debugMessageUpload("svr error! :"+strRsp);
				UpLoadService.this.stopSelf();
			}else{
				Logger.debugMessageUpload("other  error! :"+strRsp);
				failTask();
			}
		}else{
			//表单上传数据，无多部件，无HTTP数据
			UpLoadService.this.stopSelf();
		}
	}
	
	/**
	 * Ends the task as failed, as a refusing server does (its server not reached, or no answer
	 * that the service reads), then starts the next task.
	 */
	private void failTask() {
		// resultText and showtype keep their stored values, so the failure report uses the task's
		// earlier showtype.
		taskitem.type = "0";
		taskitem.result = "1";
		taskitem.status = 0;
		taskitem.endtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS").format(Calendar.getInstance().getTime());
		UploadDbManager.getInstance().updateTaskItem(taskitem);
		startNextTask();
	}

	/**
	 * Builds the request for taskitem from its params JSON. For multipart tasks it also writes the
	 * whole body to a spool file and stores the form id back into the task row. Returns null when
	 * params is empty. A field missing from params keeps its empty default, so a task without
	 * queryUrl sends from offset 0.
	 */
	private UploadDataInfo getUploadFileInfo(){
		if(taskitem.params.length()>0){
			JSONObject info = null;
			try {
				info = new JSONObject(taskitem.params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String url = "";
			String queryUrl = "";
			String jobName = "";
			String data = "";
			boolean isOnlyWifi = false;
			String requestHeader = "";
			try {
				url = info.getString("url");
			} catch (JSONException e) {
			}
			try {
				queryUrl = info.getString("queryUrl");
			} catch (JSONException e) {
			}
			try {
				jobName = info.getString("jobName");
			} catch (JSONException e) {
			}
			try {
				data = info.getString("data");
			} catch (JSONException e) {
			}
			try {
				isOnlyWifi = info.getBoolean("isOnlyWifi");
			} catch (JSONException e) {
			}
			try {
				requestHeader = info.getString("requestHeader");
			} catch (JSONException e) {
			}
			UploadDataInfo ajaxInfo = new UploadDataInfo();
			ajaxInfo.url = url;
			ajaxInfo.queryUrl = queryUrl;
			ajaxInfo.isOnlyWifi = isOnlyWifi;
			ajaxInfo.jobName = jobName;
			
			// The header text "undefined" means none were given. Any other text is read as a JSON
			// object whose values are cast to String, for example {"X-Token":"abc"}; a parse error
			// is logged and leaves the task's headers empty.
			if(!"undefined".equals(requestHeader)){
				// 解析请求头
				JSONObject jsonData;
				try {
					jsonData = new JSONObject(requestHeader);
					Iterator<?> it = jsonData.keys();
					while (it.hasNext()) {
						String key = (String) it.next();
						String value = (String) jsonData.get(key);
						ajaxInfo.mRequestHeader.put(key, value);
					}
				} catch (JSONException e) {
					Log.e("jsConstructor(): " , e.getMessage());
				}
			}
			
			// Defaults are added after the task's own headers, so they only fill gaps.
			setDirectDefaultHeard(ajaxInfo.mRequestHeader);
			
			if(data.length()>0){
				// 解析post请求数据体
				try {
					// Each element is {type, name, value}. Type 1 is a file part: a value such as
					// "file:/sdcard/a.jpg" loses its "file:" prefix and becomes "/sdcard/a.jpg". A
					// parse error keeps the parts already read.
					JSONArray jsonArray = new JSONArray(data);
					for(int j = 0;j<jsonArray.length();j++){
						DirectFormSubmitInfo submitInfo = new DirectFormSubmitInfo();
						JSONObject jsoninfo = jsonArray.getJSONObject(j);
						int type = jsoninfo.getInt("type");
						String name = jsoninfo.getString("name");
						String value = jsoninfo.getString("value");
						submitInfo.type_ = type;
						submitInfo.name_ = name;
						if(type == 1 && value.length()>0 && value.startsWith("file:")){
							value = value.substring(5);
						}
						submitInfo.value_ = value;
						ajaxInfo.directSubmitDatas_.add(submitInfo);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			boolean isMultipartFormData = false;
			// A single file part is enough to send the whole form as multipart.
			for(int i=0; i<ajaxInfo.directSubmitDatas_.size(); i++){
				if(ajaxInfo.directSubmitDatas_.get(i).type_ == 1){
					ajaxInfo.isMultiPartSubmit = true;
					isMultipartFormData = true;
					break;
				}
			}
			if(isMultipartFormData){
				// The spool file name depends only on the MD5 of the url, and FileOutputStream
				// truncates an existing file, so preparing a task again rewrites the same file.
				String uploadpath = Global.getFileRootPath()+"data/tmp/uploadfile"+Utils.md5(url);
				File upfile =  FileUtils.createFile(uploadpath);
				FileOutputStream httpBody = null;
				try {
					httpBody = new FileOutputStream(upfile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				for(int i=0; i<ajaxInfo.directSubmitDatas_.size(); i++){
					
					DirectFormSubmitInfo formInfo = ajaxInfo.directSubmitDatas_.get(i);
					
					// Each part is written as CRLF, then "--" and the part's boundary, the
					// Content-Disposition line (with filename and Content-Type for files), a blank
					// line and the content. After the last part come CRLF, "--boundary--" and
					// CRLF. The leading CRLF of each part ends the content of the part before it.
					formInfo.boundaryInfo_.append("--");
					formInfo.boundaryInfo_.append(formInfo.boundary_).append("\r\n");
					formInfo.boundaryInfo_.append("Content-Disposition: form-data; name=\"")
							.append(formInfo.name_).append("\"");
					if (formInfo.type_ == 1) {
						formInfo.boundaryInfo_.append(";filename=\"").append(
								formInfo.value_).append("\"\r\n");
						formInfo.boundaryInfo_.append("Content-Type:").append(
								Utils.getContentTypeByFileName(formInfo.value_));
					}
					formInfo.boundaryInfo_.append("\r\n\r\n");
					try {
						//写的时候加上分隔行，使最后一个正式数据后有回车换行
						httpBody.write("\r\n".getBytes());
						httpBody.write(formInfo.boundaryInfo_.toString().getBytes());
						if(formInfo.type_ == 1){
							// File content is copied in 4 KB chunks. If the file cannot be opened,
							// the part keeps its headers and has no content.
							InputStream is = FileUtils.getFileInputStream(formInfo.value_,UpLoadService.this);
							if(is != null){
								byte[] buf = new byte[4096];
								int n = 0;
								while ((n = is.read(buf)) > 0) {
									httpBody.write(buf, 0, n);
								}
							}
							if(is != null){
								is.close();
							}
						}else{
							httpBody.write(formInfo.value_.getBytes("UTF-8"));
						}
						//表单尾行
						if(i==ajaxInfo.directSubmitDatas_.size()-1){
							httpBody.write(("\r\n--" + formInfo.boundary_ + "--\r\n").getBytes());
						}
						
					}catch (Exception e) {
						// A part that cannot be written leaves no spool file, so upLoadFile drops the
						// task as one whose file is gone and goes on with the next.
						e.printStackTrace();
						upfile.delete();
						break;
					}
				}
				if(httpBody != null){
					try {
						httpBody.close();
					} catch (IOException e) {
					}
				}
				
				// upLoadFilePath is set even when the spool file was deleted, and upLoadFile then
				// treats the task as one whose file is missing.
				ajaxInfo.upLoadFilePath = uploadpath;
				// The form id is also saved in the task row and is sent as the formsubmitid header
				// on both the offset query and the POST.
				ajaxInfo.formsubmitid = getMultiPartSubmitFormId(ajaxInfo.directSubmitDatas_);
				
				this.taskitem.formsubmitid = ajaxInfo.formsubmitid;
				
				UploadDbManager.getInstance().updateTaskItem(this.taskitem);
			}else{
				StringBuffer requestData_ = new StringBuffer(); // 以字符串形式存储的请求数据
				
				for (int i = 0; i < ajaxInfo.directSubmitDatas_.size(); i++) {
					DirectFormSubmitInfo paramInfo = ajaxInfo.directSubmitDatas_.get(i);
					// Names and values are joined as they stand: parts a=1 and b=2 give "a=1&b=2".
					// The MD5 of this text becomes the form id.
					requestData_.append(paramInfo.name_).append("=").append(paramInfo.value_);
					if (i!= ajaxInfo.directSubmitDatas_.size()-1) {
						requestData_.append("&");
					}
				}
				if (requestData_.length() > 0) {
					ajaxInfo.directUploadData = requestData_.toString();
					ajaxInfo.formsubmitid = Utils.md5(requestData_.toString());
				}
				
			}
			// Set after the defaults and the task's headers, so this Content-type replaces any
			// value the task gave under the same key. Keys match only with the exact same case.
			if(isMultipartFormData){
				StringBuffer tmp = new StringBuffer();
				tmp.append("multipart/form-data;boundary=");
				tmp.append("-----------------------7d91e4315304ba");
				// 将content-type加入到请求头里
				ajaxInfo.mRequestHeader.put("Content-type", tmp.toString());
			}else{
				ajaxInfo.mRequestHeader.put("Content-type", "application/x-www-form-urlencoded; charset=utf-8");
			}
			
			return ajaxInfo;
		}
		
		
		return null;
	}

	/**
	 * Fills six request headers only where the map has no value or an empty one, so values given
	 * by the task win. Lookups use the exact key, so a header given as "accept" does not stop
	 * "Accept" from being added. Asking for gzip pairs with the gzip decoding in
	 * readResponseString.
	 */
	public  void setDirectDefaultHeard(HashMap<String, String> headerMaps_) {
			// 指定Accept
			String tmpData = headerMaps_.get("Accept");
			if (tmpData == null || tmpData.length() <= 0) {
				headerMaps_.put("Accept", "*/*");
			}
			
			// 指定Accept-Language
			String tmpData1 = headerMaps_.get("Accept-Language");
			if (tmpData1 == null || tmpData1.length() <= 0) {
				headerMaps_.put("Accept-Language", "zh-cn");
			}
			
			// 指定Accept-Encoding
			String tmpData2 = headerMaps_.get("Accept-Encoding");
			if (tmpData2 == null || tmpData2.length() <= 0) {
				headerMaps_.put("Accept-Encoding", "gzip");
			}
			
			// 指定字符编码
			String tmpData3 = headerMaps_.get("Accept-Charset");
			if (tmpData3 == null || tmpData3.length() <= 0) {
				headerMaps_.put("Accept-Charset", "utf-8");
			}
			
			// 指定User-Agent
			String tmpData4 = headerMaps_.get("User-Agent");
			if (tmpData4 == null || tmpData4.length() <= 0) {
				String userAgent="";
				userAgent = directHttpUseAgent;
				headerMaps_.put("User-Agent", userAgent);
			}
			
			// 指定connection
			String tmpData5 = headerMaps_.get("Connection");
			if (tmpData5 == null || tmpData5.length() <= 0) {
				headerMaps_.put("Connection", "Keep-Alive");
			}
		}
	
	/**
	 * Derives the formsubmitid of a multipart form. It rebuilds the body layout as text, but for
	 * file parts it puts the path, the file size and the last-modified time where the content
	 * would be, then hashes the text with MD5. Changing a file therefore changes the id; a path
	 * that is not a regular file adds 0 and 0. Returns an empty string for a null or empty list.
	 */
	private String getMultiPartSubmitFormId(ArrayList<DirectFormSubmitInfo> directSubmitDatas_){
		if (directSubmitDatas_ != null) {
			StringBuffer requestData_ = new StringBuffer(); // 以字符串形式存储的请求数据
			for (int i = 0; i < directSubmitDatas_.size(); i++) {
				DirectFormSubmitInfo info = directSubmitDatas_.get(i);
				info.boundaryInfo_.append("--"); 
				info.boundaryInfo_.append(info.boundary_).append("\r\n");
				info.boundaryInfo_.append("Content-Disposition: form-data; name=\"").append(info.name_)
						.append("\"");
				if (info.type_ == 1) {
					long size = 0;
					long fileModifyDate = 0;
					
					
					File fi = new File(info.value_);
					if (null != fi && fi.isFile()) {
						size = fi.length();
						fileModifyDate = fi.lastModified();
					}
					info.boundaryInfo_.append(";filename=\"").append(
							info.value_).append(size).append(fileModifyDate);
					info.boundaryInfo_.append("\"\r\n");
					info.boundaryInfo_.append("Content-Type:").append(
							Utils.getContentTypeByFileName(info.value_));
				}
				info.boundaryInfo_.append("\r\n\r\n");
				
				//写的时候加上分隔行，使最后一个正式数据后有回车换行
				requestData_.append("\r\n");
				requestData_.append(info.boundaryInfo_.toString());
				if(info.type_ != 1){
					requestData_.append(info.value_);
				}
				//表单尾行
				if(i==directSubmitDatas_.size()-1){
					requestData_.append("\r\n--"+info.boundary_+"--\r\n");
				}
			}
			if(requestData_.toString().length() > 0){
				return Utils.md5(requestData_.toString());
			}
		}
		return "";
	}
	
	
	/**
	 * Ends the current task and deletes its spool file, then picks the next pending task by the
	 * same rules as onCreate. If one is found, it posts message 2 for the finished task and starts
	 * the new one on a new thread. Otherwise it posts message 0, which reports the last task and
	 * stops the service. The calling thread has no more upload work after this returns.
	 */
	private void startNextTask(){
		boolean isSuccess = false;
		//删除本地文件
		File file =new File(upInfo.upLoadFilePath);  
	    if(file.exists()){   
	        isSuccess = file.delete();  
	        // The delete is tried a second time; a failure is only logged and the chain continues.
	        if(!isSuccess){
	        	file.delete();
	        	Logger.debugMessageUpload("删除本地文件"+upInfo.upLoadFilePath+" 失败");
	        }
	    }
	    
	    String uploadTaskName ="";
	    String result = "";
		int showType = 0;
	    int id = -1;
		// The finished task's name, showtype, result and id are copied before taskitem is reset,
		// because the handler reads them after this thread has moved on. A non-numeric id becomes
		// 0.
		if(taskitem != null){
			uploadTaskName = taskitem.name;
			showType = taskitem.showtype;
			result = taskitem.result;
			id = Utils.parseToInt(taskitem.id, 0);
		}
		taskitem = null;
		ArrayList<UpTaskDetailItem> itemList = UploadDbManager.getInstance(UpLoadService.this).queryAllTaskItemSortByTime();
		
		if(itemList != null){
			for(int i=0;i<itemList.size();i++){
				UpTaskDetailItem item = itemList.get(i);
				if(!item.result.equals("0") && !item.result.equals("1")){
					//如果用户设置仅在wifi网络情况下执行
					if(item.isUseWifi.equals("1") && isWifiNet){
						taskitem = item;
						break;
					}else if(item.isUseWifi.equals("0")){
						taskitem = item;
						break;
					}
				}
			}
		}
		
		
		if(taskitem != null){
			// The old notification is cancelled and a new one is built for the next task under the
			// same id.
			mNotificationManager.cancel(Utils.getResourcesIdentifier(UpLoadService.this,"R.drawable.exmobi_exmobi"));
			setUpNotification();
			// id stays -1 only when there was no current task; in that case no report is posted.
			if(id != -1){
				Message msg =new Message();
				msg.what = 2;
				msg.arg1 = showType;
				msg.arg2 = id;
				msg.obj = uploadTaskName;
				Bundle data = new Bundle();
				data.putString("result", result);
				msg.setData(data);
	    		handler.sendMessage(msg);
			}
			new Thread() {
				@Override
				public void run() {
					try {
						upLoadFile();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.debugMessageUpload("上传数据异常="+e.getMessage());
						UpLoadService.this.stopSelf();
					} 
				}
			}.start();
		}else{
			Message msg =new Message();
    		msg.what = 0;
			msg.arg1 = showType;
    		msg.arg2 = id;
    		msg.obj = uploadTaskName;
    		Bundle data = new Bundle();
			data.putString("result", result);
			msg.setData(data);
    		handler.sendMessage(msg);
			
			Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
		}
	}

	/**
	 * Joins entries as key=value pairs, each followed by "&", in the map's iteration order: {a=1,
	 * b=2} in that order gives "a=1&b=2&". Keys and values are not encoded, and an empty map gives
	 * an empty string.
	 */
	public static String mapToParamString(Map<String, String> params) {
		StringBuffer sbParams = new StringBuffer();
		for (String key : params.keySet()) {
			sbParams.append(key).append("=").append(params.get(key))
					.append("&");
		}
		return sbParams.toString();
	}

	/**
	 * Reads the whole entity as UTF-8, gunzipping first when Content-Encoding contains "gzip" in
	 * any letter case, and parses it as a JSON object. A missing entity, an empty body or text
	 * that is not a JSON object yields a fallback with result 1, showtype 0 and an error text.
	 * Callers therefore treat any unreadable reply as a server refusal.
	 */
	public static JSONObject readResponseString(HttpResponse response)
			throws Exception {
		HttpEntity entity = response.getEntity();
		StringBuffer sb = new StringBuffer();
		if (entity != null) {
			InputStream instream = entity.getContent();
			if (entity.getContentEncoding() != null && entity.getContentEncoding().getValue() != null
					&& entity.getContentEncoding().getValue().toLowerCase().indexOf("gzip") >= 0) {
				instream = new GZIPInputStream(instream);
			}
			InputStreamReader isr = new InputStreamReader(instream, "UTF-8");
			try {
				char[] buf = new char[1024];
				int charread = 0;
				while ((charread = isr.read(buf)) != -1) {
					sb.append(buf, 0, charread);
				}
			} finally {
				isr.close();
				instream.close();
			}
		}
		
		JSONObject retJson;
		try {
			retJson = new JSONObject(sb.toString());
		} catch (JSONException e) {
			String tem = "{\"result\": 1,"
					+ "\"resulttext\": \"服务器响应异常！\","
					+ "\"showtype\": 0}";
			retJson = new JSONObject(tem);
		}
		return retJson;
	}
	
	/**
	 * Builds the ongoing notification for taskitem and posts it under the drawable resource id,
	 * the same id the progress ticks post again and onDestroy cancels. taskitem must be non-null.
	 */
	private void setUpNotification() {    
		// 获取系统服务来初始化对象   
	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);    
	// 获取notification对象   
	int icon =Utils.getResourcesIdentifier(this,"R.drawable.exmobi_exmobi");      // 通知图标   
	CharSequence tickerText = taskitem.name;  // 状态栏显示的通知文本提示   
	long when = System.currentTimeMillis();    // 通知产生的时间，会在通知信息里显示  
	mNotification = new Notification(icon, tickerText, when);   
	// FLAG_ONGOING_EVENT keeps the entry from being swiped away while the upload runs.
	mNotification.flags=Notification.FLAG_ONGOING_EVENT;  
	// 获取RemoteViews 
	RemoteViews contentView = new RemoteViews(getPackageName(), Utils.getResourcesIdentifier(this,"R.layout.exmobi_bgservice_uploading_item"));  
	contentView.setTextViewText(Utils.getResourcesIdentifier(this,"R.id.exmobi_uploading_item_info_filename"),  taskitem.name);
	contentView.setTextViewText(Utils.getResourcesIdentifier(this,"R.id.exmobi_uploading_item_info_progress"), "任务玩命上传中...       0%");  
	// 动态引用布局中的文件 
	mNotification.contentView = contentView;   
    Intent notificationIntent = new Intent(getApplicationInfo().packageName + ".upload.notify.delete");
    notificationIntent.putExtra("ItemId", taskitem.id);
    
    int id = Utils.parseToInt(taskitem.id,-1);
    
    // The task id is used as the request code, so each task gets its own PendingIntent;
    // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same code. A non-numeric
    // id gives -1.
    PendingIntent cancelIntent = PendingIntent.getBroadcast(this,  
    		id, notificationIntent,   
            PendingIntent.FLAG_UPDATE_CURRENT);  	
	
    contentView.setOnClickPendingIntent(Utils.getResourcesIdentifier(this,"R.id.exmobi_uploading_item_cancel"), cancelIntent);   

	Intent intent1 = new Intent(this,   
	WelcomActivity.class);   
	// Tapping the body of the notification opens WelcomActivity.
	PendingIntent contentIntent = PendingIntent.getActivity(this,   
	0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);   
	mNotification.contentIntent = contentIntent;   
	mNotificationManager.notify(Utils.getResourcesIdentifier(this,"R.drawable.exmobi_exmobi"), mNotification);   
	}
}
