/*
 * Helpers shared by the media-control tests install the sample app under external storage, open it
 * and put a page over it, and drive Robolectric's main looper so that posted work runs. Pictures
 * are made in memory as one-colour PNGs, then written to files or served from a loopback
 * HttpServer. Pictures answers content queries with the paths held in its static PICTURES list. A
 * test calls serve before open, so that the page can be rewritten with the server's port, and
 * calls closeAll afterwards, because window and activity state outlives a single test.
 */
package com.welmerex.gaea.client.html.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.html.model.AttributeLink;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The test pages of the media controls: the sample app is installed and opened from the desktop,
 * then a page of it on top; pictures are made here, served on 127.0.0.1 and listed as the
 * device's pictures (MediaStore).
 */
public final class MediaTestPages {

	public static File app() {
		// The sample app's folder under the external storage root of the test environment.
		return new File(Environment.getExternalStorageDirectory(), "ExMobi/apps/sample");
	}

	/**
	 * Opens the sample app and then the page on top; "http://server" in the page becomes the
	 * address of the server.
	 */
	public static HtmlPage open(String page, HttpServer server) throws Exception {
		Path to = Screens.installSample();
		if (server != null) {
			Path file = to.resolve("page/" + page);
			Files.write(file, new String(Files.readAllBytes(file), "UTF-8")
					.replace("http://server", "http://127.0.0.1:" + server.getAddress().getPort()).getBytes("UTF-8"));
		}
		GaeaAndroid activity = Screens.openSample().get();
		HtmlPage index = activity.getScreenView().getPage();
		// The link is opened from the start page's own HtmlPage, so the new page goes on top of
		// it. The idle after it lets the posted open run before the shown page is read.
		index.handleLinkOpen(new AttributeLink(page, "", "sample"), null, false, activity);
		idle();
		HtmlPage shown = activity.getScreenView().getPage();
		// One paint with a bare Canvas lays out the page's controls, and the idle after it runs
		// what the paint posted.
		shown.paint(new com.welmerex.gaea.client.os.Graphic(new android.graphics.Canvas()), shown.getBodyRect());
		idle();
		return shown;
	}

	public static void idle() {
		// Runs every task due on the main looper now; work posted with a delay stays queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for work of other threads to post to the UI thread, then runs it.
	 */
	public static void settle(long millis) throws InterruptedException {
		// Work from other threads is posted only once it is done, so the sleep comes first. A wait
		// that is too short leaves that work unrun.
		Thread.sleep(millis);
		idle();
	}

	/**
	 * @return the activity that the page's activity (or the activity) started last, made and shown
	 */
	public static <T extends Activity> T started(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
		// next start rather than the same one twice. setup runs create, start and resume.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static GaeaAndroid pageActivity() {
		return GaeaMain.getGaeaAndroidActivity();
	}

	public static void closeAll() {
		// Module 0 of the event manager is cast to the window manager. Window 0 is closed until
		// the list is empty, and then all activities are finished.
		WinManagerModule windows = (WinManagerModule) EventManager.getInstance().getModule(0);
		while (!windows.windows_.isEmpty()) {
			windows.closeWindow(0);
		}
		GaeaMain.finishAllActivities();
	}

	public static <V extends android.view.View> V find(Activity activity, String id) {
		return find(activity.getWindow().getDecorView(), id);
	}

	public static <V extends android.view.View> V find(android.view.View root, String id) {
		// The id is looked up by its resource name in the view's own package, so a name from the
		// layout files works without the generated R class.
		return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
	}

	/**
	 * @return a PNG of the size in one colour
	 */
	public static byte[] png(int width, int height, int rgb) throws java.io.IOException {
		// Every pixel is set one by one. TYPE_INT_RGB keeps no alpha, so the top byte of rgb is
		// dropped.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	public static File write(File file, byte[] bytes) throws Exception {
		// Parent folders are made first, so a path several levels deep can be written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * @return a server on 127.0.0.1 that answers each request with the handler
	 */
	public static HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
		// A backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static void answer(HttpExchange exchange, byte[] body) throws java.io.IOException {
		// The length is sent up front. For an empty body it is 0, which HttpExchange takes as a
		// chunked reply, ended by close.
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The device's pictures: content://media/external/images/media lists the files of PICTURES
	 * (_id from 1, _data the path).
	 */
	public static class Pictures extends ContentProvider {
		/**
		 * Shared by every instance and not cleared here; a path's index plus one is its _id.
		 */
		public static final ArrayList<String> PICTURES = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Without a projection, the two columns _id and _data are returned.
			String[] columns = projection != null ? projection : new String[] { "_id", "_data" };
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 0; i < PICTURES.size(); i++) {
				// When the last path segment is a number, only the row with that _id matches;
				// otherwise every picture is listed. For example, with two pictures, .../media/2
				// yields one row with _id "2" and the second path, while .../media yields both
				// rows.
				if (!uri.getLastPathSegment().matches("\\d+") || ContentUris.parseId(uri) == i + 1) {
					Object[] row = new Object[columns.length];
					for (int c = 0; c < columns.length; c++) {
						// Every column other than _id gets the path, whatever its name, and _id is
						// given as a string.
						row[c] = columns[c].equals("_id") ? String.valueOf(i + 1) : PICTURES.get(i);
					}
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is typed as PNG, whatever it points to.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
