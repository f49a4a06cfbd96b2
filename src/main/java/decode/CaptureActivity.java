/*
 * Scans barcodes from the live camera preview or from a gallery picture and hands the decoded text
 * back to the caller. onCreate reads the launch extras and wires the buttons; onResume calls
 * initDecode, which opens the camera once the preview surface exists and creates the static
 * CaptureActivityHandler. A camera hit enters handleDecode, a picture hit arrives through mHandler
 * after a background decode, and both reach sendContentsToActivity, which finishes, collects or
 * forwards the result depending on type. Modes 1 and 2 then run a one-second countdown through
 * startTimer and mhandler that resumes decoding. The static fields handler, decodePhoto,
 * decodeFormats and characterSet are shared between these paths and reset in the lifecycle
 * callbacks.
 */
package decode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.js.JSDecodeUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * This activity opens the camera and does the actual scanning of a barcode.
 */
public class CaptureActivity extends Activity implements
		SurfaceHolder.Callback {

	/**
	 * Vibration length in milliseconds, used only for camera decodes, because the picture path
	 * skips playBeepSoundAndVibrate.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; initDecode uses it to choose between
	 * opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Static and shared with scanningImage: initDecode nulls it, and scanningImage then fills it
	 * with the 1D, QR and Data Matrix sets whenever it is null or empty.
	 */
	public static Vector<BarcodeFormat> decodeFormats;
	/**
	 * Cleared by initDecode; scanningImage adds it as the CHARACTER_SET hint only when it is
	 * non-null.
	 */
	public static String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Flipped before each light click is handled, so its new value decides between startLight and
	 * stopLight.
	 */
	private  boolean isLightOn = false;
	/**
	 * "0" picks the two-dimensional layout and any other value the one-dimensional one; an empty
	 * extra is turned back into "0".
	 */
	String mode = "0";

	/**
	 * getInt returns 0 when the key is missing, so -1 shows up in the result builders only when
	 * the intent carries no extras at all.
	 */
	private int ScannerctrlId = 0;
	/**
	 * Read with a default of 0; besides steering sendContentsToActivity, cancelDecode forces
	 * decodeSucess to false for type 2.
	 */
	public int type = 0;
	/**
	 * A value of 1 shows the gallery button and sets CameraConfigurationManager.isPhoto.
	 */
	private int photo;
	/**
	 * A non-empty value becomes the MediaPlayer data source in place of the bundled beep asset.
	 */
	private String sound;

	/**
	 * Holds one "text + DECODESPLIT + format" entry per type 1 decode; the confirm button copies
	 * it into the "styledlist" extra and onDestroy clears it.
	 */
	ArrayList<String> styledList = new ArrayList<String>();

	private ImageView decodeSleepView;
	private FrameLayout frameLayout;
	private FrameLayout photoDecodeFailLayout;
	private LinearLayout decode_ok_layout;
	private ImageView qrcode_ok;

	private FrameLayout lightLayout;

	/**
	 * Separator placed between the decoded text and the barcode format name in each styledList
	 * entry.
	 */
	public final static String DECODESPLIT = "#gaea#";


	/**
	 * Exists only while the camera is open: initCamera creates it when null, and onPause and
	 * onDestroy quit and null it, so every user checks for null first.
	 */
	public static CaptureActivityHandler handler;
	/**
	 * True from the moment the gallery is opened until a cancelled pick, a touch or the countdown
	 * end clears it; while true, onResume skips initDecode so the camera stays closed behind the
	 * picked image.
	 */
	public static boolean decodePhoto = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		// Phones are locked to portrait and every other device type to landscape.
		if (Global.getGlobal().getDeviceType().equals("phone")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// Must run before any CameraManager.get() call in the listeners and lifecycle methods
		// below.
		CameraManager.init(getApplication());
		ActivityUtil.prohibitScreenShot(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The default covers only a missing key; an explicit empty string is handled by the
			// next check.
			mode = extras.getString("Mode", "0");
			if (mode.equals("")) {
				mode = "0";
			}
			ScannerctrlId = extras.getInt("ScannerctrlId");
			type = extras.getInt("type", 0);
			photo = extras.getInt("photo", 0);
			sound = extras.getString("sound");
		}

		if (mode.equals("0")) {
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_decode"));

		} else {
			setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_decode_onedimen"));
		}
		viewfinderView = (ViewfinderView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_viewfinder_view"));
		viewfinderView.setMode(mode);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		ImageView backImg = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_qrcode_close"));
		decodeSleepView = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_decode_waiting"));
		frameLayout = (FrameLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_decode_layout"));
		photoDecodeFailLayout = (FrameLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_decode_photo_faillayout"));

		decode_ok_layout = (LinearLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_decode_ok_layout"));
		qrcode_ok = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_qrcode_ok"));
		photoView = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_qrcode_photo"));

		// continuous scanning shows the confirm button
		if (type == 1) {
			decode_ok_layout.setVisibility(View.VISIBLE);
		}

		// Confirm button for continuous scanning: returns every collected result at once together
		// with decodeSucess and the last format name, then finishes.
		qrcode_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTimer();
				Intent resultIntent = new Intent();
				// -1 only when there are no extras; extras without the key give 0.
				int ScannerctrlId = -1;
				Bundle bundle = CaptureActivity.this.getIntent().getExtras();
				if (bundle != null) {
					ScannerctrlId = bundle.getInt("ScannerctrlId");
				}
				resultIntent.putExtra("ScannerctrlId", ScannerctrlId);
				resultIntent.putExtra("type", type);
				// An empty list still yields an empty array, so the "styledlist" extra is always
				// present in the result.
				if (styledList.size() > 0) {
					String[] resList = new String[styledList.size()];
					for (int i = 0; i < styledList.size(); i++) {
						resList[i] = styledList.get(i);
					}
					resultIntent.putExtra("styledlist", resList);
				} else {
					resultIntent.putExtra("styledlist", new String[0]);
				}
				resultIntent.putExtra("decodeSucess", decodeSucess);
				resultIntent.putExtra("typeText", mTypeText);
				resultIntent.putExtra("onclickok", true);
				viewfinderView.setVisibility(View.GONE);
				Bundle resBundle = new Bundle();
				resultIntent.putExtras(resBundle);
				CaptureActivity.this.setResult(Activity.RESULT_OK,
						resultIntent);
				CaptureActivity.this.finish();
			}
		});

		// Closing sets a RESULT_OK result through cancelDecode before finishing, so the caller
		// still receives ScannerctrlId, type and decodeSucess.
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDecode();
				finish();
			}
		});

		ImageView lightImg = (ImageView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_qrcode_light"));
		final TextView lightonText = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_qrcode_light_text"));
		lightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLightOn = !isLightOn;
				if (isLightOn) {
					v.setBackgroundResource(Utils.getResourcesIdentifier(CaptureActivity.this,"R.drawable.exmobi_qrcode_light_click"));
					lightonText.setText(Utils.getResourcesIdentifier(CaptureActivity.this, "R.string.exmobi_qrcode_light_stop_text"));
					CameraManager.get().startLight();
				} else {
					v.setBackgroundResource(Utils.getResourcesIdentifier(CaptureActivity.this, "R.drawable.exmobi_qrcode_light"));
					lightonText.setText(Utils.getResourcesIdentifier(CaptureActivity.this, "R.string.exmobi_qrcode_light_on_text"));
					CameraManager.get().stopLight();

				}
			}
		});
		// A touch hides the waiting and failure overlays; during a countdown it resumes decoding
		// at once and stops the timer.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewfinderView.setVisibility(View.VISIBLE);
				decodeSleepView.setVisibility(View.GONE);
				photoDecodeFailLayout.setVisibility(View.GONE);
				if (timerStart) {
					if (handler != null) {
						handler.restartPreviewAndDecode();
					}
					stopTimer();
				}
				// After a gallery decode or a viewfinder change the camera is reinitialised, and
				// the handler state and previewing flag are reset before preview and decoding
				// restart.
				if (decodePhoto || viewfinderView.isChange) {
					decodePhoto = false;
					initDecode();

					// 添加点选焦点再次预览
					if (handler != null) {
						handler.state = CaptureActivityHandler.State.SUCCESS;
						CameraManager.get().previewing = false;
						CameraManager.get().startPreview();
						handler.restartPreviewAndDecode();
					}
				}

				if (viewfinderView.isChange) {
					viewfinderView.invalidate();
				}
				// Returning false leaves the touch unconsumed for other listeners.
				return false;
			}
		});

		lightLayout = (FrameLayout) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_decode_light_layout"));
		if (photo == 1) {
			CameraConfigurationManager.isPhoto = true;
			photoView.setVisibility(View.VISIBLE);
			photoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoDecodeFailLayout.setVisibility(View.GONE);
					// Set before launching the picker so that onResume, which runs after the pick
					// returns, does not reopen the camera.
					decodePhoto = true;
					Intent i = new Intent();
					i.setAction(Intent.ACTION_PICK);
					i.setType("image/*");
					// 21001 is the request code that onActivityResult matches.
					CaptureActivity.this.startActivityForResult(i, 21001);
				}
			});
		}
	}

	@Override
	public boolean onKeyUp(int iKeyCode, KeyEvent event) {
		// Only the back key is consumed; it returns the cancel result and finishes, and every
		// other key returns false.
		boolean bReturn = false;
		switch (iKeyCode) {
		case KeyEvent.KEYCODE_BACK: {
			cancelDecode();
			startTimer();
			finish();
			bReturn = true;
		}
			break;
		}
		return bReturn;
	}

	private ProgressDialog mProgress;
	private String photo_path;
	private Bitmap scanBitmap;
	/**
	 * Created on the main thread, so its messages are handled on the UI thread; it receives the
	 * decode outcome from the startDecode thread and the delayed start from onActivityResult.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			switch (m.what) {
			// Unlike handleDecode, the picture path gives no beep or vibration.
			case PARSE_BARCODE_SUC:
				mProgress.dismiss();
				inactivityTimer.onActivity();
				viewfinderView.drawResultBitmap(scanBitmap);
				handleDecodeInternally((Result) m.obj, scanBitmap);
				break;
			case PARSE_BARCODE_FAIL:
				// The failure overlay stays until a touch on the preview area hides it.
				photoDecodeFailLayout.setVisibility(View.VISIBLE);
				mProgress.dismiss();
				inactivityTimer.onActivity();
				viewfinderView.drawResultBitmap(scanBitmap);
				break;
			case PARSE_BARCODE_START:
				startDecode();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick clears decodePhoto here, before onResume runs, so onResume reopens the
		// camera.
		if (resultCode != Activity.RESULT_OK && requestCode == 21001) {
			decodePhoto = false;
		}
		if (resultCode == Activity.RESULT_OK && requestCode == 21001) {
			// A null intent returns early, leaving decodePhoto set and the camera untouched.
			if (data == null) {
				return;
			} else
				CameraManager.get().stopPreview();

			// Resolves the picked content URI to a file path through the DATA column; when the
			// cursor or column is missing, photo_path keeps its previous value.
			Cursor cursor = getContentResolver().query(data.getData(), null,
					null, null, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {

					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0) {
						photo_path = cursor.getString(column_index);
					}
				}
				cursor.close();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image size into options without loading pixels.
			options.inJustDecodeBounds = true;
			scanBitmap = BitmapFactory.decodeFile(photo_path, options);
			options.inJustDecodeBounds = false;

			// downsample large pictures to roughly 800px height
			int sampleSize = (int) (options.outHeight / (float) 800);
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			options.inSampleSize = sampleSize;
			scanBitmap = BitmapFactory.decodeFile(photo_path, options);

			viewfinderView.drawResultBitmap(scanBitmap);

			// Not cancelable by the user; only the success or failure message in mHandler
			// dismisses it.
			mProgress = new ProgressDialog(CaptureActivity.this);
			mProgress.setMessage("正在扫描...");
			mProgress.setCancelable(false);
			mProgress.show();

			if (mHandler != null) {
				// PARSE_BARCODE_START is posted 500 ms later, and mHandler then calls startDecode.
				mHandler.sendEmptyMessageDelayed(PARSE_BARCODE_START, 500);
			}
		}
	}

	/**
	 * Runs scanningImage off the main thread and reports back only through mHandler, so no view is
	 * touched from the worker thread.
	 */
	public void startDecode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Result result = scanningImage(photo_path);
					if (result != null) {
						Message m = mHandler.obtainMessage();
						m.what = PARSE_BARCODE_SUC;
						m.obj = result;
						mHandler.sendMessage(m);
					} else {
						Message m = mHandler.obtainMessage();
						m.what = PARSE_BARCODE_FAIL;
						// An exception thrown while scanning sends the same fail message, so the
						// progress dialog is dismissed.
						m.obj = "Scan failed!";
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(PARSE_BARCODE_FAIL);
				}
			}
		}).start();
	}

	public Result scanningImage(String path) {
		// A null or empty path returns null, which startDecode reports as a failure.
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);

		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();

			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Lets the reader report candidate points to the viewfinder while it decodes.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ViewfinderResultPointCallback(getViewfinderView()));

		// The path argument is only checked above; the pixels come from scanBitmap, which
		// onActivityResult decoded from the same path.
		RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
		BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
		MultiFormatReader multiFormatReader = new MultiFormatReader();

		multiFormatReader.setHints(hints);

		Result result;
		// Any decoding exception, including no barcode found, becomes a null result, and reset
		// runs in every case.
		try {
			result = multiFormatReader.decodeWithState(bitmap1);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		} finally {
			multiFormatReader.reset();
		}
		return result;
	}

	/**
	 * Called from onResume, after a touch that ends a gallery decode, and when the countdown
	 * reaches zero.
	 */
	private void initDecode() {
		SurfaceView surfaceView = (SurfaceView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_preview_view"));

		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface already exists, surfaceCreated will not fire again, so the camera has
		// to be opened here.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		// The beep is enabled only in normal ringer mode; silent and vibrate modes turn it off.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		// The flashlight controls appear only when the device reports a camera flash.
		if (lightLayout != null) {
			boolean isHasLight = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);
			if (!isHasLight) {
				lightLayout.setVisibility(View.GONE);
			} else {
				lightLayout.setVisibility(View.VISIBLE);
			}
		}
		vibrate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skipped while a picture decode is pending so the camera does not start behind the
		// result.
		if (!decodePhoto) {
			initDecode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is quit before closeDriver and nulled so that the next initCamera builds a
		// new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Static flags outlive the instance, so decodePhoto is cleared here for the next launch.
		decodePhoto = false;
		inactivityTimer.shutdown();
		startTimer();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		// 防止内存泄露
		if (scanBitmap != null && !scanBitmap.isRecycled()) {
			scanBitmap.recycle();
			scanBitmap = null;
		}
		handler = null;
		viewfinderView = null;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		qrcode_ok = null;
		lightLayout = null;
		styledList.clear();
		super.onDestroy();
	}

	/**
	 * If openDriver throws, the method returns without a handler, so no live decoding happens
	 * until the next successful open.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next initDecode waits for surfaceCreated instead of opening a surface
		// that no longer exists.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	/**
	 * Message codes for mHandler only; mhandler reads the countdown values 0 to 3 instead.
	 */
	private static final int PARSE_BARCODE_SUC = 300;
	private static final int PARSE_BARCODE_FAIL = 303;
	private static final int PARSE_BARCODE_START = 304;

	/**
	 * A valid barcode has been found, so give an indication of success and
	 * pass on the results.
	 */
	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepSoundAndVibrate();
		handleDecodeInternally(obj, barcode);
	}

	/**
	 * Metadata kinds that handleDecodeInternally collects into text.
	 */
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES = new HashSet<ResultMetadataType>(
			5);

	static {
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
		DISPLAYABLE_METADATA_TYPES
		.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
		DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	}

	private void handleDecodeInternally(Result rawResult, Bitmap barcode) {
		// Joins the displayable metadata values with line feeds and drops the final one.
		Map<ResultMetadataType, Object> metadata = rawResult.getResultMetadata();

		if (metadata != null) {
			StringBuilder metadataText = new StringBuilder(20);
			for (Map.Entry<ResultMetadataType, Object> entry : metadata
					.entrySet()) {
				if (DISPLAYABLE_METADATA_TYPES.contains(entry.getKey())) {
					metadataText.append(entry.getValue()).append('\n');
				}
			}
			if (metadataText.length() > 0) {
				metadataText.setLength(metadataText.length() - 1);
			}
		}

		Bitmap sbarcode = barcode;
		// The format enum name, such as QR_CODE for a QR symbol, becomes the format text passed
		// on.
		String fromText = rawResult.getBarcodeFormat().toString();

		SpannableStringBuilder sstyled = new SpannableStringBuilder();
		sstyled.append(rawResult.getText());
		sendContentsToActivity(sbarcode, fromText, "", sstyled);
	}

	/**
	 * Sets a RESULT_OK result without finishing; decodeSucess reports whether any decode happened,
	 * and for type 2 it is always false.
	 */
	private void cancelDecode() {
		Intent resultIntent = new Intent();
		int ScannerctrlId = -1;
		Bundle bundle = CaptureActivity.this.getIntent().getExtras();
		if (bundle != null) {
			ScannerctrlId = bundle.getInt("ScannerctrlId");
		}
		resultIntent.putExtra("ScannerctrlId", ScannerctrlId);
		resultIntent.putExtra("type", type);
		if (type == 2) {
			decodeSucess = false;
		}
		resultIntent.putExtra("decodeSucess", decodeSucess);
		this.setResult(Activity.RESULT_OK, resultIntent);
	}

	/**
	 * Set to true by sendContentsToActivity and never cleared in this file except through
	 * cancelDecode for type 2.
	 */
	private boolean decodeSucess = false;
	/**
	 * Format name of the most recent decode, sent as "typeText" by the confirm button and the JS
	 * callback.
	 */
	private String mTypeText = "";
	private TextView photoView;

	private void sendContentsToActivity(Bitmap barDecode, String formatText,
			String typeText, SpannableStringBuilder styled) {
		// type: 0 returns the result to the caller, 1 collects results for
		// continuous scanning, 2 reports each result through the JS callback
		Intent resultIntent = new Intent();
		// -1 only without extras, and that value suppresses recording and showing the result.
		int ScannerctrlId = -1;
		Bundle bundle = CaptureActivity.this.getIntent().getExtras();
		mTypeText = formatText;
		if (bundle != null) {
			ScannerctrlId = bundle.getInt("ScannerctrlId");
		}
		decodeSucess = true;
		// Type 1 keeps the activity open: it stores the result, shows the waiting image and starts
		// the countdown that resumes scanning.
		if (type == 1) {
			decodeSleepView.setVisibility(View.VISIBLE);
			if (ScannerctrlId != -1) {
				viewfinderView.setstyled(styled.toString());
				String result = styled.toString() + DECODESPLIT + formatText; 
				styledList.add(result);
			}
			Log.v("CapTureActivity_____________________________________formatText = ", formatText);
			Log.v("CapTureActivity_______________________________________typeText = ", typeText);
			Log.v("CapTureActivity_________________________________________styled = ", styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ", ScannerctrlId + "");

			startTimer();
		} else if (type == 2) {
			decodeSleepView.setVisibility(View.VISIBLE);

			if (ScannerctrlId != -1) {
				viewfinderView.setstyled(styled.toString());
			}
			Log.v("CapTureActivity_____________________________________formatText = ", formatText);
			Log.v("CapTureActivity_______________________________________typeText = ", typeText);
			Log.v("CapTureActivity_________________________________________styled = ", styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ", ScannerctrlId + "");

			// Each result is passed to the JS decode holder along with a "yyyy-MM-dd HH:mm:ss"
			// timestamp, the format name and the id; when no holder is set, the result is dropped.
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (JSDecodeUtil.jsDecodeHolder != null) {
				JSDecodeUtil.jsDecodeHolder.afterReturn(true,
						styled.toString(), sf.format(calendar.getTime()),mTypeText, ScannerctrlId);
			}
			startTimer();
		} else {
			// Any other type ends the scan: the text and format extras are added only for a real
			// id, while type and decodeSucess are always set before finishing.
			viewfinderView.setVisibility(View.GONE);
			if (ScannerctrlId != -1) {
				resultIntent.putExtra("ScannerctrlId", ScannerctrlId);
				resultIntent.putExtra("formatText", formatText);
				resultIntent.putExtra("typeText", mTypeText);
				resultIntent.putExtra("styled", styled);
				viewfinderView.setstyled(styled.toString());
			}
			Log.v("CapTureActivity_____________________________________formatText = ", formatText);
			Log.v("CapTureActivity_______________________________________typeText = ", typeText);
			Log.v("CapTureActivity_________________________________________styled = ", styled.toString());
			Log.v("CapTureActivity__________________________________ScannerctrlId = ", ScannerctrlId + "");

			resultIntent.putExtra("type", type);
			resultIntent.putExtra("decodeSucess", decodeSucess);
			CaptureActivity.this.setResult(Activity.RESULT_OK, resultIntent);
			CaptureActivity.this.finish();
		}
	}

	/**
	 * Pauses the player after each beep so the same prepared player can be started again by
	 * playBeepSoundAndVibrate.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.pause();
		}
	};

	private void initBeepSound() {
		// The player is built at most once; an IOException while loading the sound nulls it, after
		// which beeps are skipped.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			try {
				AssetFileDescriptor file;
				if (sound != null && sound.length() > 0) {
					mediaPlayer.setDataSource(sound);
				} else {
					file = getAssets().openFd("exmobi_beep.ogg");
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
				}
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Left and right channel volume applied to the beep.
	 */
	private static final float BEEP_VOLUME = 0.1f;
	Timer patternTimer;
	TimerTask patternTask;
	boolean timerStart = false;
	/**
	 * The countdown ticks every 1000 ms starting from count 3.
	 */
	int timeout = 1000;
	int count = 3;

	/**
	 * Replaces any running countdown and schedules an immediate tick plus one per second; count is
	 * not reset here, so a restart mid-countdown continues from the current value.
	 */
	private void startTimer() {
		try {
			if (patternTimer != null) {
				patternTimer.purge();
				patternTimer.cancel();
			}
			if (patternTask != null) {
				patternTask.cancel();
			}
			timerStart = true;
			patternTimer = new Timer();
			patternTask = new TimerTask() {
				@Override
				public void run() {
					// counts down 3, 2, 1 and resumes scanning at 0
					mhandler.sendEmptyMessage(count);
				}
			};
			// Trace: ticks at 0, 1 and 2 s send 3, 2 and 1 and each lowers count, and the tick at
			// 3 s sends 0, which resumes decoding and calls stopTimer.
			patternTimer.schedule(patternTask, 0, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts count back to 3 and drops the timer so the next startTimer begins a full countdown.
	 */
	private void stopTimer() {
		try {
			if (patternTimer != null) {
				patternTimer.purge();
				patternTimer.cancel();
			}
			if (patternTask != null) {
				patternTask.cancel();
			}
			count = 3;
			timerStart = false;
			patternTimer = null;
			patternTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread, so the timer thread's countdown values can safely change the views.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case 0:
				if (viewfinderView != null) {
					viewfinderView.setVisibility(View.VISIBLE);
				}
				if (decodeSleepView != null) {
					decodeSleepView.setVisibility(View.GONE);
				}
				// When a picture result was shown, the camera is reinitialised and its preview
				// restarted before decoding resumes.
				if (decodePhoto) {
					decodePhoto = false;
					initDecode();
					if (handler != null) {
						handler.state = CaptureActivityHandler.State.SUCCESS;
						CameraManager.get().previewing = false;
						CameraManager.get().startPreview();
					}
				}
				if (handler != null) {
					handler.restartPreviewAndDecode();
				}
				stopTimer();
				break;
			case 1:
				// Each digit case shows the matching countdown image and lowers count for the next
				// tick.
				decodeSleepView.setBackgroundResource(Utils
						.getResourcesIdentifier(CaptureActivity.this,
								"R.drawable.exmobi_decode_1"));
				count--;
				break;
			case 2:
				decodeSleepView.setBackgroundResource(Utils
						.getResourcesIdentifier(CaptureActivity.this,
								"R.drawable.exmobi_decode_2"));
				count--;
				break;
			case 3:
				decodeSleepView.setBackgroundResource(Utils
						.getResourcesIdentifier(CaptureActivity.this,
								"R.drawable.exmobi_decode_3"));
				count--;
				break;
			}

		}
	};

	private void playBeepSoundAndVibrate() {
		// The beep needs both the ringer check and a prepared player; initDecode always sets
		// vibrate to true.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
		android.util.Log.i("播放语音", "播放语音");
	}
}
