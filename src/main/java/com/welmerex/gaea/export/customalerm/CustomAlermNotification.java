/*
 * Posts a status-bar notification for a fired custom alarm, then either removes the alarm or
 * schedules its next occurrence through CustomAlarmReceiver. Alarms with dateMode 2 are skipped on
 * Saturday and Sunday, and a static counter gives each posted notification its own id.
 */
package com.welmerex.gaea.export.customalerm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.util.Utils;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class CustomAlermNotification {
	/**
	 * Raised before each post and used as both the notification id and the PendingIntent request
	 * code, so earlier notifications stay in place.
	 */
	public static int mId = 999;

	
	/**
	 * Calendar numbers Sunday 1 through Saturday 7, so after subtracting one, 1 to 5 are Monday to
	 * Friday. For a Saturday, 7-1=6 is above 5, so the result is false.
	 */
	public static boolean workdayNotification(Date dt){

		boolean canNotify = true;
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(dt);
		 int w = cal.get(Calendar.DAY_OF_WEEK)-1;
		 if (w<=0||w>5){
			 canNotify = false;
		 }
		 return canNotify;
	}


	
    /**
     * Starts from a drawable looked up by name. It switches to the application icon when the
     * package manager reports one with a positive id, and keeps the drawable on any exception.
     */
    private static int  getLogo(Context context){
    	int ico = Utils.getResourcesIdentifier(context,"R.drawable.exmobi_xpush_logo" );
    	try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
			if (info!=null&&info.icon>0){
				ico = info.icon;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ico;
	}
	
	
	
	// 发送通知
	public static void notification(Context context,CustomAlerm alerm) {
		if(alerm!=null&&alerm.dateMode==2){
		    boolean canNotify = workdayNotification(new Date());
		    if(!canNotify){
		    	return ;
		    }
		}
		
		mId ++;
		if(alerm!=null){
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);
		
		int icon = getLogo(context);
		CharSequence tickerText = alerm.title; 
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		

		Intent notificationIntent = new Intent(context.getApplicationInfo().packageName+".com.welmerex.customalarm.notify");
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, mId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.ledOnMS = 5000;
		notification.ledARGB = 1;
		
		int viberate = alerm.vibrate;
		// A vibrate value of 1 adds vibration to the default sound, while 0 or any other value
		// gives sound only.
		switch(viberate){
		case 0:
			notification.defaults = Notification.DEFAULT_SOUND;
			break;
		case 1:
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			break;
		default:
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		
		notification.setLatestEventInfo(context, alerm.title,
				alerm.message, contentIntent);
		
			mNotificationManager.notify(mId, notification);
		}
		// After posting, mode 6 deletes the stored alarm. Otherwise a nextAlerm of 1 has the
		// receiver schedule the following occurrence.
		if(alerm!=null&&alerm.getMode()==6){
			CustomAlarmReceiver.removeAlerm(context, alerm.alermId);
		}else if(alerm!=null&&alerm.getNextAlerm()==1){
			CustomAlarmReceiver.addNextAlerm(context, alerm);
		}
	}
}
