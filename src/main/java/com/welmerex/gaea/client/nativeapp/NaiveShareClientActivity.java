/*
 * Shows a share screen for the client download. The global download URL is encoded as a 300x300 QR
 * code, and the share button opens an SMS composer prefilled with that URL. The activity registers
 * itself with GaeaMain on create. The back key and the taskbar back button both call
 * GaeaMain.removeActivity and play a slide-right transition.
 */
package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class NaiveShareClientActivity extends Activity {
	private ImageView taskbarBack = null;
	private ImageView codeImage = null;
	private TextView taskbartext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window setup runs before setContentView, and every resource is resolved by name at
		// runtime through Utils.getResourcesIdentifier.
		MobArkAgent.setHardwareAccelerated(this);
		GaeaMain.setContext(this);
		ActivityUtil.prohibitScreenShot(this);
		ActivityUtil.setNoTitle(this);
		setContentView(Utils.getResourcesIdentifier(this,
				"R.layout.exmobi_native_client_share"));
		initTaskBar();
		// Plays the slide-left enter animation; the exit paths use the matching slide-right pair.
		overridePendingTransition(
				Utils.getResourcesIdentifier(this,
						"R.anim.exmobi_slide_left_in"),
				Utils.getResourcesIdentifier(this,
						"R.anim.exmobi_slide_left_out"));
		// Pairs with GaeaMain.removeActivity in exitAbout and the taskbar back listener.
		GaeaMain.addActivity(this);
	}

	@Override
	public void onResume() {
		// GaeaMain's context is pointed back at this activity on every resume. The share click
		// starts the SMS activity through GaeaMain.context_, so this keeps that context current.
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean haveEvent = false;
		// Only the back key is consumed (returns true); every other key returns false and is left
		// unhandled here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			haveEvent = true;
			exitAbout();
			break;
		default:
			break;
		}
		return haveEvent;
	}

	private void initTaskBar() {
		taskbarBack = (ImageView) findViewById(Utils
				.getResourcesIdentifier(this,
						"R.id.exmobi_desktop_taskbar_goback"));
		ImageView home = (ImageView) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_desktop_taskbar_gohome"));
		// The home button is hidden, so the back button is the only taskbar action.
		home.setVisibility(View.INVISIBLE);

		taskbarBack.setImageResource(Utils.getResourcesIdentifier(this,
				"R.drawable.exmobi_desktop_setting_taskbar_back"));
		taskbarBack.setClickable(true);
		taskbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same exit steps as exitAbout, repeated for the on-screen back button.
				GaeaMain.removeActivity(NaiveShareClientActivity.this);
				overridePendingTransition(Utils.getResourcesIdentifier(
						NaiveShareClientActivity.this,
						"R.anim.exmobi_slide_right_in"), Utils.getResourcesIdentifier(
						NaiveShareClientActivity.this,
						"R.anim.exmobi_slide_right_out"));
			}
		});
		codeImage = (ImageView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_code"));
		taskbartext = (TextView) findViewById(Utils.getResourcesIdentifier(this,
				"R.id.exmobi_desktop_taskbar_text"));
		taskbartext
				.setText(ResMng.getResString("exmobi_nativeshare_share", this));
		Button shareBtn = (Button) findViewById(Utils.getResourcesIdentifier(
				this, "R.id.exmobi_native_share"));
		// If the URL is null or empty, or QR encoding throws WriterException, the image stays
		// blank and the share button gets no listener.
		try {
			final String url = Global.getGlobal().clientdownloadurl;
			if (null != url && url.length() > 0) {
				// Renders the URL as a QR code bitmap 300 by 300 pixels.
				Bitmap bitmap = Utils.encodeAsBitmap(url,
						BarcodeFormat.QR_CODE, 300, 300);
				codeImage.setImageBitmap(bitmap);
				shareBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An "smsto:" URI with no recipient opens the composer with the number
						// blank; the "sms_body" extra prefills the message with the download URL.
						Uri uri = Uri
								.parse("smsto:");
						Intent intentMms = new Intent(Intent.ACTION_SENDTO, uri);
						intentMms.putExtra("sms_body", url);
						// Started through GaeaMain.context_ rather than this; onResume keeps that
						// field pointing at this activity while it is in front.
						GaeaMain.context_.startActivity(intentMms);
					}
				});

			}
		} catch (WriterException e) {

		}

	}

	/**
	 * Handles the back key with the same removal and slide-right transition as the taskbar back
	 * button.
	 */
	private void exitAbout() {
		GaeaMain.removeActivity(NaiveShareClientActivity.this);
		overridePendingTransition(
				Utils.getResourcesIdentifier(this,
						"R.anim.exmobi_slide_right_in"),
				Utils.getResourcesIdentifier(this,
						"R.anim.exmobi_slide_right_out"));
	}

}
