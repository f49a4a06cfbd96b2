package com.welmerex.gaea.client.html.view;

import static com.welmerex.gaea.client.html.view.MediaTestPages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.activity.photoupload.ImageGridActivity;
import com.welmerex.gaea.client.manager.AdapterDataManager;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.photoview.PhotoView;
import com.welmerex.photoview.ui.ViewPagerActivity;
import com.welmerex.shortvideo.VideoPlayFullScreenActivity;
import com.welmerex.shortvideo.VideoPlayLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The media controls of a page, each started from a page of the sample app as a user meets it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
	private HttpServer server_;

	@After
	public void stop() {
		if (server_ != null) {
			server_.stop(0);
		}
		closeAll();
	}

	/** A photo of the album opens the viewer; its original comes from the server and the viewer shows it. */
	@Test
	public void albumOpensTheViewerWhichShowsTheDownloadedOriginal() throws Exception {
		final byte[] red = png(40, 30, 0xff0000);
		final CountDownLatch asked = new CountDownLatch(1);
		server_ = serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				try {
					asked.await();
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
				answer(exchange, red);
			}
		});
		write(new File(app(), "page/red-icon.png"), png(8, 8, 0xff0000));
		write(new File(app(), "page/blue.png"), png(20, 10, 0x0000ff));
		HtmlPage page = open("album.xhtml", server_);
		LinearLayout strip = (LinearLayout) page.getScreenView().getChildAt(0);
		assertEquals(2, strip.getChildCount());

		strip.getChildAt(0).performClick();
		PhotoActivity viewer = started(pageActivity(), PhotoActivity.class);
		assertEquals("Red from the server", ((TextView) find(viewer, "exmobi_photoCaption")).getText().toString());
		Gallery gallery = find(viewer, "exmobi_imageGallerySwitcherView");
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(8, ((ImageView) gallery.getAdapter().getItem(0)).getDrawable().getIntrinsicWidth());

		asked.countDown();
		File cached = new File(EventObj.ALUBIMG_CACHEDIR + Utils.md5("http://127.0.0.1:" + server_.getAddress().getPort() + "/red.png"));
		for (int i = 0; i < 50 && !cached.exists(); i++) {
			settle(100);
		}
		settle(200);
		assertTrue(cached.exists());
		assertEquals(40, ((ImageView) gallery.getAdapter().getItem(0)).getDrawable().getIntrinsicWidth());
		viewer.finish();
	}

	/** Three pictures on the device, of widths 10, 20 and 30. */
	private static File[] devicePictures() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "media");
		Pictures.PICTURES.clear();
		File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			files[i] = write(new File(Environment.getExternalStorageDirectory(), "DCIM/p" + i + ".png"), png(10 * (i + 1), 10, 0x00ff00));
			Pictures.PICTURES.add(files[i].getPath());
		}
		return files;
	}

	private static LinearLayout strip(HtmlPage page, int control) {
		return (LinearLayout) page.getScreenView().getChildAt(control);
	}

	private static void tickCell(android.widget.GridView grid, int position) {
		find(grid.getChildAt(position), "exmobi_photoCheckBox").performClick();
	}

	/** The photo-upload grid picks up to the limit; the picks reach the control's folder and the page script; a thumbnail previews the folder. */
	@Test
	public void uploadGridPicksIntoTheFolderWhichThePreviewShows() throws Exception {
		File[] pictures = devicePictures();
		HtmlPage page = open("upload.xhtml", null);
		LinearLayout strip = strip(page, 0);
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		ImageGridActivity grid = started(pageActivity(), ImageGridActivity.class);
		android.widget.GridView cells = find(grid, "exmobi_imagegrid_gridview");
		assertEquals(3, cells.getAdapter().getCount());
		tickCell(cells, 0);
		tickCell(cells, 2);
		assertEquals("Finish(2)", ((TextView) find(grid, "exmobi_img_grid_bt")).getText().toString());
		tickCell(cells, 1);
		idle();
		assertEquals("You can pick at most 2 pictures", ShadowToast.getTextOfLatestToast());
		find(grid, "exmobi_img_grid_bt").performClick();
		assertTrue(grid.isFinishing());
		shadowOf(pageActivity()).receiveResult(grid.getIntent(), Activity.RESULT_OK, null);

		ArrayList<String> folder = ((PhotoUpLoadView) page.getElementById("grid")).getPictures();
		assertEquals(2, folder.size());
		assertEquals("2 " + folder.get(0) + " " + folder.get(1), page.js_.callJSFunction("picks"));
		assertTrue(Arrays.equals(Files.readAllBytes(pictures[2].toPath()), Files.readAllBytes(new File(folder.get(1)).toPath())));

		strip.getChildAt(1).performClick();
		CameraPreviewActivity preview = started(pageActivity(), CameraPreviewActivity.class);
		settle(100);
		assertEquals(2, ((Gallery) find(preview, "exmobi_gallery")).getAdapter().getCount());
		assertEquals("2/2", ((TextView) find(preview, "exmobi_gallery_total")).getText().toString());
		find(preview, "exmobi_preview_back").performClick();
		assertTrue(preview.isFinishing());
	}

	/** The local album ticks up to the limit; its preview unticks one and the album's ticks and count follow; confirm copies the picks into the control's folder. */
	@Test
	public void localAlbumAndItsPreviewAgreeAndConfirmCopiesThePicks() throws Exception {
		File[] pictures = devicePictures();
		HtmlPage page = open("upload.xhtml", null);
		LinearLayout strip = strip(page, 1);
		strip.getChildAt(0).performClick();
		CameraAlbumActivity album = started(pageActivity(), CameraAlbumActivity.class);
		android.widget.GridView cells = find(album, "exmobi_gridView");
		assertEquals(3, cells.getAdapter().getCount());
		tickCell(cells, 0);
		tickCell(cells, 1);
		tickCell(cells, 2);
		assertEquals("You can pick at most 2 pictures", ShadowToast.getTextOfLatestToast());

		cells.performItemClick(cells.getChildAt(2), 2, 2);
		CameraPreviewActivity preview = started(album, CameraPreviewActivity.class);
		ShadowToast.reset();
		find(preview, "exmobi_selectimage").performClick();
		assertEquals("You can pick at most 2 pictures", ShadowToast.getTextOfLatestToast());
		((Gallery) find(preview, "exmobi_gallery")).setSelection(0);
		idle();
		find(preview, "exmobi_selectimage").performClick();
		find(preview, "exmobi_preview_back").performClick();
		shadowOf(album).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

		tickCell(cells, 2);
		album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		assertFalse(album.isFinishing());
		find(album, "exmobi_camera_confirm").performClick();
		for (int i = 0; i < 50 && !album.isFinishing(); i++) {
			settle(100);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		shadowOf(pageActivity()).receiveResult(album.getIntent(), Activity.RESULT_OK, shadowOf(album).getResultIntent());
		ArrayList<String> folder = ((PhotoUpLoadView) page.getElementById("local")).getPictures();
		assertEquals(2, folder.size());
		assertEquals("2", page.js_.callJSFunction("picks.split(' ')[0]"));
		assertTrue(Arrays.equals(Files.readAllBytes(pictures[1].toPath()), Files.readAllBytes(new File(folder.get(0)).toPath())));
	}

	/** The video shows its poster in the page; a tap plays it full screen, which closes when it ends. */
	@Test
	public void videoShowsItsPosterAndPlaysFullScreen() throws Exception {
		write(new File(app(), "page/poster.png"), png(16, 9, 0x202080));
		File clip = write(new File(app(), "page/clip.mp4"), new byte[] { 0 });
		HtmlPage page = open("media.xhtml", null);
		VideoPlayLayout inline = (VideoPlayLayout) page.getScreenView().getChildAt(0);
		assertEquals(16, inline.getChildAt(0).getBackground().getIntrinsicWidth());

		inline.performClick();
		VideoPlayFullScreenActivity player = started(pageActivity(), VideoPlayFullScreenActivity.class);
		VideoView video = find(player, "exmobi_video_view");
		assertEquals(clip.getPath(), shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	/** The document opens at its first page; next fetches the pages on demand and turns; the page list jumps to a page. */
	@Test
	public void documentPreviewFetchesPagesOnDemand() throws Exception {
		ArrayList<String> asked = new ArrayList<String>();
		server_ = serveDocument(asked, "3");
		HtmlPage page = open("media.xhtml", server_);
		page.getScreenView().getChildAt(1).performClick();
		waitFor(asked, 1);
		ViewPagerActivity viewer = started(pageActivity(), ViewPagerActivity.class);
		assertEquals("page=1&type=1&filename=report.pdf", asked.get(0));
		assertEquals(3, ((Number) page.js_.callJSFunction("pages")).intValue());
		assertEquals("1/3", ((TextView) find(viewer, "exmobi_preview_text")).getText().toString());
		PhotoView first = (PhotoView) ((ViewPager) find(viewer, "exmobi_preview_viewpage")).getChildAt(0);
		long time = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 2; tap++, time += 100) {
			first.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
			first.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		assertEquals(1.75f, first.getScale(), 0.01f);

		find(viewer, "exmobi_preview_next").performClick();
		TextView loading = find(viewer, "exmobi_preview_preload");
		assertEquals("正在加载第2页...", loading.getText().toString());
		waitFor(asked, 3);
		assertEquals(android.view.View.GONE, loading.getVisibility());
		assertEquals("2/3", ((TextView) find(viewer, "exmobi_preview_text")).getText().toString());

		find(viewer, "exmobi_preview_text").performClick();
		ListView pages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(viewer.getResources().getIdentifier("exmobi_preview_pop_listview", "id", viewer.getPackageName()));
		assertEquals("第3页", pages.getAdapter().getItem(2));
		pages.performItemClick(null, 2, 2);
		idle();
		assertEquals(3, asked.size());
		assertEquals("3/3", ((TextView) find(viewer, "exmobi_preview_text")).getText().toString());
		find(viewer, "exmobi_preview_exit").performClick();
		assertTrue(viewer.isFinishing());
	}

	/** A swipe onto a page that was not fetched with the page before it fetches it, once. */
	@Test
	public void aSwipeFetchesThePageThatItShows() throws Exception {
		ArrayList<String> asked = new ArrayList<String>();
		server_ = serveDocument(asked, "4");
		open("media.xhtml", server_).getScreenView().getChildAt(1).performClick();
		waitFor(asked, 1);
		ViewPagerActivity viewer = started(pageActivity(), ViewPagerActivity.class);
		ViewPager pager = find(viewer, "exmobi_preview_viewpage");
		long time = SystemClock.uptimeMillis();
		for (int x = 250; x >= 50; x -= 50) {
			int action = x == 250 ? MotionEvent.ACTION_DOWN : x == 50 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + (250 - x) / 5, action, x, 100, 0));
		}
		waitFor(asked, 3);
		assertEquals("[1, 2, 4]", asked.toString().replaceAll("page=(\\d+)[^,\\]]*", "$1"));
		assertEquals("2/4", ((TextView) find(viewer, "exmobi_preview_text")).getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // the view looks for its file
		settle(300);
		PhotoView second = (PhotoView) pager.getChildAt(1);
		assertEquals(20, second.getDrawable().getIntrinsicWidth()); // page 2 shows
		// double taps at three points: the middle scale, the largest, then the fitted picture again
		Matrix fitted = new Matrix(second.getImageMatrix());
		time = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 6; tap++, time += 100) {
			int x = 20 + tap / 2 * 30;
			second.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 30, 0));
			second.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, x, 30, 0));
		}
		assertEquals(fitted, second.getImageMatrix());
	}

	/** Serves a document of the pages, page n an image 10n pixels wide; asked gets the query of each request. */
	private HttpServer serveDocument(final ArrayList<String> asked, final String pages) throws Exception {
		return serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String query = exchange.getRequestURI().getQuery();
				asked.add(query);
				exchange.getResponseHeaders().add("X-Page-Count", pages);
				answer(exchange, png(10 * Integer.parseInt(query.replaceAll(".*page=(\\d+).*", "$1")), 10, 0xffffff));
			}
		});
	}

	/** Waits until the server has had the number of requests, and their answers have reached the UI thread. */
	private static void waitFor(ArrayList<String> asked, int count) throws InterruptedException {
		for (int i = 0; i < 100 && asked.size() < count; i++) {
			settle(50);
		}
		settle(300);
	}

	/** The image preview pages through the served images with their titles, saves one to the gallery and exits with its page. */
	@Test
	public void imagePreviewSwipesSavesAndClosesItsPage() throws Exception {
		final ArrayList<String> asked = new ArrayList<String>();
		server_ = serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				asked.add(exchange.getRequestURI().getPath());
				answer(exchange, png(30, 20, 0xff8800));
			}
		});
		HtmlPage page = open("photopreview.xhtml", server_);
		android.view.View layout = page.getScreenView().getChildAt(0);
		assertEquals("1", ((TextView) find(layout, "exmobi_preview_text0")).getText().toString());
		assertEquals("/2", ((TextView) find(layout, "exmobi_preview_text")).getText().toString());
		assertEquals("One", ((TextView) find(layout, "exmobi_preview_text_title")).getText().toString());

		((ViewPager) find(layout, "exmobi_preview_viewpage")).setCurrentItem(1);
		assertEquals("2", ((TextView) find(layout, "exmobi_preview_text0")).getText().toString());
		assertEquals("The second picture", ((TextView) find(layout, "exmobi_preview_text_content")).getText().toString());
		waitFor(asked, 2);
		find(layout, "exmobi_preview_end").performClick();
		assertEquals("保存至相册成功!", ShadowToast.getTextOfLatestToast());

		find(layout, "exmobi_preview_exit").performClick();
		idle();
		assertTrue(pageActivity().getScreenView().getPage() != page);
		assertEquals(0, AdapterDataManager.getInstance().getPreviewInfo().size());
	}

	/** BACK leaves the image preview as its exit button does: its data goes and its page closes. */
	@Test
	public void backLeavesTheImagePreviewWithItsPage() throws Exception {
		HtmlPage page = open("photopreview.xhtml", null);
		assertEquals(2, AdapterDataManager.getInstance().getPreviewInfo().size());
		pageActivity().onBackPressed();
		assertTrue(pageActivity().getScreenView().getPage() != page);
		assertEquals(0, AdapterDataManager.getInstance().getPreviewInfo().size());
	}

	/** A later page that cannot be had ends the viewer's wait for it. */
	@Test
	public void aPageThatCannotBeHadEndsTheViewersWait() throws Exception {
		final ArrayList<String> asked = new ArrayList<String>();
		server_ = serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				asked.add(exchange.getRequestURI().getQuery());
				if (asked.size() > 1) {
					exchange.sendResponseHeaders(500, -1);
					exchange.close();
					return;
				}
				exchange.getResponseHeaders().add("X-Page-Count", "3");
				answer(exchange, png(10, 10, 0xffffff));
			}
		});
		open("media.xhtml", server_).getScreenView().getChildAt(1).performClick();
		waitFor(asked, 1);
		ViewPagerActivity viewer = started(pageActivity(), ViewPagerActivity.class);
		find(viewer, "exmobi_preview_next").performClick();
		waitFor(asked, 2);
		assertEquals(android.view.View.GONE, find(viewer, "exmobi_preview_preload").getVisibility());
	}

	/** A document whose first page cannot be had opens no viewer, and the control can try again. */
	@Test
	public void aDocumentThatCannotBeHadOpensNothing() throws Exception {
		final ArrayList<String> asked = new ArrayList<String>();
		server_ = serve(new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				asked.add(exchange.getRequestURI().getQuery());
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		HtmlPage page = open("media.xhtml", server_);
		page.getScreenView().getChildAt(1).performClick();
		waitFor(asked, 1);
		page.getScreenView().getChildAt(1).performClick();
		waitFor(asked, 2);
		assertEquals(null, shadowOf(pageActivity()).getNextStartedActivity());
		assertEquals(0, ((Number) page.js_.callJSFunction("pages")).intValue());
	}
}
