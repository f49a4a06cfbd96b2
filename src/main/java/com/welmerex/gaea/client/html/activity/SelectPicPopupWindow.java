/*
 * Bottom popup built from the exmobi_alert_dialog layout, with a confirm button whose click the
 * caller handles and a cancel button that dismisses it. The tip text depends on mode: the
 * handwriting clear message for HANDWRITINGMODE_HANDWRITING, and the graffiti clear message for
 * any other value. The popup fills the screen width, takes focus, animates from the bottom and
 * dims the area behind its content.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.html.view.InfoConstants;
import com.welmerex.gaea.client.util.Utils;

public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;

	private Button btn_take_photo, btn_cancel;

	public SelectPicPopupWindow(final Activity context,
			View.OnClickListener itemsOnClick, int mode) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(Utils.getResourcesIdentifier(context,
				"R.layout.exmobi_alert_dialog"), null);
		btn_take_photo = (Button) mMenuView.findViewById(Utils
				.getResourcesIdentifier(context, "R.id.exmobi_btn_take_photo"));
		btn_cancel = (Button) mMenuView.findViewById(Utils
				.getResourcesIdentifier(context, "R.id.exmobi_btn_cancel"));

		TextView tipTextView = (TextView) mMenuView.findViewById(Utils
				.getResourcesIdentifier(context, "R.id.exmobi_handwriting_tip"));
		if (mode == InfoConstants.HANDWRITINGMODE_HANDWRITING)
			tipTextView.setText(Utils.getResourcesIdentifier(context,
					"R.string.exmobi_res_handwriting_clear"));
		else
			tipTextView.setText(Utils.getResourcesIdentifier(context,
					"R.string.exmobi_res_handwriting_graffiti_clear"));
		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});

		// The take-photo button runs only the caller's listener; this class does not dismiss the
		// popup on that click.
		btn_take_photo.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(Utils.getResourcesIdentifier(context,
				"R.style.exmobi_AnimBottom"));
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// A touch whose y lies above the top of the exmobi_pop_layout panel, measured in
			// mMenuView coordinates, dismisses the popup on finger-up. For example, with the panel
			// top at 800, a release at y=500 closes it while one at y=900 does not. Returning true
			// consumes every touch on the menu view.
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(
						Utils.getResourcesIdentifier(context,
								"R.id.exmobi_pop_layout")).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

}
