/*
 * Handles upload broadcasts by the suffix of their action. The delete action removes a task row by
 * id and restarts UpLoadService, and every other action posts a notification for a finished task.
 * Work uses the application context, which outlives this receiver and the delayed restart.
 */
package com.welmerex.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;

/**
 * The upload service's broadcasts. <pkg>.upload.notify (taskname, taskid): a finished task whose
 * reply asks for no toast (showtype 0) is shown as a notification that opens the client.
 * <pkg>.upload.notify.delete (ItemId): the cancel button of the progress notification; the task
 * leaves the upload DB and the service starts again 2 s later with the next task, as the upload
 * list does.
 */
public class UpLoadNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context app = context.getApplicationContext();
		// Any action not ending in .upload.notify.delete takes the notification branch, not only
		// .upload.notify.
		if (intent.getAction().endsWith(".upload.notify.delete")) {
			// deleteTaskItem matches on id alone, so the other fields can stay at their defaults.
			UpTaskDetailItem item = new UpTaskDetailItem();
			item.id = intent.getStringExtra("ItemId");
			UploadDbManager.getInstance(app).deleteTaskItem(item);
			final Intent run = new Intent("android.intent.action.RUN").setClass(app, UpLoadService.class);
			// The service is stopped now and started again 2000 ms later with the same RUN intent.
			app.stopService(run);
			Utils.openPageHander.postDelayed(new Runnable() {
				public void run() {
					app.startService(run);
				}
			}, 2000);
		} else {
			// The small icon is looked up by name at run time and the title is the app's label.
			// Tapping opens WelcomActivity and dismisses the notice. taskid, 0 when missing, is
			// the notification id, so a notice with the same id replaces the earlier one.
			String text = intent.getStringExtra("taskname");
			Notification notification = new Notification.Builder(app)
					.setSmallIcon(Utils.getResourcesIdentifier(app, "R.drawable.exmobi_exmobi"))
					.setTicker(text).setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
					.setContentText(text).setAutoCancel(true)
					.setContentIntent(PendingIntent.getActivity(app, 0, new Intent(app, WelcomActivity.class), 0))
					.build();
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(intent.getIntExtra("taskid", 0), notification);
		}
	}
}
