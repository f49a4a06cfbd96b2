package com.welmerex.gaea.client.core.sms;

import android.app.ActivityManager;
import android.content.Context;

import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmsSettingProcessor {
	private static final String basePath = Global.getFileRootPath() + "data/smscache/";

	public static void saveSetting(Context context, String msg) throws Exception {
		try {
			String encodeStr = "";
			boolean isExcute = false;
			if (msg.length() > 11 && msg.charAt(7) != ' ' && msg.charAt(11) != ' ') {
				encodeStr = msg.substring(4, msg.indexOf(" $"));
				isExcute = true;
			} else if (msg.indexOf(" 1/1") > -1) {
				encodeStr = msg.substring(12, msg.indexOf(" $"));
				isExcute = true;
			} else if (msg.length() > 14 && msg.charAt(7) == ' '
					&& msg.charAt(11) == ' ') {
				// 分段短信先按日期目录缓存，收齐后再拼接
				long time = System.currentTimeMillis();
				SimpleDateFormat temp = new SimpleDateFormat("yyyyMMdd");
				Date date = new Date(time);
				String smsDir = basePath + temp.format(date) + "/";

				File fdirectory = new File(basePath);
				if (!fdirectory.exists()) {
					fdirectory.mkdirs();
				} else {
					File[] folder = fdirectory.listFiles();
					int countf = fdirectory.listFiles().length;
					for (int j = 0; j < countf; j++) {
						if (!smsDir.contains(folder[j].getPath())) {
							FileUtils.deleteFolder(folder[j]);
						}
					}
				}

				fdirectory = new File(smsDir);
				if (!fdirectory.exists()) {
					fdirectory.mkdirs();
				}
				String smsPath = smsDir + msg.substring(4, 7) + "."
						+ msg.substring(8, 9) + "." + msg.substring(10, 11);
				encodeStr = msg.substring(12, msg.indexOf(" $"));
				FileUtils.writeFile(smsPath, encodeStr);
				encodeStr = "";
				int count = fdirectory.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.startsWith(msg.substring(4, 7));
					}
				}).length;
				if (count == Integer.parseInt(msg.substring(10, 11))) {
					FileInputStream smsfIs = null;
					for (int i = 1; i <= count; i++) {
						smsfIs = new FileInputStream(smsDir
								+ msg.substring(4, 7) + "." + i + "."
								+ msg.substring(10, 11));
						int len = smsfIs.available();
						byte b[] = new byte[len];
						smsfIs.read(b);
						encodeStr += new String(b).trim();
						smsfIs.close();
					}
					FileUtils.deleteFile(smsDir);
					isExcute = true;

				}
			}

			if (isExcute) {
				String strKey = "REPLACE_WITH_KEY";
				String decodeStr = new String(KAesUtil.decrypt(strKey.getBytes(),
						Utils.base64DecodeBytes(encodeStr)));

				ArrayList<String> result = new ArrayList<String>();
				Utils.splitStr(decodeStr, '|', result);
				int size = 0;
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(50);
				size = rti.size();
				AppConstant.init(context);
				for (int i = 0; i < size; i++) {
					ActivityManager.RunningTaskInfo runningTaskInfo = rti.get(i);
					System.out.println(runningTaskInfo.topActivity
							.getPackageName());
					if (runningTaskInfo.topActivity.getPackageName().equals(
							AppConstant.packageName)) {
						switch (result.size()) {
						case 7:
							if (!result.get(6).trim().equals("")) {
								Global.getOaSetInfo().homeUrl_ = "sys:apps/"
										+ result.get(6);
							}
						case 6:
							if (!result.get(5).trim().equals("")) {
								Global.getOaSetInfo().title = result.get(5);
							}
						case 5:
							if (!result.get(4).trim().equals("")) {
								Global.getOaSetInfo().ec_ = result.get(4);
							}
						case 4:
							if (result.get(3).equals("t")) {
								Global.getOaSetInfo().isUseHttps_ = true;
							} else {
								Global.getOaSetInfo().isUseHttps_ = false;
							}
						case 3:
							Global.getOaSetInfo().mngSslPort_ = Utils
									.parseToInt(result.get(2), 8443);
						case 2:
							Global.getOaSetInfo().mngPort_ = Utils.parseToInt(result
									.get(1), 8001);
						case 1:
							break;

						default:
							return;
						}
						Global.getOaSetInfo().mngIp_ = result.get(0);
						Global.getGlobal().saveSetting();

						Utils.showAlert(
								UIbase.AlertType.ALERT_INFO,
								context.getResources().getString(
										Utils.getResourcesIdentifier(context,
												"R.string.exmobi_res_msg_tip")),
								context.getResources().getString(
										Utils.getResourcesIdentifier(context,
												"R.string.exmobi_message_settingexit")),
								"script:forceexit", null, 0, context);

						return;
					}

				}
				AppConstant.init(context);
				String path = Global.getFileRootPath() + "data/sys/setting.xml";
				OaSetInfo settingInfo = null;
				File fsdirectory = new File(path);
				if (fsdirectory.exists()) {
					Global.getGlobal().loadSetting(context);
					settingInfo = Global.getOaSetInfo();
				} else {
					fsdirectory.getParentFile().mkdirs();
					fsdirectory.createNewFile();
					Global.getGlobal().loadSetting(context);
					settingInfo = Global.getOaSetInfo();
				}
				switch (result.size()) {
				case 7:
					if (!result.get(6).trim().equals("")) {
						settingInfo.homeUrl_ = "sys:apps/" + result.get(6);
					}
				case 6:
					if (!result.get(5).trim().equals("")) {
						settingInfo.title = result.get(5);
					}
				case 5:
					if (!result.get(4).trim().equals("")) {
						settingInfo.ec_ = result.get(4);
					}
				case 4:
					if (result.get(3).equals("t")) {
						settingInfo.isUseHttps_ = true;
					} else {
						settingInfo.isUseHttps_ = false;
					}
				case 3:
					settingInfo.mngSslPort_ = Utils.parseToInt(result.get(2),
							8443);
				case 2:
					settingInfo.mngPort_ = Utils.parseToInt(result.get(1), 8001);
				case 1:
					break;

				default:
					return;
				}
				settingInfo.mngIp_ = result.get(0);
				Global.getGlobal().saveSetting();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
