/*
 * These tests open scanner.xhtml through MediaTestPages and call its script's scan(type, flag),
 * which starts CaptureActivity. The scan helper builds that activity from the page activity's next
 * started intent and fires the surface callbacks by hand. showToCamera feeds a synthetic NV21
 * preview frame into the shadow camera, and pick hands a content URI from a test content provider
 * to the album flow. Results reach the page by passing the scanner's result intent to the page
 * activity's receiveResult, and the script array scanned is read back with join.
 * CaptureActivity.handler and CameraManager.get() are static, so their state is read across steps,
 * and the activity controller is torn down after each test.
 */
package decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.MediaTestPages;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scanner, started from a page's script (DecodeUtil): a code in the camera's preview or in a
 * picked picture, and its result back in the page's script.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

	/**
	 * Kept for teardown and for driving pause and resume around the album result.
	 */
	private ActivityController<CaptureActivity> scanner_;

	@After
	public void closeAll() {
		scanner_.pause().stop().destroy();
		MediaTestPages.closeAll();
	}

	private CaptureActivity scan(HtmlPage page, String call) {
		// Gives every media source a 150 ms duration and no preparation delay. Without a provider,
		// Robolectric's shadow player rejects data sources it has no info for, and the beep could
		// not play.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource beep) {
				return new ShadowMediaPlayer.MediaInfo(150, 0);
			}
		});
		page.js_.callJSFunction(call);
		// setup() takes the scanner through create, start and resume, so its views exist before
		// find is used.
		scanner_ = Robolectric.buildActivity(CaptureActivity.class,
				shadowOf(MediaTestPages.pageActivity()).getNextStartedActivity()).setup();
		CaptureActivity scanner = scanner_.get();
		SurfaceView surface = MediaTestPages.find(scanner, "exmobi_preview_view");
		// The fake holder never creates a surface on its own, so the activity's registered
		// callbacks get surfaceCreated by hand to let the camera and preview start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return scanner;
	}

	/** Shows the code to the camera: a preview frame (NV21) with the code in its brightness. */
	private static void showToCamera(String text) throws Exception {
		// Waits up to 50 × 100 ms for the handler to reach PREVIEW, so the frame is not sent
		// before a preview callback is set.
		for (int i = 0; i < 50 && CaptureActivity.handler.state != CaptureActivityHandler.State.PREVIEW; i++) {
			MediaTestPages.settle(100);
		}
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is encoded at the preview size, so each matrix cell maps to exactly one luma
		// byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 is width × height luma bytes followed by half as many chroma bytes. At 640 × 480
		// that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is neutral chroma; the luma plane is overwritten below.
		java.util.Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// Waits until the handler leaves PREVIEW, meaning the frame went into decoding.
		for (int i = 0; i < 50 && CaptureActivity.handler.state == CaptureActivityHandler.State.PREVIEW; i++) {
			MediaTestPages.settle(100);
		}
	}

	/** One code (type 0) from the live preview, with the torch on: beep, vibration, and the text back in the page. */
	@Test
	public void aCodeInThePreviewReturnsToThePage() throws Exception {
		// With the flash feature declared, the light button can switch the camera to torch mode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		// One-element array so the anonymous listener can hand out the beep player's shadow.
		final ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				beep[0] = shadow;
			}
		});
		HtmlPage page = MediaTestPages.open("scanner.xhtml", null);
		CaptureActivity scanner = scan(page, "scan(0, false)");
		MediaTestPages.find(scanner, "exmobi_qrcode_light").performClick();
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals("Turn the light off", ((TextView) MediaTestPages.find(scanner, "exmobi_qrcode_light_text")).getText().toString());

		showToCamera("hello scanner");
		// Type 0 ends the scanner after one code.
		assertTrue(scanner.isFinishing());
		assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
		assertTrue(shadowOf((Vibrator) scanner.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds() > 0);
		Intent result = shadowOf(scanner).getResultIntent();
		assertEquals("hello scanner", result.getCharSequenceExtra("styled").toString());
		// Delivers the scanner's result to the page activity the way the framework would on
		// return.
		shadowOf(MediaTestPages.pageActivity()).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), result);
		assertEquals("true hello scanner QR_CODE", page.js_.callJSFunction("scanned.join('|')"));
	}

	/** Continuous scanning (type 2): each code reaches the page at once; closing reports the end. */
	@Test
	public void continuousCodesReachThePageOneByOne() throws Exception {
		HtmlPage page = MediaTestPages.open("scanner.xhtml", null);
		CaptureActivity scanner = scan(page, "scan(2, false)");
		showToCamera("first");
		// Type 2 keeps the scanner open and passes each code to the page at once.
		assertTrue(!scanner.isFinishing());
		assertEquals("true first QR_CODE", page.js_.callJSFunction("scanned.join('|')"));
		showToCamera("second");
		MediaTestPages.find(scanner, "exmobi_qrcode_close").performClick();
		shadowOf(MediaTestPages.pageActivity()).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		// Closing appends one more entry with false and the last code.
		assertEquals("true first QR_CODE|true second QR_CODE|false second QR_CODE", page.js_.callJSFunction("scanned.join('|')"));
	}

	/** A picked picture without a code shows the failure and scanning goes on; a picture with one joins the list (type 1), returned with OK. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCodeInAPickedPictureJoinsTheList() throws Exception {
		// The test provider under the authority "media" serves the PICTURES list. The asserts show
		// that URI number 1 gives blank.png and number 2 gives code.png, in the order they are
		// added.
		Robolectric.setupContentProvider(MediaTestPages.Pictures.class, "media");
		MediaTestPages.Pictures.PICTURES.clear();
		MediaTestPages.Pictures.PICTURES.add(MediaTestPages.write(new File(MediaTestPages.app(), "blank.png"),
				MediaTestPages.png(200, 200, 0xffffff)).getPath());
		BitMatrix code = new QRCodeWriter().encode("from the album", BarcodeFormat.QR_CODE, 200, 200);
		// Black (0) for set cells and white for the rest, so the saved PNG holds a decodable code.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File picture = new File(MediaTestPages.app(), "code.png");
		ImageIO.write(image, "png", picture);
		MediaTestPages.Pictures.PICTURES.add(picture.getPath());

		HtmlPage page = MediaTestPages.open("scanner.xhtml", null);
		CaptureActivity scanner = scan(page, "scan(1, true)");
		// the album left without a pick: the preview runs again on return
		MediaTestPages.find(scanner, "exmobi_qrcode_photo").performClick();
		Intent none = shadowOf(scanner).getNextStartedActivity();
		// Pausing before the cancelled result and resuming after it mirrors a return from the
		// album, after which the preview must run again.
		scanner_.pause();
		shadowOf(scanner).receiveResult(none, Activity.RESULT_CANCELED, null);
		scanner_.resume();
		MediaTestPages.settle(300);
		assertEquals(CaptureActivityHandler.State.PREVIEW, CaptureActivity.handler.state);
		pick(scanner, 1);
		// The blank picture shows the failure layout, and the scanner stays open for the next
		// pick.
		assertEquals(android.view.View.VISIBLE, MediaTestPages.find(scanner, "exmobi_decode_photo_faillayout").getVisibility());
		pick(scanner, 2);
		MediaTestPages.find(scanner, "exmobi_qrcode_ok").performClick();
		assertTrue(scanner.isFinishing());
		shadowOf(MediaTestPages.pageActivity()).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(),
				shadowOf(scanner).getResultIntent());
		// In type 1 the asserted entry joins the text and the format with "#gaea#".
		assertEquals("true from the album#gaea#QR_CODE", page.js_.callJSFunction("scanned.join('|')"));
	}

	/** Picks the device's picture of this number for the scanner and lets it decode. */
	private static void pick(CaptureActivity scanner, int number) throws Exception {
		MediaTestPages.find(scanner, "exmobi_qrcode_photo").performClick();
		Intent pick = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/" + number)));
		// Runs the main-looper work queued within 600 ms of the pick, then lets the decoding
		// settle for a further second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		MediaTestPages.settle(1000);
	}
}
