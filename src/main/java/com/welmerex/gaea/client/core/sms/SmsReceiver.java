package com.welmerex.gaea.client.core.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.html.js.JSUtil2;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;
import com.welmerex.xpush.BackgroundService;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

public class SmsReceiver extends BroadcastReceiver {
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private ProgressDialog progress = null;

	@Override
	public void onReceive(final Context context, Intent intent) {
		AppConstant.init(context);
		try {
			if (intent.getAction().equals("EXMOBI_SMS_SEND")) {
				try {
					JSONObject jso1 = new JSONObject();
					if (getResultCode() == Activity.RESULT_OK) {
						try {
							jso1.put("code", 0);
						} catch (JSONException e) {
						}
					} else {
						try {
							jso1.put("code", -1);
						} catch (JSONException e) {
						}

					}

					NativeJson jstr = new NativeJson(jso1.toString());
					if (JSUtil2.sms_callback != null) {
						JSUtil2.sms_callback.call(new Object[] { jstr });
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
			if (intent.getAction().equalsIgnoreCase("SMS_SEND")) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(
							context,
							ResMng.getResString("exmobi_res_msg_smssent",
									context), Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(
							context,
							ResMng.getResString("exmobi_smsreceiver_sendsmsfail",
									context), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}

			// 如果是短信接收广播
			if (intent.getAction().equalsIgnoreCase(SMS_RECEIVED_ACTION)) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String strMsg = "";
					StringBuffer sbMsg = new StringBuffer();
					try {
						// 获取短信
						Object[] pdus = (Object[]) bundle.get("pdus");
						// 解析短信
						SmsMessage[] messages = new SmsMessage[pdus.length];

						for (int i = 0; i < pdus.length; i++) {
							messages[i] = SmsMessage
									.createFromPdu((byte[]) pdus[i]);
						}
						// 获取short信息
						for (SmsMessage currentMessage : messages) {
							sbMsg.append(currentMessage.getDisplayMessageBody());
						}
						strMsg = sbMsg.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (strMsg.indexOf("_S$") != -1) {
						Log.debugMessagePush("setting短信收到");
						this.abortBroadcast();
						// 收到短信进行设置解析及保存
						SmsSettingProcessor.saveSetting(context, strMsg);
					} else if (strMsg.indexOf("_B$") != -1) {
						Log.debugMessagePush("bomb短信收到");
						this.abortBroadcast();
						// 收到短信进行炸弹处理及重置
						String encodeStr = strMsg.substring(4,
								strMsg.indexOf(" $"));
						final String strdeviceid = ((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE))
								.getDeviceId();
						if (Utils.md5(strdeviceid).equals(encodeStr)) {
							// 炸弹处理
							Activity topAct = GaeaMain.getTopActivity();

							if (topAct != null) {
								progress = new ProgressDialog(topAct);
								progress.setIcon(Utils.getResourcesIdentifier(
										context,
										"R.drawable.exmobi_msgbox_tip"));
								progress.setTitle(Utils.getResourcesIdentifier(
										context, "R.string.exmobi_res_msg_tip"));
								progress.setMessage(topAct
										.getText(Utils
												.getResourcesIdentifier(
														context,
														"R.string.exmobi_res_msg_deletedata")));
								progress.setCancelable(false);
								progress.show();
							}
							final Handler handler = new Handler(
									new Handler.Callback() {
										@Override
										public boolean handleMessage(Message msg) {
											if (progress != null) {
												progress.dismiss();
												String title = "";
												if (Global.getGlobal().specifiedAppid_ != null
														&& Global.getGlobal().specifiedAppid_
																.length() > 0) {
													AppDataInfo tmpInfo = AppManager
															.getInstance()
															.getAppinfoByAppId(
																	Global.getGlobal().specifiedAppid_);
													title = tmpInfo.name_;
												} else {
													title = AppConstant
															.getProjectName(context);
												}
												Utils.showAlert(
														UIbase.AlertType.ALERT_INFO,
														context
																.getResources()
																.getString(
																		Utils.getResourcesIdentifier(
																				context,
																				"R.string.exmobi_res_msg_tip")),
														context.getResources()
																.getString(
																		Utils.getResourcesIdentifier(
																				context,
																				"R.string.exmobi_message_bombexit"))
																+ title,
														"script:forceexit",
														null, 0, context);
												progress = null;
												return false;
											}
											return false;
										}
									});
							new Thread(new Runnable() {
								@Override
								public void run() {
									AppConstant.init(context);
									String path = "";
									Log.debugMessagePush("开始删除数据");
									path = Global.getFileRootPath() + "data/";
									File fdirectory = new File(path);
									if (fdirectory.exists())
										FileUtils.deleteFolder(fdirectory);
									path = Global.getFileRootPath() + "apps/";
									fdirectory = new File(path);
									if (fdirectory.exists())
										FileUtils.deleteFolder(fdirectory);
									Log.debugMessagePush("删除数据结束");
									handler.sendEmptyMessage(0);
								}
							}).start();
						}
					} else if (strMsg.indexOf("_P$") != -1) {

						this.abortBroadcast();
						Services.configMng = new ConfigMng(context);
						Services.initEventHandle();
						if (Services.context == null) {
							if (BackgroundService.context == null) {
								BackgroundService.context = context;
							}
							Services.context = BackgroundService.context;
						}

						Services.docMng.syncDoc();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			Log.debugMessagePush("error when try to listen sms");
		}

	}
}
