/*
 * Lets the user view and edit the registration phone number, user name and server code stored in
 * the global OaSetInfo settings. onCreate loads the stored values into the three fields and wires
 * the title-bar buttons. Saving first calls checkRegister, which copies the field text into the
 * working strings and validates it; only when that passes does exitRegister(true) call
 * saveRegister. saveRegister writes the values back and posts a UserRegisterEvent, but only when a
 * value changed. Leaving finishes with a slide animation on phones, or asks the pad desktop to
 * remove this view when Global.isPAD is set.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

public class RegisterActivity extends Activity {

	/**
	 * Working copies of the three values: loadRegister fills them from settings, checkRegister
	 * replaces them with the field text, and saveRegister compares them against settings.
	 */
	private String registerNumber = "";// 手机号
	private String registerName = "";// 用户名
	private String registerEc = "";// 服务器编码
	/**
	 * 手机号EdditText
	 */
	private EditText phoneNumber = null;

	/**
	 * 用户名EdditText
	 */
	private EditText userName = null;

	/**
	 * 服务器编码EdditText
	 */
	private EditText enterCode = null;
	/**
	 * 顶部标题栏 后退按钮
	 */
	private ImageView taskbarBack = null;
	/**
	 * 顶部标题栏 保存按钮
	 */
	private ImageView taskbarSave = null;
	/**
	 * 顶部标题栏 标题显示
	 */
	private TextView taskbartext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);

		// Registers this activity as the shared context. onResume repeats this so the context
		// follows this screen when it returns to the foreground, and saveRegister's posted event
		// uses whatever context is set when it runs.
		GaeaMain.setContext(this);

		/** 截屏处理 **/
		ActivityUtil.prohibitScreenShot(this);

		/** 去掉标题栏 **/
		ActivityUtil.setNoTitle(this);

		/** 布局设置 **/
		String type = getIntent().getStringExtra("activityType");
		// An activityType extra of "pad" selects the pad layout; a missing extra or any other
		// value uses the phone layout.
		if (type != null && type.equals("pad"))
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.exmobi_register_pad"));
		else
			setContentView(Utils.getResourcesIdentifier(this,
					"R.layout.exmobi_register"));

		/** 获取保存的注册信息 **/
		loadRegister();

		/** 初始化标题栏 **/
		initTaskBar();

		/** 显示手机号信息 **/
		phoneNumber = (EditText) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_register_phonenumber_input"));
		// loadRegister must have run before this point, or the fields would show the empty initial
		// strings instead of the stored values.
		phoneNumber.setText(registerNumber);

		/** 显示用户名信息 **/
		userName = (EditText) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_register_username_input"));
		userName.setText(registerName);

		/** 显示服务器信息 **/
		enterCode = (EditText) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_register_ec_input"));
		enterCode.setText(registerEc);

		// Plays the slide-left entry transition; exitRegister plays the matching slide-right pair
		// when finishing on a phone.
		overridePendingTransition(Utils.getResourcesIdentifier(this,
				"R.anim.exmobi_slide_left_in"), Utils.getResourcesIdentifier(
				this, "R.anim.exmobi_slide_left_out"));
	}

	@Override
	public void onResume() {
		GaeaMain.setContext(this);
		super.onResume();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTaskBar() {

		/** 后退按钮 **/
		taskbarBack = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_desktop_taskbar_goback"));
		taskbarBack.setImageResource(Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_desktop_setting_taskbar_back"));
		taskbarBack.setClickable(true);
		taskbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitRegister(false);
			}
		});

		/** 保存按钮 **/
		taskbarSave = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_desktop_taskbar_gohome"));
		taskbarSave.setImageResource(Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_desktop_setting_taskbar_ok"));
		taskbarSave.setClickable(true);
		// Save leaves the screen only after validation passes; on failure checkRegister shows an
		// alert, and the user stays here with the input kept.
		taskbarSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkRegister())
					exitRegister(true);
			}
		});

		/** pad监听事件 **/
		if (Global.isPAD) {
			// On a pad the layout also has a separate save text button, with the same
			// validate-then-save behaviour as the title-bar save button.
			TextView saveBtn = (TextView) findViewById(Utils
					.getResourcesIdentifier(this,
							"R.id.exmobi_register_pad_save"));
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkRegister())
						exitRegister(true);
				}
			});
		}

		/** 显示标题 **/
		taskbartext = (TextView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_desktop_taskbar_text"));
		taskbartext.setText(Utils.getResourcesIdentifier(this,
				"R.string.exmobi_desktop_more_list_register"));
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back is consumed and leaves without saving, like the title-bar back button; other keys
		// return false without calling the superclass.
		case KeyEvent.KEYCODE_BACK:
			exitRegister(false);
			result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 此方法用于退出界面
	 * 
	 * @param isSave
	 *            是否进行保存操作
	 */
	private void exitRegister(boolean isSave) {
		// Saving happens before leaving, so the settings are written even though the screen is
		// removed right after.
		if (isSave)
			saveRegister();
		if (Global.isPAD)// pad上正常返回
		{
			// On a pad this screen is shown inside the desktop activity, so the desktop removes
			// its view instead of this activity finishing.
			DeskTopPadActivity.desktopInstance.removeActivityView();
		}
		else {
			finish();
			overridePendingTransition(Utils.getResourcesIdentifier(this,
					"R.anim.exmobi_slide_right_in"),
					Utils.getResourcesIdentifier(this,
							"R.anim.exmobi_slide_right_out"));
		}
	}

	/**
	 * 此方法用于检查输入信息的合法性
	 * 
	 * @return 返回true表示合法，否则表示不合法
	 */
	private boolean checkRegister() {
		boolean result = false;
		// The working strings are overwritten here from the fields, so saveRegister, which runs
		// only after this returns true, writes what the user typed.
		registerNumber = phoneNumber.getText().toString();
		registerName = userName.getText().toString();
		registerEc = enterCode.getText().toString();
		int errorMsg = -1;// 错误信息提示
		// Set of characters passed to Utils.isContainSpecialCharacter for each of the three
		// values.
		String specialchars = "~!@#$%^&*(),.|\";:'{}[]";
		boolean isalert = false;

		/** 检验过程 **/
		if (registerNumber.length() > 20) {
			errorMsg = Utils.getResourcesIdentifier(this,
					"R.string.exmobi_res_msg_phonenumerror");
			isalert = true;
		} else if (registerEc.length() > 64) {
			errorMsg = Utils.getResourcesIdentifier(this,
					"R.string.exmobi_res_msg_incidtoolong");
			isalert = true;
		} else if (registerName.length() > 0) {
			String s = null;
			s = Utils.base64Encode(registerName);
			if (s != null && s.length() > 40) {
				errorMsg = Utils.getResourcesIdentifier(this,
						"R.string.exmobi_res_msg_nameerror");
				isalert = true;
			} else {
				if (Utils.isContainSpecialCharacter(registerNumber,
						specialchars)) {
					errorMsg = Utils.getResourcesIdentifier(this,
							"R.string.exmobi_res_msg_phonenumspecialchar");
					isalert = true;
				} else if (Utils.isContainSpecialCharacter(registerName,
						specialchars)) {
					errorMsg = Utils.getResourcesIdentifier(this,
							"R.string.exmobi_res_msg_namespecialchar");
					isalert = true;
				} else if (Utils.isContainSpecialCharacter(registerEc,
						specialchars)) {
					errorMsg = Utils.getResourcesIdentifier(this,
							"R.string.exmobi_res_msg_ecspecialchar");
					isalert = true;
				}
			}
		} else {
			if (Utils.isContainSpecialCharacter(registerNumber, specialchars)) {
				errorMsg = Utils.getResourcesIdentifier(this,
						"R.string.exmobi_res_msg_phonenumspecialchar");
				isalert = true;
			} else if (Utils.isContainSpecialCharacter(registerName,
					specialchars)) {
				errorMsg = Utils.getResourcesIdentifier(this,
						"R.string.exmobi_res_msg_namespecialchar");
				isalert = true;
			} else if (Utils.isContainSpecialCharacter(registerEc,
					specialchars)) {
				errorMsg = Utils.getResourcesIdentifier(this,
						"R.string.exmobi_res_msg_ecspecialchar");
				isalert = true;
			}
		}
		/** 提示框处理 **/
		if (isalert) {
			// Every branch that sets isalert also sets errorMsg, so the -1 default never reaches
			// the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(Utils.getResourcesIdentifier(this,
					"R.string.exmobi_res_msg_tip"));
			builder.setIcon(Utils.getResourcesIdentifier(this,
					"R.drawable.exmobi_alert_info"));
			builder.setMessage(errorMsg);
			// Back and outside touches can't close the dialog; the confirm button's empty listener
			// still closes it, because AlertDialog buttons dismiss the dialog by default.
			builder.setCancelable(false);
			builder.setPositiveButton(
					Utils.getResourcesIdentifier(this,
							"R.string.exmobi_res_tm_confirm"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else
			result = true;

		return result;
	}

	/**
	 * 此方法用于保存用户注册信息，同时发送注册请求
	 */
	private void saveRegister() {
		final OaSetInfo oaSet = Global.getOaSetInfo();
		// Nothing is written or sent when all three values equal the stored settings, so saving
		// unchanged input sends no registration request.
		if (!registerName.equals(oaSet.userName_)
				|| !registerNumber.equals(oaSet.userPhoneNum_)
				|| !registerEc.equals(oaSet.ec_)) {
			oaSet.userName_ = registerName;
			oaSet.userPhoneNum_ = registerNumber;
			oaSet.ec_ = registerEc;
			// Settings are persisted before the event is posted, and the runnable reads the values
			// back from oaSet rather than from this activity.
			Global.getGlobal().saveSetting();
			// The event is built and posted later through the openPageHander handler, so this
			// method returns before the request is sent.
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					UserRegisterEvent event = new UserRegisterEvent();
					event.userEc = oaSet.ec_;
					event.userName = oaSet.userName_;
					event.userPhone = oaSet.userPhoneNum_;

					event.isShowProcessBar = false;
					EventManager.getInstance().postEvent(1,
							event, GaeaMain.getContext());
				}
			});

		}
	}

	/**
	 * 获取已注册的信息
	 */
	private void loadRegister() {
		// Copies the stored values into the working strings; they are shown in the fields, and are
		// validated only when the user saves.
		registerName = Global.getOaSetInfo().userName_;
		registerNumber = Global.getOaSetInfo().userPhoneNum_;
		registerEc = Global.getOaSetInfo().ec_;
	}
}
