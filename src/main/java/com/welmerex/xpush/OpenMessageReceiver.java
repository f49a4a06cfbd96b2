/*
 * Opens the push list when the new-message notification is tapped; FLAG_ACTIVITY_NEW_TASK is
 * needed because a receiver's context is not an activity.
 */
package com.welmerex.xpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.html.activity.PushListActivity;

/**
 * The tap on the push notification that ExmobiSDKReceiver shows for new messages
 * (<pkg>com.fh.xpush.openmessage): opens the push list, where the new messages are on top.
 */
public class OpenMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startActivity(new Intent(context, PushListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
