/*
 * Handles the app's push broadcasts by switching on the intent action. The actions cover a direct
 * push arriving, a tap on a direct-push notification, a remote wipe of local data, clearing all
 * notifications, refreshing the summary notification, and closing the shared wait dialog. An
 * incoming direct push is flattened into a Bundle, and showDrectPushNotification copies it into
 * the extras of a PendingIntent that broadcasts back to this receiver. When that notification is
 * tapped, the pressed branch cancels it, deletes the stored message and, for "App" pushes, calls
 * openDrectPush. openDrectPush polls on the main looper until the engine context and rootActivity
 * are set.
 */
package com.welmerex.xpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.CloseApplicationEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlGroup;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSPushInfo;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExmobiSDKReceiver extends BroadcastReceiver{
	
	public static final String tag = "ExmobiSDKReceiver---";
	//接收推送事务处理时用的等待框
	public static ProgressDialog wait = null;
	//应用swallow是否启动
	boolean tostart = true;
	//删除数据处理交互
	private ProgressDialog progress = null;
	
	/**
	 * Class name of the launcher activity, used to relaunch the app when the engine context is
	 * null. It stays empty when neither the global settings nor setting.xml supply it.
	 * openDrectPush checks it before opening a page.
	 */
	public String rootActivity = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before any branch, because a broadcast may be the first code to run in a fresh
		// process.
		AppConstant.init(context);
		Log.debugMessagePush("xpush---"+"======ExmobiSDKReceiver======> onReceive");
		Context c = context;
 		// When the global settings are missing, only this instance's rootActivity is filled from
 		// the XML and the global settings stay null. The notification methods then call init
 		// before they read pushManner.
 		if((Global.getOaSetInfo() == null)){
 			loadPushSetting(context);
 		}else{
			rootActivity = Global.getOaSetInfo().rootActivityName;
		}
 		//xpush:直接推送
 		if((context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush").endsWith(intent.getAction())){
 			Log.e("mira@@####===com.fh.exmobisdk.derecttcppush");
 			String drectPushType = intent.getStringExtra("pushmsgtype");
 			String drectPushContent = intent.getStringExtra("pushmsgcontent");
 			String drectPushID = intent.getStringExtra("drectpushid");
 			// For example, "17" gives 17, while a missing or non-numeric id gives -1. The value is
 			// used as both the notification id and the PendingIntent request code. A later tap
 			// carrying -1 makes cancelNotification remove the summary notification instead of this
 			// one.
 			int notifyid = Utils.parseToInt(drectPushID, -1);
 			
 			String titlehead = "";
 			String title = "";
 			String app = "";
 			// Defaults to "0" so that the equalsIgnoreCase("1") tests below never see null, even
 			// when the JSON lacks the key or fails to parse.
 			String immediately = "0";
 			String page = "";
 			String param = "";
 			String appid = "";
 			String appversion = "";
 			JSONObject jsonparam = null;
			// If the JSON is malformed, jsonparam stays null and every field keeps its default.
			// The push is still dispatched by type, with empty titles.
			try {
				jsonparam = new JSONObject(drectPushContent);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
 			Bundle data = new Bundle();

			if(jsonparam != null){
				// Each key is read in its own try, so one missing key leaves only that field at
				// its default.
				try{
					titlehead = jsonparam.getString("titlehead");
				}catch(JSONException e) {}
				try{
					title = jsonparam.getString("title");
				}catch(JSONException e) {}
				try{
					app = jsonparam.getString("app");
				}catch(JSONException e) {}
				try{
					page = jsonparam.getString("page");
				}catch(JSONException e) {}
				try{
					immediately = jsonparam.getString("immediately");
				}catch(JSONException e) {}
				try{
					appid = jsonparam.getString("appid");
				}catch(JSONException e) {}
				try{
					appversion = jsonparam.getString("appversion");
				}catch(JSONException e) {}
				
				// param is expected to be a JSON array of "key=value" strings, which is split at
				// the first '='. For example, ["a=1","b=x=y"] becomes {"a":"1","b":"x=y"}, with
				// titlehead and title added when they are non-empty. An item whose key is empty is
				// skipped, and a duplicate key keeps its last value. An item with no '=' throws,
				// and the broad catch then leaves param as the raw string read above.
				try{
					param = jsonparam.getString("param");
					HashMap<String,String> paramMap = new HashMap<String,String>();
					JSONArray params = new JSONArray(param);
					for(int i = 0;i<params.length();i++){
						String item = params.getString(i);
						String key = item.substring(0, item.indexOf("="));
						String value = item.substring(item.indexOf("=")+1);
						if(key != null && key.length() > 0){
							paramMap.put(key, value);
						}
					}
					JSONObject json = new JSONObject(paramMap);
					if(titlehead != null && titlehead.length() > 0){
						json.put("titlehead", titlehead);
					}
					if(title != null && title.length() > 0){
						json.put("title", title);
					}
					param = json.toString() ;
				}catch(JSONException e) {
				   }catch(Exception e) {}	
			}
			// These keys match the extras that showDrectPushNotification writes and the pressed
			// branch reads back.
			data.putString("titlehead", titlehead);
			data.putString("title", title);
			data.putString("app", app);
			data.putString("immediately", immediately);
			data.putString("page", page);
			data.putString("pushmsgtype", drectPushType);
			data.putString("param", param);
			data.putInt("drectpushid", notifyid);
		    // For a Notify push with immediate set, the welcome activity is started when the
		    // engine is gone. The notification is posted in every case.
		    if(drectPushType!=null && drectPushType.equalsIgnoreCase("Notify")){
		    	Log.e("mira@@####===com.fh.exmobisdk.derecttcppush==drectPushType==" + drectPushType);
		    	if(GaeaMain.context_ == null && data.getString("immediately").equalsIgnoreCase("1") ){//引擎destory
		        	Intent i = new Intent(Intent.ACTION_MAIN);
		        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	i.setClass(context.getApplicationContext(),WelcomActivity.class);
		        	context.startActivity(i);
		        }
		    	showDrectPushNotification(data,c);
	        }else if(drectPushType!=null && drectPushType.equalsIgnoreCase("App")){
	        	if(GaeaMain.context_ == null && data.getString("immediately").equalsIgnoreCase("1")){//引擎destory		        		
					String[] tmp = {context.getApplicationInfo().packageName, rootActivity ,""};
					ComponentName com = new ComponentName(tmp[0], tmp[1]);
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					i.setComponent(com);
					context.startActivity(i);
				}
	        	if(data.getString("immediately").equalsIgnoreCase("1")){//立即打开，后续在为这里处理
	        		Log.e("mira@@####startActivity openPage===com.fh.exmobisdk.derecttcppush==openPage==immediately==" + immediately);
	        		openDrectPush(data,c); 	
	        	}
	        	showDrectPushNotification(data,c);
	        }else if(drectPushType!=null && drectPushType.equalsIgnoreCase("appinstall")){
	        	try{
	        		JSONObject json = new JSONObject();
					if(title != null && title.length() > 0){
						json.put("title", title);
					}
					if(appid != null && appid.length() > 0){
						json.put("appid", appid);
					}
					if(appversion != null && appversion.length() > 0){
						json.put("appversion", appversion);
					}
					json.put("pushnotifyid", notifyid);
					param = json.toString() ;
				}catch (JSONException e){
				e.printStackTrace();
			}
			data.putString("param", param);
	        	showDrectPushNotification(data, c);
	        }
 		}else
 		//xpush:直接推送从通知栏中打开
 		if((context.getApplicationInfo().packageName+"com.fh.exmobisdk.pressderecttcppush").endsWith(intent.getAction())){
 			Log.debugMessagePush("mira@@####===com.fh.exmobisdk.pressderecttcppush");
 			String drectPushType = intent.getStringExtra("pushmsgtype");
			Bundle data = new Bundle();
			String titlehead = intent.getStringExtra("titlehead") == null ? "":intent.getStringExtra("titlehead");
			String title = intent.getStringExtra("title") == null ? "":intent.getStringExtra("title");
			String app = intent.getStringExtra("app") == null ? "":intent.getStringExtra("app");
			String page = intent.getStringExtra("page") == null ? "":intent.getStringExtra("page");
			String immediately = intent.getStringExtra("immediately") == null ? "0":intent.getStringExtra("immediately");
			String param = intent.getStringExtra("param")==null?"":intent.getStringExtra("param");
			// This is the id that showDrectPushNotification stored. If it is absent the value is
			// -1, which makes cancelNotification target the summary notification instead.
			int notifyid = intent.getIntExtra("pushnotifyid", -1);

			data.putString("titlehead", titlehead);
			data.putString("title", title);
			data.putString("app", app);
			data.putString("immediately", immediately);
			data.putString("page", page);
			data.putString("pushmsgtype", drectPushType);
			data.putString("param", param);

			// The notification and its stored message are both removed before any activity starts,
			// so the same id is used for each.
			cancelNotification(notifyid, c);

			Services.docMng.deleteDirectMessage(notifyid);
			
			// A Notify push only brings the app forward. An App push also opens its target page.
			if(drectPushType!=null && drectPushType.equalsIgnoreCase("Notify")){
		        if(GaeaMain.context_ == null){//引擎destory
		        	String[] tmp = {context.getApplicationInfo().packageName, rootActivity,"" };
		        	ComponentName com = new ComponentName(tmp[0], tmp[1]);
					Intent i = new Intent();
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
					i.setComponent(com); 
					context.startActivity(i);
		        }else{
		        	putAppToFront(context);
		        }
		    }else if(drectPushType!=null && drectPushType.equalsIgnoreCase("App")){
	        	if(GaeaMain.context_ == null){//引擎destory
	        	String[] tmp = {context.getApplicationInfo().packageName, rootActivity ,""};
	        	ComponentName com = new ComponentName(tmp[0], tmp[1]);
	        	Intent i = new Intent();
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
	        	i.setComponent(com); 
	        	context.startActivity(i);
	        	}else{
	        		putAppToFront(context);
	        	}
	        	// Called after either the relaunch or the bring-to-front. Its polling covers the
	        	// time until the engine context exists.
	        	openDrectPush(data,c);	
	        }
 		}else
 		//直接推送清数据
 		if((context.getApplicationInfo().packageName+"com.fh.exmobisdk.derecttcppush.bomb").endsWith(intent.getAction())){
 			Log.debugMessagePush("bomb短信收到");
	 		
	 		final Context context_ = GaeaMain.context_;
			if(context_ != null){
				progress = new ProgressDialog(context_);
				progress.setIcon(Utils.getResourcesIdentifier(context, "R.drawable.exmobi_msgbox_tip"));
				progress.setTitle(Utils.getResourcesIdentifier(context, "R.string.exmobi_res_msg_tip"));
				progress.setMessage(context_.getText(Utils.getResourcesIdentifier(context, "R.string.exmobi_res_msg_deletedata")));
				progress.setCancelable(false);
				progress.show();
			}
	        // Created in onReceive, so the callback runs on the main thread after the worker
	        // thread posts to it. Only that thread may touch the dialog.
	        final Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if(progress != null){
						progress.dismiss();
						
						String currentApp = "";
						// The alert names the specified app when one is set, and otherwise names
						// the project.
						if(Global.getGlobal().specifiedAppid_ != null && Global.getGlobal().specifiedAppid_.length()>0){
							AppDataInfo info = AppManager.getInstance().getAppinfoByAppId(Global.getGlobal().specifiedAppid_);
							currentApp = info.name_;
						}else{
							currentApp = AppConstant.getProjectName(context);
						}
						// The message is the bomb-exit text with the app name appended directly
						// after it.
						Utils.showAlert(UIbase.AlertType.ALERT_INFO, context.getResources().getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_res_msg_tip")), context.getResources().getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_message_bombexit"))+currentApp, "script:forceexit",null, 0, context);
						progress = null;
					}
					return false;
				}
			});
	        
	        // The folder deletion runs off the main thread, so that onReceive can return at once.
	        new Thread(new Runnable() {
				@Override
				public void run() {
					AppConstant.init(context);
					Log.debugMessagePush("开始删除数据");
					String appPath = "";
					appPath = Global.getFileRootPath() + "data/";
					File file = new File(appPath);
					if (file.exists()) {
						FileUtils.deleteFolder(file);
					}
					appPath = Global.getFileRootPath() + "apps/";
					file = new File(appPath);
					if (file.exists()) {
						FileUtils.deleteFolder(file);
					}
					Log.debugMessagePush("删除数据结束");
					// Posted only after both folders are handled. The empty message just tells the
					// handler to dismiss the dialog and show the alert.
					handler.sendEmptyMessage(0);
				}
			}).start();
	        
	        
 		}else 
	 	//xpush:从通知栏中删除所有通知
	 	if((context.getApplicationInfo().packageName+"com.fh.xpush.openmessage.deleteall").endsWith(intent.getAction())){

	 		final Intent del = intent;
	 		final Context serviceContext = c;
	 		new Thread(new Runnable() {
				@Override
				public void run() {
					cancelNotification(-1, serviceContext);
					// The -1 default means that a broadcast without docid always triggers deletion
					// of all stored messages.
					if(del.getLongExtra("docid", -1)<0){//为了防止从数据库中删除失败，会再去一次从数据库中删除所有
						Services.docMng.deleteAllMessage();
					}
				}
			}).start();
	 		
	 	}else
	 	//xpush:通知栏信息刷新(不做通知栏补刷)
	 	if((context.getApplicationInfo().packageName+"com.fh.xpush.tonotification").endsWith(intent.getAction())){

			// The intent's extras are used as they are as the notification data: docid, maxid,
			// pushid and title.
			Bundle data = intent.getExtras();
			showNotification(data,context);
	 	}else
	 	//xpush:关闭应用启动等待窗，应是加入url后触发
	 	if((context.getApplicationInfo().packageName+"com.fh.xpush.todismissdialog").endsWith(intent.getAction())){

		 	// dismiss can throw IllegalArgumentException when the dialog's window is already gone.
		 	// The finally block clears the field either way, so a repeated broadcast does nothing.
		 	if(wait != null){
				try{
					wait.dismiss();
				}catch (IllegalArgumentException e){
					Log.debugMessagePush(tag+"onReceive():line 202,java.lang.IllegalArgumentException!");
				}finally{
					wait = null;
				}
		 	}
	 	}

	}
	/**
	 * Reads the rootactivity node of sys/setting.xml. A missing file or node leaves rootActivity
	 * unchanged.
	 */
	private void loadPushSetting(Context context){
		String settingxml = Utils.getSysFilePath("sys", "setting.xml");
		DomElement dom = DomParser.parseXmlFile(settingxml, context);
		Log.debugMessagePush("xpush---"+"======loadPushSetting======> onReceive=="+dom);
		if (dom != null) {
			DomElement pushportDom = dom
					.selectChildNode("rootactivity");
			if (pushportDom != null) {
				rootActivity = pushportDom.getText();
			}
		}
	}
	/**
	 * 
	 * 功能说明：取消通知
	 * @param notifyid
	 */
	public void cancelNotification(int notifyid, Context c){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) c.getSystemService(ns);
		if(notifyid >= 0){
			mNotificationManager.cancel(notifyid);
		}else{
			mNotificationManager.cancel(Utils.getResourcesIdentifier(c, "R.drawable.exmobi_xpush_logo"));
		}
	}

	/**
	 * 
	 * 功能说明：显示通知
	 * @param data
	 */
	public void showNotification(Bundle data, Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		Long docid = data.getLong("docid",-1);
		int maxid = data.getInt("maxid",-1);
		String pushid = data.getString("pushid");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo");
		CharSequence tickerText = context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_NoticificationMessage"));
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		RemoteViews c = new RemoteViews(context.getPackageName(),Utils.getResourcesIdentifier(context, "R.layout.exmobi_xpushnotification"));
		notification.contentView = c;
		Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+"com.fh.xpush.openmessage");
		// maxid is removed from the extras but still chooses the request code. If there is no
		// maxid, the doc id is used instead. For example, docid 42 with no maxid gives 42, and
		// maxid 7 gives 7. Because the flags are 0, an existing PendingIntent with the same code
		// and action is reused with its old extras.
		if(maxid > -1){
			data.remove("maxid");
		}
		notificationIntent.replaceExtras(data);
		if(maxid <= -1){
			maxid = docid.intValue();
		}
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, maxid, notificationIntent, 0);
		notification.flags = 0x08000000 | Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.ledOnMS = 5000;
		notification.ledARGB=1;
		// Settings can still be missing when the receiver runs in a fresh process. init is relied
		// on to fill them, because the switch below dereferences them.
		if(Global.getOaSetInfo() == null){
			this.init(context);
		}
		// The user's push manner decides the alert defaults. Mute keeps only the lights, and any
		// unlisted value falls back to sound.
		switch (Global.getOaSetInfo().pushManner) {
		case Vibrate:
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case Ring:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case Mute:
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case RingAndVibrate:
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			break;
		default:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}
		CharSequence newMsgCnt = "";
		// With more than one unread message the title becomes the "has N new messages" text, and
		// otherwise it is this message's title. For example, 3 unread in English gives the
		// has-text, " 3 ", then the new-message text. Other languages join the three parts without
		// spaces.
		int list = Services.docMng.getUnReaded();
		String str = new String();
		if (list > 1) {
			Resources rv = context.getResources();
			Configuration cf = rv.getConfiguration();
			if (cf.locale != null && cf.locale.getLanguage() != null && cf.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				str = ResMng.getResString("exmobi_eventbroadcast_has", context) + " " 
				+ String.valueOf(list) + " " + ResMng.getResString("exmobi_eventbroadcast_newmessage", context);
			} else {
				str = ResMng.getResString("exmobi_eventbroadcast_has", context) + String.valueOf(list)+ ResMng.getResString("exmobi_eventbroadcast_newmessage", context);
			}
			newMsgCnt = str;
		} else {
			newMsgCnt = data.getCharSequence("title");
		}
		notification.setLatestEventInfo(context, newMsgCnt, "", contentIntent);
		mNotificationManager.notify(Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo"), notification);
		
		// pushid may be null, and the callback then passes an empty push info.
		onPushCallback(pushid);
	}
	
	/**
	 * Runs only when the engine activity is in front. It resolves the active page, and if that
	 * page is a group it takes the main, left or right subpage by status_. If the page defines an
	 * onpush script, that script is called with a JSPushInfo. Any exception is logged and not
	 * rethrown.
	 */
	public void onPushCallback(String pushid){
		if(Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
			WinManagerModule winManagerModule = (WinManagerModule) EventManager.getInstance().getModule(0);
			HtmlPage page = (HtmlPage)winManagerModule.getActiveWindow().getActivePage();
			try {
				if (page != null ){
					if (page instanceof HtmlGroup) {
						HtmlGroup group = (HtmlGroup)page;
						// Status 0, 1 and 2 select the main, left and right subpage. A missing
						// subpage, or any other status, keeps the group page itself.
						switch (group.status_) {
						case 0:
							if(group.mainPage_ != null) {
								page = group.mainPage_;
							}
							break;
						case 1:
							if(group.leftPage_ != null) {
								page = group.leftPage_;
							}
							
							break;
						case 2:
							if(group.rightPage_ != null) {
								page = group.rightPage_;
							}
							
						default:
							break;
						}
					}
				}
				if(page != null  && page.js_ != null)
				{
					if(page != null){
						if(page.onpush != null && page.onpush.length()>0){
							JSPushInfo jspushinfo = new JSPushInfo();
							if(pushid != null && pushid.length() > 0){
								// Single quotes are doubled so that a quote inside pushid stays
								// part of the SQL literal. For example, a'b becomes where
								// pushid='a''b'.
								String where = "where pushid='"+pushid.replace("'", "''")+"'";
								ArrayList<DocInfo> pushinfolist = Services.docMng.getPushInfoList(where);
								if(pushinfolist != null && pushinfolist.size() > 0){
									jspushinfo.pushInfo = pushinfolist.get(0);
								}
								
							}
							// The script is called even when no stored record matched, with
							// pushInfo left unset.
							page.js_.callJSFunction(page.onpush,new Object[]{jspushinfo});
						}
						
					}
				}
			}catch(Exception e) {
				Log.e(tag+"onpush(): " + e.getMessage());
			}
		}
	}
	
	/**
	 * 
	 * 功能说明：显示直接推送通知
	 * 显示通知
	 * 1.引擎正在前端运行，直接显示通知 引擎目前是否在前端，引擎destory与否
	 * 2.引擎不在前端运行，显示通知，但在点击通知栏，拉起应用时，执行立即打开--不在做这里处理，都从点击通知栏的shortcut，通过延时，打开应用
	 * @param data
	 */
	public void showDrectPushNotification(Bundle data, Context context){
		String ns = Context.NOTIFICATION_SERVICE;
		String titlehead = data.getString("titlehead");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		int icon = Utils.getResourcesIdentifier(context, "R.drawable.exmobi_xpush_logo");
		
		int notifyId = data.getInt("drectpushid");
		
		CharSequence tickerText = titlehead==null?context.getString(Utils.getResourcesIdentifier(context, "R.string.exmobi_NoticificationMessage")):titlehead;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+"com.fh.exmobisdk.pressderecttcppush");
		notificationIntent.removeExtra("titlehead");
		notificationIntent.removeExtra("title");
		notificationIntent.removeExtra("app");
		notificationIntent.removeExtra("immediately");
		notificationIntent.removeExtra("page");
		notificationIntent.removeExtra("pushmsgtype");
		notificationIntent.removeExtra("param");
		
		notificationIntent.putExtra("titlehead", data.getString("titlehead"));
		notificationIntent.putExtra("title", data.getString("title"));
		notificationIntent.putExtra("app", data.getString("app"));
		notificationIntent.putExtra("immediately", data.getString("immediately"));
		notificationIntent.putExtra("param", data.getString("param"));
		notificationIntent.putExtra("pushmsgtype", data.getString("pushmsgtype"));
		notificationIntent.putExtra("page", data.getString("page"));
		// Stored under pushnotifyid, which is the key the pressed branch reads to cancel and
		// delete this message.
		notificationIntent.putExtra("pushnotifyid", notifyId);
		

		// Using notifyId as the request code keeps a separate PendingIntent per push.
		// FLAG_UPDATE_CURRENT makes a reused id carry the newest extras instead of stale ones.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.ledOnMS = 5000;
		notification.ledARGB=1;
		if(Global.getOaSetInfo() == null){
			this.init(context);
		}
		switch (Global.getOaSetInfo().pushManner) {
		case Vibrate:
			notification.defaults = Notification.DEFAULT_VIBRATE;
			break;
		case Ring:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case Mute:
			notification.defaults = Notification.DEFAULT_LIGHTS;
			break;
		case RingAndVibrate:
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			break;
		default:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		}
		CharSequence newMsgCnt = data.getString("title");
		notification.setLatestEventInfo(context, titlehead, newMsgCnt, contentIntent);
		mNotificationManager.notify(notifyId, notification);
	}
	
	/**
	 * Registers event handling and initialises the globals. Both notification methods call it when
	 * the settings are missing.
	 */
	public void init(Context context) {//初始化，以防没有初始化在第三方应用中不能操作
		Services.initEventHandle();
		Global.getGlobal().init(context, 0, true);
	}
	
	/**
	 * 
	 * 功能说明：通知栏补刷（通知栏信息与数据库不一致时刷）
	 * @param context
	 */
	public void initNotification(Context context){
		List<DocInfo> list = Services.docMng.getDocInfoList(" ", -1);
		if(list != null && list.size() > 0){
			for(DocInfo doc : list){
				Bundle data = new Bundle();
				data.putLong("docid", doc.docId);
				data.putCharSequence("title", doc.title);
				data.putCharSequence("channel", doc.channelId);
				showNotification(data, context);
			}
		}
	}
	
	/**
	 * 
	 * 功能说明：直接推送从通知栏中打开--点击通知栏触发
	 * 前提：
	 * 引擎destory与否，但应用基路径知道--已经做判断了
	 * 引擎已经destory，点击通知栏之前，应用已经关闭，则已经做了引擎启动：应用主界面启动
	 * 引擎已经destory，点击通知栏之前，应用没有关闭，则已经是拉到了前端，手机应用主界面上面
	 * 两个结果都是引擎启动，应用在手机前端
	 */
	public void openDrectPush(final Bundle data, final Context c) {	
		// The handler is bound to the caller's looper, which is the main thread when called from
		// onReceive. It first runs after 10 ms and reschedules itself every 500 ms while the
		// engine context or rootActivity is missing.
		Handler h = new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(GaeaMain.context_ != null && rootActivity != ""){
		        	String appid = data.getString("app");
		        	String page = data.getString("page");
		        	String pushpageParam = data.getString("param");
		        	// Both an app id and a page are required; without them a message-failure toast
		        	// is shown.
		        	if(appid != null && appid.length() > 0 && page != null && page.length() > 0){
		        		String path = Utils.getAppIdFilePath(appid, page, c);
		        		String xhtml = FileUtils.readFile(path, c);
		        		Log.e("mira@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + path);
		        		Log.e("mira@@####startActivity openPage===com.fh.xpush.derecttcppush==openPage==" + xhtml);
		        		// A null file read means the page could not be loaded, so a link-failure
		        		// toast is shown instead.
		        		if(xhtml != null){
		        			OpenPageEvent evt = new OpenPageEvent();
		        			evt.appId_ = appid;
		        			evt.xhtml_ = xhtml;
		        			if(pushpageParam != null && pushpageParam.length() > 0){
		        				evt.pageParameters_.put("drectpushparam", pushpageParam);
		        			}
		        			evt.isNewWindow_ = true;
		        			evt.target_ = 1;
		        			evt.winPush_ = "pushidentifier";
		    				// When the engine activity is in front, the page opens in the current
		    				// window unless the target app differs from the current one and no app
		    				// is pinned. In that case the current app is closed through two posted
		    				// events and the target app is entered in a new window. When the
		    				// engine activity is not in front, the app is entered directly.
		    				if(Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
		    					evt.isNewWindow_ = false;
		    					if(Global.getGlobal().specifiedAppid_.length() <= 0 && !appid.equalsIgnoreCase(Global.getGlobal().currentApp_))
		    					{
		    						WinManagerModule winModule = (WinManagerModule) EventManager.getInstance().getModule(0);
		    						SendCloseAppMsgEvent CloseAppEvent = new SendCloseAppMsgEvent(Global.getGlobal().currentApp_);
		    						CloseAppEvent.isNeedSendCloseMsg_ = false;
		    						EventManager.getInstance().postEvent(
		    								3,
		    								CloseAppEvent, GaeaMain.getContext());
		    						CloseApplicationEvent closeevent = new CloseApplicationEvent();
		    						closeevent.closeAppIndex_ = winModule.activeWindowIndex_;
		    						closeevent.isNeedSendCloseMsg_ = true;
		    						EventManager.getInstance().postEvent(
		    								0,
		    								closeevent, GaeaMain.getContext());
		    						evt.isNewWindow_ = true;
		    						Utils.enterApp(evt, GaeaMain.context_);
		    					}else{
		    						EventManager.getInstance().postEvent(0, evt, GaeaMain.context_);
		    					}
		    				} else {
		    					Utils.enterApp(evt, GaeaMain.context_);
		    				}
		        		}else{
		        			Toast.makeText(GaeaMain.context_, ResMng.getResString("exmobi_eventbroadcast_linkfail", c), Toast.LENGTH_LONG).show();
		        		}
		        		
		        	}else{
		        		Toast.makeText(GaeaMain.context_, ResMng.getResString("exmobi_eventbroadcast_msgfail", GaeaMain.context_), Toast.LENGTH_LONG).show();
		        	}
		        
				}else{
					sendEmptyMessageDelayed(0, 500);
				}
			}
		};
		h.sendEmptyMessageDelayed(0, 10);
	}
	/**
	 * Checks up to 20 running tasks. Any task whose top activity belongs to this project is
	 * restarted on that activity class with REORDER_TO_FRONT, which brings the existing instance
	 * forward. If the class cannot be loaded, the error is only printed and startActivity still
	 * runs.
	 */
	private void putAppToFront(final Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(20);
		for (int i = 0; i < task_info.size(); i++) {
			if (AppConstant.getProjectPackage(ctx).equals(
					task_info.get(i).topActivity.getPackageName())) {
				System.out.println("后台  "+ task_info.get(i).topActivity.getClassName());
				String classname = task_info.get(i).topActivity.getClassName();
		    	Intent intent = new Intent();
			    intent.setAction("android.intent.action.MAIN");
			    intent.addCategory("android.intent.category.LAUNCHER");
			  
			    try {
					intent.setComponent(new ComponentName(ctx, Class.forName(classname)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    ctx.startActivity(intent);

			}
		}
	}
}
