/*
 * Drives the camera page through Robolectric and reads what reaches the page's callback. Opening
 * the page at once starts a capture screen for result. Each test either plays that screen or
 * answers the result itself, then reads the page's script variable got. got is split on spaces:
 * the success flag comes first, then the file path, and for video a thumbnail path. The
 * external-storage state set before opening decides whether the page starts anything at all. The
 * shadowed platform camera supplies the photo bytes synchronously.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * CameraWindow on a page (camera.xhtml): the photo of the client's camera screen, a video of the
 * camera app, and no SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraWindowTest.JpegCamera.class)
public class CameraWindowTest {

	/**
	 * The platform camera, whose photo is an 80 x 60 JPEG.
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Calls only the jpeg callback, in the same call, with a blank 80 x 60 bitmap
			// compressed at quality 90. The shutter and raw callbacks are never called, and the
			// camera argument is null.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	@Before
	public void mountTheSdCard() {
		// Every test starts with a mounted card. The no-SD-card test overrides this before it
		// opens the page, because the page checks the card when it opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void close() {
		Screens.closeAll();
	}

	@Test
	public void thePhotoOfTheClientsCameraReachesTheCallbackScaledToPwidth() throws Exception {
		GaeaAndroid page = SamplePage.open("camera.xhtml");
		// Opening the page alone starts the client's own camera screen under request code 1905.
		// The camera-app photo later uses the same code, so the code does not tell the two apart.
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CustCameraActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1905, started.requestCode);

		CustCameraActivity camera = Robolectric.buildActivity(CustCameraActivity.class, started.intent).setup().get();
		// The shutter is the second child of the content view's first child. A layout change that
		// reorders these views would make the click land elsewhere.
		ViewGroup screen = (ViewGroup) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
		// The click takes a picture through JpegCamera, and the screen finishes with its result.
		screen.getChildAt(1).performClick();
		assertTrue(camera.isFinishing());
		// Hands the camera screen's result back to the page as the platform would, which makes the
		// page run its callback.
		shadowOf(page).receiveResult(started.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());

		String[] got = ((String) SamplePage.eval("got")).split(" ");
		assertEquals("true", got[0]);
		assertTrue(got[1], got[1].matches(".*/ExMobi/apps/sample/photos/\\d+\\.jpg"));
		byte[] jpeg = Files.readAllBytes(new File(got[1]).toPath());
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Per the test's name, the photo is scaled to the page's pwidth: 80 x 60 arrives as 40 x
		// 30, keeping the 4:3 aspect.
		assertEquals(40, photo.getWidth());
		assertEquals(30, photo.getHeight());
	}

	@Test
	public void aVideoOfTheCameraAppIsCopiedToThePagesFolderWithAThumbnail() throws Exception {
		GaeaAndroid page = SamplePage.open("camera.xhtml");
		// Discards the camera screen started on open, so the next started-for-result is the one
		// video() starts.
		shadowOf(page).getNextStartedActivityForResult();
		SamplePage.eval("video()");
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, started.intent.getAction());
		assertEquals(1908, started.requestCode);

		// The recorded clip sits in the cache. The page is expected to copy it under the app's
		// photos folder, at the path built on the next line.
		File recorded = new File(page.getCacheDir(), "clip.mp4");
		Files.write(recorded.toPath(), new byte[] { 1, 2, 3 });
		String copy = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample/photos/clip.mp4").getPath();
		// The frame registered at time 1 for the copy's path lets the metadata retriever shadow
		// produce the thumbnail.
		ShadowMediaMetadataRetriever.addFrame(copy, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

		String[] got = ((String) SamplePage.eval("got")).split(" ");
		assertEquals("true", got[0]);
		assertEquals(copy, got[1]);
		// A length of 3 bytes, matching the three written, shows the copy holds the clip's
		// content.
		assertEquals(3, new File(copy).length());
		// got[2] is the thumbnail: a non-empty numbered jpg in the photos folder.
		assertTrue(got[2], got[2].matches(".*/photos/\\d+\\.jpg") && new File(got[2]).length() > 0);
	}

	@Test
	public void withoutAnSdCardTheCallbackRunsUnsuccessfulAndAToastTellsWhy() throws Exception {
		// Set before opening, so the page finds no card: nothing is started, and the callback gets
		// false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GaeaAndroid page = SamplePage.open("camera.xhtml");
		assertEquals(null, shadowOf(page).getNextStartedActivityForResult());
		assertTrue(((String) SamplePage.eval("got")).startsWith("false "));
		assertEquals("There is no SD card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withMemoryToSpareThePhotoGoesToTheCameraAppAndACancelledOneAnswersFalse() throws Exception {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512L << 20 is 512 MiB of available memory. With the custom camera turned off by the
		// script below, the photo goes to the camera app.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
		GaeaAndroid page = SamplePage.open("camera.xhtml");
		shadowOf(page).getNextStartedActivityForResult();
		SamplePage.eval("cam.usecustomcamera = false; cam.startCamera()");
		ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertEquals(1905, started.requestCode);
		// The camera app is told to write the photo to a numbered jpg in the page's photos folder.
		Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.getPath(), photo.getPath().matches(".*/ExMobi/apps/sample/photos/\\d+\\.jpg"));

		// A cancelled result with no data reaches the callback as false.
		shadowOf(page).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(((String) SamplePage.eval("got")).startsWith("false "));
	}
}
