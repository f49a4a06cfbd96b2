/*
 * Owns the scanner's single camera. init makes the one instance, openDriver opens the camera on a
 * surface and configures it, and startPreview and stopPreview track the previewing flag.
 * requestPreviewFrame hands one frame at a time to a handler. Calls go in the order open,
 * startPreview, frame requests, stopPreview, closeDriver; frame and torch requests do nothing
 * while the camera is closed.
 */
package decode;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scanner's camera, one for the process: open on the preview surface, preview, the torch,
 * and single preview frames for the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	private static CameraManager cameraManager;

	private final CameraConfigurationManager configManager;
	private Camera camera;
	/**
	 * True while the camera shows its preview.
	 */
	public boolean previewing;

	private CameraManager(Context context) {
		configManager = new CameraConfigurationManager(context);
	}

	/**
	 * Only the first call's context is kept; later calls change nothing.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera (once) and shows its preview on the surface.
	 *
	 * @throws IOException when the camera cannot show on the surface
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			// Camera.open gives null when the device has no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			configManager.setParameters(camera);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// A released camera cannot preview, so the flag resets with it.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending frame request, so no frame reaches the decoder after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void startLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void stopLight() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * Hands the next preview frame to the handler: message what, obj the frame (NV21), arg1 and
	 * arg2 its width and height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		// Frames are asked for only while previewing; otherwise no frame is delivered and the
		// decode loop goes no further.
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					// The size is read when the frame arrives and is handed on with it.
					Camera.Size size = c.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}
}
