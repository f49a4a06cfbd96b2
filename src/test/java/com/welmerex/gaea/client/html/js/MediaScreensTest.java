/*
 * Exercises the media screens the way a user reaches them. open draws the page once, and tap sends
 * a down and up inside an element's rectangle and returns the screen the page started. The test
 * then builds that screen with Robolectric and works its views. Results come back either as the
 * screen finishing and the page's got array changing, or through receiveResult when the screen was
 * started for result. page_ is shared by the helpers and set only by open, so open must run first.
 * The main looper is idled by hand wherever the screens post work.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.activity.NewDocActivity;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.activity.RecordListActivity;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.activity.fileselect.SelectFileActivity;
import com.welmerex.gaea.client.html.view.ExmobiWebView;
import com.welmerex.gaea.client.html.view.HandImage;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.mam.html5.FolderActivity;
import com.welmerex.gaea.client.mam.html5.HomeActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The media screens of the sample app's page media2.xhtml, each opened by a tap on its control:
 * the handwriting and signature pads, the recorder and its list, the file chooser, and the web
 * view's file picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {
	private GaeaAndroid page_;

	private void open(String page) throws Exception {
		page_ = SamplePage.open(page);
		ScreenView screen = page_.getScreenView();
		// Renders the page once at full size before any tap reads an element's viewRc rectangle.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Taps the control on the page, which starts its screen. */
	private Intent tap(String id) {
		Rect_ r = page_.getScreenView().getPage().getElementById(id).viewRc;
		ScreenView screen = page_.getScreenView();
		// Presses 10 px inside the element's top-left corner, with both events at time 0. An
		// element smaller than 10 px would be missed.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, r.x_ + 10, r.y_ + 10, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r.x_ + 10, r.y_ + 10, 0));
		// Returns null if the tap started nothing. The call also consumes the started activity, so
		// a second call sees the next one.
		return shadowOf(page_).getNextStartedActivity();
	}

	/** Draws a stroke from (x0, y0) to (x1, y1) on the view. */
	static void stroke(android.view.View view, float x0, float y0, float x1, float y1) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Four moves at quarter steps. For 20,20 to 200,20 the x values are 65, 110, 155 and 200,
		// and the up then repeats the end point.
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4,
					y0 + (y1 - y0) * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void idle(long ms) {
		// Advances the main looper's clock by ms, running everything due in that span. idle(0)
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String got() {
		// got is a page array, and join() gives its entries comma-separated.
		return (String) SamplePage.eval("got.join()");
	}

	@After
	public void closeAll() {
		Screens.closeAll();
	}

	@Test
	public void graffitiInTheChosenColourIsSavedAndReachesThePage() throws Exception {
		open("media2.xhtml");
		Intent start = tap("hw");
		HandwritingActivity pad = Robolectric.buildActivity(HandwritingActivity.class, start).setup().get();
		HandImage image = pad.findViewById(R.id.exmobi_handwriting_layout_handimg);
		pad.findViewById(R.id.exmobi_handlewrit_footer_color).performClick();
		GridView colours = pad.findViewById(R.id.exmobi_handwritting_gridView);
		// The colour grid has ten entries. Position 1 is red, which the saved pixel later reads as
		// #FE0000.
		assertEquals(10, colours.getAdapter().getCount());
		colours.performItemClick(null, 1, 1); // red
		stroke(image, 20, 20, 200, 20);
		// Delete clears the first stroke, so only the second one, at y 100, is saved, and pixel
		// (100, 20) stays transparent.
		pad.findViewById(R.id.exmobi_handlewrit_footer_delete).performClick();
		stroke(image, 20, 100, 200, 100);
		pad.findViewById(R.id.exmobi_handwriting_taskbar_ok).performClick();
		// Saving and the page's answer follow OK on posted work, and 300 ms of looper time lets
		// them run.
		idle(300);

		assertTrue(pad.isFinishing());
		// Dropping three characters leaves the path, so the answer is a two-letter tag and a space
		// before the path, like the sign and rec answers below.
		String path = got().substring(3);
		assertTrue(got(), path.contains("/ExMobi/data/handwriting/"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(Color.parseColor("#FE0000"), saved.getPixel(100, 100));
		assertEquals(0, saved.getPixel(100, 20)); // cleared
	}

	@Test
	public void switchingToHandwritingAsksAndWrittenCharactersLineUp() throws Exception {
		open("media2.xhtml");
		HandwritingActivity pad = Robolectric.buildActivity(HandwritingActivity.class, tap("hw")).setup().get();
		HandImage image = pad.findViewById(R.id.exmobi_handwriting_layout_handimg);
		pad.findViewById(R.id.exmobi_hand_write).performClick();
		// Switching to handwriting first asks for confirmation. Confirming the alert puts the
		// image in mode 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.exmobi_alert_ok).performClick();
		assertEquals(0, image.getMode());

		pad.findViewById(R.id.exmobi_handwriting_taskbar_ok).performClick();
		idle(300);
		// OK with nothing written does not finish the pad.
		assertFalse("nothing written: OK waits", pad.isFinishing());
		stroke(image, 50, 50, 250, 250);
		idle(1100); // the pen rests: the character goes into the line
		stroke(image, 250, 50, 50, 250);
		stroke(image, 50, 50, 250, 250);
		pad.findViewById(R.id.exmobi_handlewrit_footer_delete).performClick(); // the character being written goes
		pad.findViewById(R.id.exmobi_handwriting_taskbar_ok).performClick();
		idle(300);
		Bitmap saved = BitmapFactory.decodeFile(got().substring(3));
		// One committed character gives a single line, as wide as the image and 56 dp high in px.
		// The deleted character never reaches the saved image.
		assertEquals(image.getWidth(), saved.getWidth());
		assertEquals(Utils.changeDipToPx(56), saved.getHeight()); // one line
		// Comparing with an all-transparent bitmap of the same size shows something was drawn.
		assertFalse(saved.sameAs(Bitmap.createBitmap(saved.getWidth(), saved.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aSignatureIsSubmittedOnceAsAPngOfTheControlsSize() throws Exception {
		open("media2.xhtml");
		NewDocActivity pad = Robolectric.buildActivity(NewDocActivity.class, tap("sign")).setup().get();
		android.view.View canvas = pad.findViewById(R.id.exmobi_writing_canvas);
		// A diagonal from corner to corner, 10 px in at each end, passes through the canvas
		// middle.
		stroke(canvas, 10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
		pad.findViewById(R.id.exmobi_signature_submit).performClick();
		// A second submit must not send a second answer; got holding exactly one entry shows it.
		pad.findViewById(R.id.exmobi_signature_submit).performClick();
		// The wait mixes real sleeps with looper idles, up to 50 rounds of 20 ms, because
		// finishing needs real time as well as posted work.
		for (int i = 0; i < 50 && !pad.isFinishing(); i++) {
			Thread.sleep(20);
			idle(0);
		}

		assertEquals("sign " + Global.getFileRootPath() + "data/tmp/signature.png", got());
		Bitmap saved = BitmapFactory.decodeFile(Global.getFileRootPath() + "data/tmp/signature.png");
		// The PNG is 200 x 100, the control's size. OR-ing in full alpha compares colour only,
		// since the stroke at the centre (100, 50) may be partly transparent.
		assertEquals(200, saved.getWidth());
		assertEquals(100, saved.getHeight());
		assertEquals(Color.BLACK, saved.getPixel(100, 50) | 0xff000000); // the stroke through the middle
	}

	@Test
	public void aRecordingStopsAtMaxtimeAndPlaysPausesResumesAndIsChosenFromTheList() throws Exception {
		open("media2.xhtml");
		RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, tap("rec")).setup().get();
		recorder.findViewById(R.id.exmobi_record_button_control).performClick();
		// The recorder is read from the private mMediaRecorder field, so renaming that field
		// breaks this test.
		MediaRecorder mic = ReflectionHelpers.getField(recorder, "mMediaRecorder");
		// 30000 ms is the page's maxtime of 30 seconds.
		assertEquals(30000, shadowOf(mic).getMaxDuration());
		String file = shadowOf(mic).getOutputPath();
		assertTrue(file, file.startsWith(Global.getFileRootPath() + "apps/sample/records/"));
		Thread.sleep(1100);
		// Fires max-duration through the listener the screen registered, and the screen reacts by
		// releasing the recorder.
		shadowOf(mic).getInfoListener().onInfo(mic, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());

		recorder.findViewById(R.id.exmobi_record_button_list).performClick();
		// The shadow player needs media info for any data source it plays, so a 5000 ms entry is
		// registered for the file before the list is built.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(5000, 0));
		RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class,
				shadowOf(recorder).getNextStartedActivity()).setup().get();
		ListView rows = list.findViewById(R.id.exmobi_recordlist_list);
		// getView builds a fresh row for position 0, not the one on screen. Its play button still
		// acts on the list activity.
		android.view.View play = rows.getAdapter().getView(0, null, rows).findViewById(R.id.exmobi_record_right);
		// The first tap starts playback, the second pauses it after a second, and the third
		// resumes it.
		play.performClick();
		MediaPlayer player = list.player_;
		idle(1000);
		play.performClick();
		assertEquals(RecordListActivity.MEDIA_PAUSED, list.getStatus());
		play.performClick();
		// The third tap keeps the same player object rather than creating a new one.
		assertSame("resumed, not started again", player, list.player_);
		assertEquals(RecordListActivity.MEDIA_RUNNING, list.getStatus());

		rows.performItemClick(null, 0, 0);
		// Choosing the row finishes both the list and the recorder, and the page gets the recorded
		// file.
		assertTrue(list.isFinishing() && recorder.isFinishing());
		assertEquals("rec " + file, got());
	}

	@Test
	public void theFileChooserShowsFoldersAndTheFilterFilesAndReturnsTheTappedOne() throws Exception {
		open("media2.xhtml");
		File docs = new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample/docs");
		new File(docs, "sub").mkdirs();
		for (String name : new String[] { "a.txt", "b.pdf", "sub/c.txt" }) {
			Files.write(new File(docs, name).toPath(), name.getBytes());
		}
		// The folder holds a.txt, b.pdf, an empty empty.txt and sub/c.txt. Only sub and a.txt are
		// listed, so b.pdf is outside the filter and the empty file is left out.
		new File(docs, "empty.txt").createNewFile();
		tap("doc");
		Intent start = shadowOf(page_).getNextStartedActivityForResult().intent;
		SelectFileActivity chooser = Robolectric.buildActivity(SelectFileActivity.class, start).setup().get();
		ListView rows = chooser.findViewById(R.id.exmobi_selectdir_list);
		assertEquals(2, rows.getAdapter().getCount()); // sub, a.txt
		// The (1) counts the one listed file inside sub.
		assertEquals("sub(1)", text(rows, 0));
		assertEquals("a.txt", text(rows, 1));
		// Tapping the folder enters it, and tapping c.txt picks it and sets the result.
		rows.performItemClick(null, 0, 0);
		assertEquals("c.txt", text(rows, 0));
		rows.performItemClick(null, 0, 0);

		// Hands the chooser's result back to the page, which records it in got.
		shadowOf(page_).receiveResult(start, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("doc " + new File(docs, "sub/c.txt").getAbsolutePath(), got());
	}

	private static String text(ListView rows, int position) {
		android.view.View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.tv_file_folder_item_folder)).getText().toString();
	}

	@Test
	public void theWebPagesFilePickerReturnsTheTickedFilesToItsInput() throws Exception {
		// The leading 0 makes this folder sort first, so the folder list's row 0 opens it.
		File upload = new File(Environment.getExternalStorageDirectory(), "0upload"); // the first folder
		upload.mkdirs();
		Files.write(new File(upload, "a.txt").toPath(), "a".getBytes());
		Files.write(new File(upload, "b.doc").toPath(), "bb".getBytes());
		open("web.xhtml");
		WebView web = ((ExmobiWebView) page_.getScreenView().getPage().getElementById("html5browser")).webview;
		final Uri[][] got = new Uri[1][];
		// Calls the chrome client's chooser with a callback that stores the chosen URIs in got and
		// with null chooser parameters.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> got[0] = value, null);
		((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
		// Item 2 of the dialog's list starts the file home screen for result.
		Intent start = shadowOf(page_).getNextStartedActivityForResult().intent;
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
		home.findViewById(R.id.exmobi_mam_html5_rl_mobark_file_home_big).performClick();
		Intent browse = shadowOf(home).getNextStartedActivityForResult().intent;
		FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, browse).setup().get();
		ListView rows = folder.findViewById(R.id.exmobi_mam_html5_folder_list);
		// Row 0 opens 0upload. Inside it, rows 0 and 1 are ticked, which gives the two files.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 1);
		folder.findViewById(R.id.exmobi_mam_html5_folder_ok).performClick();

		// Results flow back in reverse order of the starts: folder to home, then home to the page,
		// which calls the stored callback.
		shadowOf(home).receiveResult(browse, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
		shadowOf(page_).receiveResult(start, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
		assertEquals(2, got[0].length);
		// Only membership is checked, so the order of the two URIs does not matter.
		assertTrue(Arrays.asList(got[0]).contains(Uri.fromFile(new File(upload, "b.doc"))));
	}
}
