/*
 * Shows the stored push messages as a list, opens or deletes one when tapped, clears them all
 * after confirmation, and adds the newest message when a broadcast says one arrived. Message ids
 * come from Services.docMng.seleteMessageId(), each id is read as a string row by seleteMessage(),
 * and the row is copied into a DocInfo that the adapter shows. The first load runs on a background
 * thread behind a progress dialog. Later single rows are added on the main thread by the broadcast
 * receiver. The setCookie field is filled while rows are read and is used later when an item is
 * opened.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.DeskTopPushListViewAdappter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.welmerex.xpush.framework.util.IOUtil;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

public class PushListActivity extends Activity {
	
	private ListView pushListView;
	private DeskTopPushListViewAdappter pushListAdapter;
	/**
	 * The message code the handler checks before it dismisses the progress dialog.
	 */
	private static int DISMISS_PUSH_MESSGAGE_PROGRESS = 1000;
	/**
	 * Created in onCreate on the main thread, so every message and Runnable posted to it runs on
	 * the main thread.
	 */
	private Handler mInitPushHandler_;
	private CustomDialog progressDialog;
	/**
	 * Starts empty and takes column 2 of each row read while the global cookie is empty. Because
	 * the first load walks the ids backwards, the value left is the one from the row of list[0].
	 * An opened item copies it into Global only if the global cookie is still empty.
	 */
	private String setCookie = "";
	private RelativeLayout nopushinfo;
	private TextView emp_appmark_emptyinfo1;
	private ImageView deletemessage;
	private LinearLayout linelayout;
	private BroadcastReceiver notificationReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Locks the screen to portrait unless landscape is enabled globally.
		if (!Global.getGlobal().supportLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        // 禁止截屏
		ActivityUtil.prohibitScreenShot(this);
		// An "activityType" extra of "pad" picks the pad layout; a missing extra or any other
		// value uses the default layout.
		String type = this.getIntent().getStringExtra("activityType");
		if (type != null && type.equals("pad")) {
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_push_list_pad"));
		} else {
			this.setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_push_list"));
		}
		this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_in"),
				Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_left_out")); // 切换

		pushListView = ((ListView) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_push_listview")));

		// Shown before the load thread starts and dismissed by mInitPushHandler_ when that thread
		// finishes.
		progressDialog = new CustomDialog(this);
		progressDialog.show();
		pushListAdapter = new DeskTopPushListViewAdappter(this);
		pushListView.setAdapter(pushListAdapter);
		nopushinfo = (RelativeLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_nopushinfo"));
		linelayout = (LinearLayout) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_pushlist_view_line"));
		emp_appmark_emptyinfo1 = (TextView) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_appmark_emptyinfo1"));
		emp_appmark_emptyinfo1.setTextColor(Color.parseColor("#cfcfcf"));
		// Shows the "no messages" layout whenever the adapter has no rows.
		pushListView.setEmptyView(nopushinfo);
		mInitPushHandler_ = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == DISMISS_PUSH_MESSGAGE_PROGRESS
						&& progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};

		// The dismiss message is sent after all the adapter posts from the loop have been queued,
		// and it is delayed by 50 ms, so the dialog closes after the rows are added.
		new Thread(new Runnable() {
			public void run() {
				initPushListData();
				mInitPushHandler_.sendEmptyMessageDelayed(DISMISS_PUSH_MESSGAGE_PROGRESS, 50);
			}
		}).start();

		// Sets up the list, delete, back and broadcast handlers. It depends on the views looked up
		// above.
		onClickLisListener();

	}
	
	private void onClickLisListener(){
		pushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeskTopPushListViewAdappter listAdapter = (DeskTopPushListViewAdappter)parent.getAdapter();
				DocInfo pushlistinfo = (DocInfo) listAdapter.getItem(position);
				
				// The message is marked as read before either branch runs, so even a deleted
				// message is marked.
				Services.docMng.upDateMsgReaded(pushlistinfo.pushid);
				
				String hasattch = pushlistinfo.docType;
				// When docType is exactly "false", the message is removed from the store and the
				// list and shown in an alert. Any other value, including null, opens a page.
				if(hasattch != null && "false".equals(hasattch)){
					Services.docMng.deleteMessagebyDocId(pushlistinfo.pushid);
					pushListAdapter.removePushListDataByIndex(position);
					Utils.showSysAlertInfo(UIbase.AlertType.ALERT_INFO,
							pushlistinfo.title,
							ResMng.getResString("exmobi_res_msg_tip", PushListActivity.this),
							"", PushListActivity.this);
					
					cancelNotification();
				}else{
					OpenPageEvent pageEvent = new OpenPageEvent();
					ExecuteScriptEvent scriptEvent = null;
					pageEvent.appId_ = pushlistinfo.appid;
					pageEvent.xhtml_ = pushlistinfo.addational;
					pageEvent.isNewWindow_ = true;
					pageEvent.target_ = 1;
					pageEvent.winPush_ = "pushidentifier";
					// Falls back to the cookie taken from the stored rows when the global cookie
					// is missing or empty.
					if(Global.getGlobal().cookie_ == null || Global.getGlobal().cookie_.length() <= 0) {
						Global.getGlobal().setCookie(setCookie);
						Log.e("pushliast", "handleMessage(): cookie is set");
					}
					// When pushid is null, no push id or channel is set and xhtml_ keeps the raw
					// addational string.
					if(pushlistinfo.pushid != null){
						pageEvent.pushidentifier_ = pushlistinfo.pushid;
						
						if(pushlistinfo.channelId != null && pushlistinfo.channelId.length() > 0)
							pageEvent.channelid_ = pushlistinfo.channelId;
						// For example, with an addational of "res:push:page.xhtml" the text after
						// the last colon is "page.xhtml". The file root + "newpushfile/" + pushid
						// + "/page.xhtml" is read, and its content replaces xhtml_. If the read
						// throws, xhtml_ keeps the original string.
						if(pageEvent.xhtml_.indexOf("push:") > 0 && pageEvent.xhtml_.endsWith(".xhtml")) {
							try {
								String xhtml = IOUtil.readTextFile(Global.getFileRootPath() + "newpushfile/" + pageEvent.pushidentifier_ 
									+ "/" + pageEvent.xhtml_.substring(pageEvent.xhtml_.lastIndexOf(":")+1));
								pageEvent.xhtml_ = xhtml;
							} catch (Exception e) {
								Log.e("xpush", "open:push: read fail");
							}
						} else if(pageEvent.xhtml_.indexOf("push:") > 0) {
							String path = Global.getFileRootPath() + "newpushfile/" + pageEvent.pushidentifier_ 
									+ "/" + pageEvent.xhtml_.substring(pageEvent.xhtml_.lastIndexOf(":")+1);
							scriptEvent = new ExecuteScriptEvent();
							scriptEvent.script_ = "open:"+path;
						}
					}
					
					if(scriptEvent == null) {
						// When the Gaea processor activity is current, the page opens in the
						// existing window: this activity finishes first and the event is posted
						// with type 0. Otherwise enterApp starts the app with the event.
						if(Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())) {
							pageEvent.isNewWindow_ = false;
			        		PushListActivity.this.finish();
			        		EventManager.getInstance().postEvent(0, pageEvent, PushListActivity.this);
						} else {
							Utils.enterApp(pageEvent, PushListActivity.this);
						}
					}else{
						// Script events are posted with type 2.
						EventManager.getInstance().postEvent(2, scriptEvent, PushListActivity.this);
					}

					cancelNotification();
				}

			}
		});
		
		// The pad and phone delete controls differ only in the view used; both run the same
		// confirm-and-clear logic.
		if(Global.isPAD){
			TextView deleteButton = (TextView)this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_push_pad_delete"));
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The ids are queried again, so an empty store shows a toast instead of the
					// confirm dialog.
					int[] list = Services.docMng.seleteMessageId();
					if(list == null || list.length < 1){
						Toast.makeText(PushListActivity.this, Utils.getResourcesIdentifier(PushListActivity.this, "R.string.exmobi_res_msg_nopushmessage"), Toast.LENGTH_SHORT).show();
					}else{
						AlertCustomDialog alertDialog =  new AlertCustomDialog(PushListActivity.this, UIbase.AlertType.ALERT_ASK, ResMng.getResString("exmobi_res_push_clearlist", PushListActivity.this), 
								ResMng.getResString("exmobi_res_msg_ask", PushListActivity.this),Global.getGlobal().currentApp_);
						alertDialog.show();
						alertDialog.setOkClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The delete-all broadcast action is the package name followed by
								// a fixed suffix. The local list is cleared and the divider hidden
								// right away, without waiting for any reply.
								Intent deleteIntent = new Intent(PushListActivity.this.getApplicationInfo().packageName+"com.fh.xpush.openmessage.deleteall");
								PushListActivity.this.sendBroadcast(deleteIntent);
								pushListAdapter.clearPushList();
								linelayout.setVisibility(View.GONE);
							}
						});
					}
					
				}
			});
		}else{
			
			deletemessage = (ImageView) this.findViewById(Utils.getResourcesIdentifier(this,"R.id.exmobi_desktop_pushtaskbar_delete"));
			deletemessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int[] list = Services.docMng.seleteMessageId();
					if (list == null || list.length < 1) {
						Toast.makeText(
								PushListActivity.this,
								Utils.getResourcesIdentifier(
										PushListActivity.this,
										"R.string.exmobi_res_msg_nopushmessage"),
								Toast.LENGTH_SHORT).show();
					} else {
						AlertCustomDialog alertDialog = new AlertCustomDialog(
								PushListActivity.this, UIbase.AlertType.ALERT_ASK,
								ResMng.getResString("exmobi_res_push_clearlist",
										PushListActivity.this), ResMng
										.getResString("exmobi_res_msg_ask",
												PushListActivity.this),
								Global.getGlobal().currentApp_);
						alertDialog.show();
						alertDialog.setOkClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent deleteIntent = new Intent(
										PushListActivity.this
												.getApplicationInfo().packageName
												+ "com.fh.xpush.openmessage.deleteall");
								PushListActivity.this.sendBroadcast(deleteIntent);
								pushListAdapter.clearPushList();
								linelayout.setVisibility(View.GONE);
							}
						});
					}

				}
			});
		}

		ImageView deskTopTaskBarGoBack = (ImageView) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_desktop_pushtaskbar_goback"));
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushListActivity.this.finish();
				PushListActivity.this.overridePendingTransition(Utils.getResourcesIdentifier(PushListActivity.this, "R.anim.exmobi_slide_right_in"),
						Utils.getResourcesIdentifier(PushListActivity.this, "R.anim.exmobi_slide_right_out")); // 切换
			}
		});

		// Refreshes only when the action matches and the "maxid" extra is present and not
		// negative. A missing extra reads as -1 and is ignored.
		notificationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if ((context.getApplicationInfo().packageName+"com.fh.xpush.tonotification").endsWith(intent.getAction())) {
					int max = intent.getExtras().getInt("maxid", -1);
					if (max > -1) {
						PushListActivity.this.refreshPushList();
						if (linelayout != null) {
							linelayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		};
		// The action is built the same way as in the receiver's check. The receiver is
		// unregistered in onDestroy.
		registerReceiver(notificationReceiver, new IntentFilter(getApplicationInfo().packageName+"com.fh.xpush.tonotification"));
	}

	/**
	 * Runs on the background thread from onCreate. The Toast, the finish() and the view change are
	 * therefore posted to the main thread.
	 */
	private void initPushListData(){
		
		// A null array means the query failed, so the screen shows a toast and closes. An empty
		// array is a normal empty list.
		int[] list = Services.docMng.seleteMessageId();
		if(list == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(PushListActivity.this, ResMng.getResString("exmobi_pushlist_selectfail", PushListActivity.this), Toast.LENGTH_SHORT).show();
					PushListActivity.this.finish();
				}
			});
			return;
		}
		// On a pad with no messages the delete button is hidden; refreshPushList shows it again
		// once messages exist.
		if(Global.isPAD && list.length == 0){
			final TextView deleteButton = (TextView)this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_push_pad_delete"));
			runOnUiThread(new Runnable() { public void run() { deleteButton.setVisibility(View.GONE); } });
		}

		int length = list.length;
		// Walks the ids from last to first. Row columns are 0 appid, 1 addational, 2 cookie, 3
		// title, 4 pushid, 5 read flag ("1" means read), 7 docType, 8 docId, 9 updated and 10
		// channelId, so each row needs at least 11 entries. Null rows are skipped.
		for(int i=length - 1; i>=0 ;i--){
			String[] result = Services.docMng.seleteMessage(list[i]);
			if(result != null){
				final DocInfo pushlistinfo = new DocInfo();
				if(Global.getGlobal().cookie_ == null|| Global.getGlobal().cookie_.length() <= 0)
					setCookie = result[2];
				pushlistinfo.title = result[3];
				pushlistinfo.appid = result[0];
				pushlistinfo.channelId = result[10];
				// A docId that cannot be parsed becomes 0.
				pushlistinfo.docId = Utils.parseToLong(result[8], 0);
				pushlistinfo.docType = result[7];
				pushlistinfo.readed = result[5].equalsIgnoreCase("1");
				pushlistinfo.updated = result[9];
				pushlistinfo.pushid = result[4];
				pushlistinfo.addational = result[1];
				// Adapter changes are posted through the main-thread handler; the final DocInfo
				// lets the Runnable capture it.
				mInitPushHandler_.post(new Runnable() {
					public void run() {
						pushListAdapter.setPushList(pushlistinfo);
					}
				});

			}
		}
	}

	/**
	 * Runs on the main thread from the broadcast receiver. Only the last id is read and passed to
	 * the adapter as the new message; for example, with ids [3, 7, 9] only row 9 is read. A failed
	 * query shows a toast and closes the screen, as in the first load.
	 */
	private void refreshPushList() {
		int[] list = Services.docMng.seleteMessageId();
		if (list == null) {
			Toast.makeText(this, ResMng.getResString("exmobi_pushlist_selectfail", this), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		if (Global.isPAD && list.length > 0) {
			TextView deleteButton = (TextView) this.findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_push_pad_delete"));
			if(deleteButton.getVisibility() == View.GONE)
				deleteButton.setVisibility(View.VISIBLE);
		}

		if (list.length > 0) {
			String[] result = Services.docMng.seleteMessage(list[list.length - 1]);
			if (result != null) {
				final DocInfo pushlistinfo = new DocInfo();
				if (Global.getGlobal().cookie_ == null || Global.getGlobal().cookie_.length() <= 0)
					setCookie = result[2];
				pushlistinfo.title = result[3];
				pushlistinfo.appid = result[0];
				pushlistinfo.channelId = result[10];
				pushlistinfo.docId = Utils.parseToLong(result[8], 0);
				pushlistinfo.docType = result[7];
				pushlistinfo.readed = result[5].equalsIgnoreCase("1");
				pushlistinfo.updated = result[9];
				pushlistinfo.pushid = result[4];
				pushlistinfo.addational = result[1];
				pushListAdapter.refreshPushList(pushlistinfo);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onClickLisListener.
		unregisterReceiver(notificationReceiver);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed on key-down, so nothing happens until key-up. onKeyUp then
		// closes the screen with the slide-right animation used by the go-back button.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	this.finish();
			this.overridePendingTransition(Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_in"),
					Utils.getResourcesIdentifier(this, "R.anim.exmobi_slide_right_out")); // 切换
			return true;
        default:
            break;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cancels the notification whose id is the resource id of the push logo drawable. It is called
	 * after a tapped message is deleted or opened.
	 */
	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(ns);
		mNotificationManager.cancel(Utils.getResourcesIdentifier(this, "R.drawable.exmobi_xpush_logo"));
	}
}
