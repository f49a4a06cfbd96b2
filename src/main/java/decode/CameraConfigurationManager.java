/*
 * Applies display orientation and focus settings to the opened camera; CameraManager calls
 * setParameters once, right after opening it.
 */
package decode;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;

/**
 * The scanner camera's settings: the preview turned upright on a portrait screen, and continuous
 * focus where the camera has it.
 */
@SuppressWarnings("deprecation")
final class CameraConfigurationManager {
	/**
	 * True when the scanner also decodes pictures from the gallery (its album button shows).
	 */
	public static boolean isPhoto;

	private final Context context;

	CameraConfigurationManager(Context context) {
		this.context = context;
	}

	void setParameters(Camera camera) {
		if (isPortrait(context)) {
			// Only the on-screen preview turns; frames from the camera keep the sensor's
			// orientation, which is why the decoder turns them itself in portrait.
			camera.setDisplayOrientation(90);
		}
		Camera.Parameters parameters = camera.getParameters();
		// The parameters are written back only when continuous focus is offered; otherwise the
		// camera keeps its own settings.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
	}

	static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
}
