/*
 * The camera is opened in onResume and released in onPause, so the device is held only while this
 * screen is in front. The preview surface and the camera can become ready in either order.
 * surfaceCreated starts the preview if the camera is already open, and onResume replays
 * surfaceCreated if the surface came first, using surfaceReady_. The take button delivers the JPEG
 * to onPictureTaken, which decodes, crops, scales, writes and answers, and it always finishes the
 * activity.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The client's own camera screen for a page's CameraWindow. It shows the camera's preview and
 * takes the photo with the platform camera (front or back: extra "infront"), crops it to a
 * square when "iscrop" is set, scales it down to "pwidth" pixels wide (0 for its own width),
 * writes it as a JPEG of quality "compress" to "path", and adds it to the album when
 * "savealbum" is set. It answers RESULT_OK with the path, or RESULT_CANCELED.
 */
public class CustCameraActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PictureCallback {
	private Camera camera_;
	private SurfaceView preview_;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets onResume start the preview on a
	 * surface that already exists after a pause.
	 */
	private boolean surfaceReady_;
	private String path_;
	private int pwidth_;
	private int compress_;
	private boolean savealbum_;
	private boolean iscrop_;
	private boolean infront_;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// A missing extras bundle is replaced by an empty one, so the reads below fall back to
		// their defaults: no path, width 0, quality 100, and all flags false.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		path_ = extras.getString("path");
		pwidth_ = extras.getInt("pwidth", 0);
		compress_ = extras.getInt("compress", 100);
		savealbum_ = extras.getBoolean("savealbum");
		iscrop_ = extras.getBoolean("iscrop");
		infront_ = extras.getBoolean("infront");

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		preview_ = new SurfaceView(this);
		preview_.getHolder().addCallback(this);
		root.addView(preview_);
		Button take = new Button(this);
		take.setText(Utils.getResourcesIdentifier(this, "R.string.exmobi_camera_take"));
		take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled at once so a second tap can't call takePicture while a
				// capture is under way. It is never enabled again, because every capture ends the
				// activity.
				v.setEnabled(false);
				if (camera_ != null) {
					camera_.takePicture(null, null, CustCameraActivity.this);
				}
			}
		});
		root.addView(take, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or missing. The screen
			// then closes with the default result.
			camera_ = Camera.open(cameraId());
		} catch (RuntimeException e) {
			Log.e("CustCameraActivity", "no camera: " + e.getMessage());
			finish();
			return;
		}
		if (surfaceReady_) {
			surfaceCreated(preview_.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera_ != null) {
			// The preview is stopped before the camera is released. camera_ is cleared so the take
			// button and surfaceCreated see no camera while the screen is paused.
			camera_.stopPreview();
			camera_.release();
			camera_ = null;
		}
	}

	/**
	 * @return the first camera that faces the way asked for, else the first one
	 */
	private int cameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// For example, with infront_ true on a device whose camera 0 faces back and camera 1 faces
		// front, the loop returns 1. With no front camera it falls back to id 0.
		int facing = infront_ ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady_ = true;
		if (camera_ != null) {
			try {
				// Any exception here, such as an IOException from setPreviewDisplay, is only
				// logged, and the screen is left without a preview.
				camera_.setPreviewDisplay(holder);
				camera_.startPreview();
			} catch (Exception e) {
				Log.e("CustCameraActivity", "preview: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady_ = false;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Bitmap photo = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		// Null data, data that can't be decoded, or a missing path all end as RESULT_CANCELED.
		if (photo == null || path_ == null) {
			Log.e("CustCameraActivity", "no photo");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (iscrop_) {
			// Takes the centred square. For a 4000x3000 photo, side is 3000 and the crop starts at
			// x 500, y 0.
			int side = Math.min(photo.getWidth(), photo.getHeight());
			photo = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2,
					(photo.getHeight() - side) / 2, side, side);
		}
		// The photo is only ever shrunk, never enlarged, and the height keeps the aspect ratio.
		// For pwidth 600, a 4000x3000 photo becomes 600x450, and Math.max keeps the height at
		// least 1 pixel.
		if (pwidth_ > 0 && pwidth_ < photo.getWidth()) {
			photo = Bitmap.createScaledBitmap(photo, pwidth_,
					Math.max(1, photo.getHeight() * pwidth_ / photo.getWidth()), true);
		}
		File file = new File(path_);
		// Creates any missing folders on the target path before the file is opened.
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream even when compress fails, and any write error turns
		// the result into RESULT_CANCELED.
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, compress_, out);
		} catch (Exception e) {
			Log.e("CustCameraActivity", path_ + ": " + e.getMessage());
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		if (savealbum_) {
			try {
				// A failure to add the photo to the album is only logged. The file is already
				// written, so the result stays RESULT_OK.
				MediaStore.Images.Media.insertImage(getContentResolver(), path_, file.getName(), null);
			} catch (Exception e) {
				Log.e("CustCameraActivity", "album: " + e.getMessage());
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("path", path_));
		finish();
	}
}
