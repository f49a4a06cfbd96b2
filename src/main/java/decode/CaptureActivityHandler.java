/*
 * Runs the scanner's decode loop between the camera, a decode thread and the capture activity.
 * restartPreviewAndDecode asks the camera for one frame, which goes to decodeHandler on the decode
 * thread. decode posts success or failure back to this handler. This handler hands a found code to
 * the activity, or asks for the next frame while the state is still PREVIEW. The state guards the
 * loop: SUCCESS pauses it until restartPreviewAndDecode, and DONE, set by quitSynchronously, drops
 * late results.
 */
package decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The live decode of the scanner: preview frames, one at a time, go to a decode thread; a code
 * found goes to the activity, else the next frame is asked for. Without formats, every format
 * that the reader knows is tried.
 */
public final class CaptureActivityHandler extends Handler {

	/**
	 * PREVIEW means frames are being decoded; SUCCESS means a code was handed over and decoding is
	 * paused; DONE means the loop has shut down.
	 */
	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private final boolean portrait;
	public State state;

	CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		portrait = CameraConfigurationManager.isPortrait(activity);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		// Points that the reader finds are passed to the viewfinder view while it works.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		// Starting in SUCCESS lets restartPreviewAndDecode below begin the first round.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		// A success that arrives after quitSynchronously is ignored; setting SUCCESS stops frame
		// requests until the next restart.
		if (message.what == DECODE_SUCCEEDED && state != State.DONE) {
			state = State.SUCCESS;
			Object[] found = (Object[]) message.obj;
			activity.handleDecode((Result) found[0], (Bitmap) found[1]);
		} else if (message.what == DECODE_FAILED && state == State.PREVIEW) {
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * After a code (state SUCCESS): clears the viewfinder and decodes the next frames.
	 */
	void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			activity.drawViewfinder();
		}
	}

	/**
	 * Stops the preview and the decode thread; no code is handed on after it.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most half a second for the decode thread to end.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Drops results that were already posted before the quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Decodes a frame (NV21) on the decode thread; on a portrait screen the frame is first turned
	 * upright, as the user sees it.
	 */
	private void decode(byte[] data, int width, int height) {
		if (portrait) {
			// Only the luminance plane, the first width*height bytes, is copied; the reader uses
			// no colour.
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Turns the image a quarter turn clockwise: with width 4 and height 2, pixel x
					// 0, y 0 lands at index 1 (row 0, column 1 of the new 2-wide image), and pixel
					// x 0, y 1 lands at index 0.
					turned[x * height + height - y - 1] = data[y * width + x];
				}
			}
			data = turned;
			int w = width;
			width = height;
			height = w;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Bitmap bitmap = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[] { result, bitmap }).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(DECODE_FAILED).sendToTarget();
		} finally {
			// Clears the state that decodeWithState keeps, so each frame starts fresh.
			reader.reset();
		}
	}
}
