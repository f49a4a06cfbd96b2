/*
 * Drives the client in Robolectric as a user would: run sets up the device, starts the platform
 * server and the first activity, then for each step play acts and show settles and reports.
 * Robolectric only records activity and service starts, so this class keeps its own activity stack
 * and service list. settle turns each recorded start or stop into a controller call until the main
 * looper stays quiet. The nested shadows and MediaStoreImages supply device parts the library
 * lacks; the camera scene, the picture list and the web title live in static or shadow fields they
 * share with play.
 */
package com.welmerex.gaea.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import com.welmerex.gaea.client.html.activity.pad.ShadowSdkSandboxActivityAuthority;

import platform.PlatformServer;

/**
 * The start: runs the client the way the device does. It resolves the manifest's MAIN/LAUNCHER activity, starts it
 * and plays the user's finger from system properties, following each activity and service that the app starts and
 * each dialog or popup that it opens. After every step it prints the screen's visible texts and writes a PNG of it
 * under target/screens/.
 *
 * <pre>
 * mvn -B test -Dtest=StartExample -Dsteps="exmobi_enterhome;back" [-Dqualifiers=xlarge-land] [-Dsdcard=dir] [-Dstart=class] [-Dwifi=ssid]
 *     [-Dserver=dir]
 * </pre>
 *
 * Steps, separated by ';': an id name or {@code text:Visible text} taps that view (a list row is clicked as an item;
 * {@code #2} after it takes the second such view); {@code tap:x,y} taps that point of the screen;
 * {@code type:id=text} types into a field; {@code back}; {@code swipe:left} or {@code swipe:right} across the top window;
 * {@code notification:words} taps the notification that shows them; {@code restart} ends the client and starts it
 * again; {@code push:file.json} puts a push message into the stand-in server's folder; {@code start:class} is the
 * platform starting that activity by intent; {@code install:package=version} and {@code uninstall:package} are the
 * system's package installer and uninstaller; {@code sms:text} an incoming SMS; {@code deviceid:imei} the phone's id;
 * {@code location:lat,lon} a location fix; {@code camera:file} the picture that the camera sees (grey before); {@code result:ok[=file]} or {@code result:cancel} is the answer of the
 * screen outside the client (camera, gallery) that the client started for a result;
 * {@code web:action} the web engine playing the web view's content (see {@link #web});
 * {@code upload:params.json} an upload task written into the client's upload database ({@code $port} and
 * {@code $sdcard}, the device's storage, in the file stand for theirs), and the upload service started;
 * {@code wait:ms} lets that much time pass on the device's clock, {@code sleep:ms} real time (for an outside
 * client). {@code sdcard} is a folder copied onto the device's storage first;
 * {@code start} names an activity that the platform starts by intent, in place of the launcher; {@code wifi} puts the
 * device on a Wi-Fi network of that name at 127.0.0.1; the platform server stand-in runs on target/server, with a
 * copy of the folder that {@code server} names, and prints its port, which the user types into Settings ({@code $port}
 * in a step stands for it); the device's HTTP proxy is the stand-in, unless {@code http.proxyHost} names another, so
 * that nothing goes to an address outside this machine. The device's storage is mounted, the client has the permissions it asks for, GPS is on, every
 * media file plays for 3 s (a video view's too), a gallery's pick and the pictures under DCIM/ and Pictures/ are in
 * the media store, a video without a frame of its own shows a grey one, a recording ends at its maximum duration,
 * alarms fire on the device's clock, a fling runs frame by frame and the display makes each surface view's surface;
 * each step prints the toasts, notifications and SMS that the client shows or sends, and the url and last script of
 * each web view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, // a pad's embedded screens
		StartExample.WebEngine.class, StartExample.Recorder.class,
		StartExample.VideoFrames.class, StartExample.VideoPlayer.class, StartExample.CameraLens.class })
public class StartExample {

	// Activities of the client, bottom first; the last is the screen in front. requestCodes_
	// holds, at the same index, the request code each was started with, -1 when not for a result;
	// both lists change together, only in launch and finish.
	private final List<ActivityController<? extends Activity>> stack_ = new ArrayList<>();
	private final List<Integer> requestCodes_ = new ArrayList<>();
	// One controller per service class, in start order.
	private final List<ServiceController<? extends Service>> services_ = new ArrayList<>();
	private Application app_;
	private File screens_;
	// Number of reports printed so far: 0 for the start, which is printed without a number; it
	// also begins each PNG name.
	private int step_;
	// How many toasts were already seen; a report prints a toast only when the count has grown,
	// and then only the latest one's text.
	private int toasts_;
	private Intent start_;
	private String port_ = "";
	// The last intent started for a result that resolved outside the client's package; the result:
	// step answers it and clears it.
	private Intent outside_;
	// Destination and text of the last SMS printed, so the same last sent message is not printed
	// again at every step.
	private String sms_;
	private String webRan_;
	// Compared by identity, so each callback object is told of its surface once, even if two
	// callbacks are equal.
	private final java.util.Set<SurfaceHolder.Callback> surfaces_ = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	// Notification texts already printed, so each is printed once.
	private final java.util.Set<String> notifications_ = new java.util.HashSet<>();

	@Test
	public void run() throws Exception {
		// Qualifiers such as xlarge-land set the configuration the activities are built in.
		String qualifiers = System.getProperty("qualifiers", "");
		if (!qualifiers.isEmpty()) {
			RuntimeEnvironment.setQualifiers(qualifiers);
		}
		app_ = RuntimeEnvironment.getApplication();
		screens_ = new File(System.getProperty("screens.dir", "target/screens"));
		screens_.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli()); // the device's clock shows the time
		// the user has granted the client the permissions it asks for, and location is on
		shadowOf(app_).grantPermissions(app_.getPackageManager().getPackageInfo(app_.getPackageName(),
				android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((LocationManager) app_.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0)); // every media plays 3 s
		ShadowAlarmManager.setAutoSchedule(true); // alarms fire when the device's clock reaches them
		String wifi = System.getProperty("wifi", "");
		if (!wifi.isEmpty()) {
			connectWifi(wifi);
		}
		String server = System.getProperty("server", "");
		File folder = new File("target/server");
		folder.mkdirs();
		if (!server.isEmpty()) {
			// The server folder is filled before the server starts; files left from an earlier run
			// are overwritten or kept, never removed.
			copyTree(new File(server).toPath(), folder.toPath());
		}
		// The port is kept as text, since steps, upload files and the proxy setting all use it as
		// a string.
		port_ = String.valueOf(PlatformServer.start(folder).getPort());
		System.out.println("platform server stand-in: 127.0.0.1 port " + port_ + ", serving " + folder.getAbsolutePath());
		if (System.getProperty("http.proxyHost") == null) {
			// the device's proxy: what the client sends to an address outside this machine (the analytics demo's
			// fixed LAN server) reaches the stand-in
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port_);
		}
		String sdcard = System.getProperty("sdcard", "");
		if (!sdcard.isEmpty()) {
			// Copied before the media scan below, so pictures in the copied folder are listed too.
			copyTree(new File(sdcard).toPath(), Environment.getExternalStorageDirectory().toPath());
		}
		// Registered under the media store's authority, so the client's media store queries,
		// inserts and file opens reach MediaStoreImages.
		Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
		for (String scanned : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
			File pictures = new File(Environment.getExternalStorageDirectory(), scanned);
			if (pictures.isDirectory()) {
				try (Stream<Path> paths = Files.walk(pictures.toPath())) {
					// Matches png, jpg, jpeg and gif in any case; sorting fixes the order of the
					// paths, and with it the ids MediaStoreImages gives out, from one run to the
					// next.
					paths.filter(p -> p.toString().matches("(?i).+\\.(png|jpe?g|gif)")).sorted()
							.forEach(p -> MediaStoreImages.add(p.toString()));
				}
			}
		}

		String start = System.getProperty("start", "");
		// addCategory changes main itself, so start_ carries the launcher category only when no
		// start class was given.
		Intent main = new Intent(Intent.ACTION_MAIN).setPackage(app_.getPackageName());
		if (start.isEmpty()) {
			ResolveInfo launcher = app_.getPackageManager().resolveActivity(main.addCategory(Intent.CATEGORY_LAUNCHER), 0);
			start = launcher.activityInfo.name;
		}
		start_ = main.setComponent(new ComponentName(app_.getPackageName(), start));
		// -1: the first activity is not started for a result.
		launch(start_, -1);
		show("start");

		for (String step : System.getProperty("steps", "").split(";")) {
			// $port is replaced in every step; blank steps, such as one after a trailing ';', are
			// skipped.
			step = step.trim().replace("$port", port_);
			if (!step.isEmpty()) {
				play(step);
				show(step);
			}
		}
	}

	private void play(String step) throws Exception {
		// The top window: the current activity's, or the last dialog or popup over it; null once
		// the stack is empty.
		View root = stack_.isEmpty() ? null : topRoot();
		if (root == null && !step.equals("restart")) {
			throw new AssertionError("the client has ended: only restart can follow");
		}
		if (step.equals("restart")) {
			// Each finish takes the top activity, which resumes the one below before that one is
			// finished in turn; a copy of start_ is then launched, so the new activity gets an
			// intent object of its own.
			while (!stack_.isEmpty()) {
				finish(stack_.size() - 1);
			}
			launch(new Intent(start_), -1);
		} else if (step.startsWith("notification:")) {
			// 13 is the length of notification: and the rest is the words searched for.
			tapNotification(step.substring(13));
		} else if (step.startsWith("push:")) {
			File message = new File(step.substring(5));
			File messages = new File("target/server/push/messages");
			messages.mkdirs();
			Files.copy(message.toPath(), new File(messages, message.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (step.startsWith("start:")) {
			// NEW_TASK lets the application context, rather than an activity, start an activity;
			// settle picks the recorded start up like any other.
			app_.startActivity(new Intent().setClassName(app_, step.substring(6)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (step.startsWith("install:") || step.startsWith("uninstall:")) {
			// install:pkg=1.0 gives {pkg, 1.0} and uninstall:pkg gives {pkg}; the array's length
			// tells installer which it is.
			installer(step.substring(step.indexOf(':') + 1).split("="));
		} else if (step.startsWith("tap:")) {
			String[] xy = step.substring(4).split(",");
			touch(root, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
		} else if (step.startsWith("location:")) {
			String[] latLon = step.substring(9).split(",");
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(latLon[0]));
			fix.setLongitude(Double.parseDouble(latLon[1]));
			// The fix's wall time and elapsed realtime are both set to the current clocks, so it
			// reads as a fresh fix.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app_.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
		} else if (step.startsWith("result:")) {
			answerOutside(step.substring(7));
		} else if (step.startsWith("camera:")) {
			CameraLens.scene_ = BitmapFactory.decodeFile(step.substring(7).replace("$sdcard",
					Environment.getExternalStorageDirectory().getPath()));
		} else if (step.startsWith("web:")) {
			web(root, step.substring(4));
		} else if (step.startsWith("upload:")) {
			queueUpload(new File(step.substring(7)));
		} else if (step.startsWith("sms:")) {
			receiveSms(step.substring(4));
		} else if (step.startsWith("deviceid:")) {
			shadowOf((TelephonyManager) app_.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId(step.substring(9));
		} else if (step.equals("back")) {
			// Down then up, sent to the top window, so a dialog or popup in front gets the back
			// key before the activity does.
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (step.startsWith("sleep:")) {
			try {
				// Real time passes while the device's clock stands still, leaving the client's own
				// threads and outside clients time to act.
				Thread.sleep(Long.parseLong(step.substring(6)));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else if (step.startsWith("wait:")) {
			// Moves the main looper's clock on by that many milliseconds, running every task that
			// falls due on the way, such as alarms, recorder ends, video completions and preview
			// frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(step.substring(5))));
		} else if (step.startsWith("swipe:")) {
			swipe(root, step.endsWith("left"));
		} else if (step.startsWith("type:")) {
			// Split at the first '=' only, so the typed text may itself contain '='.
			String[] idText = step.substring(5).split("=", 2);
			((EditText) find(root, idText[0], false)).setText(idText[1]);
		} else if (step.startsWith("text:")) {
			tap(find(root, step.substring(5), true));
		} else {
			tap(find(root, step, false));
		}
	}

	/** A finger's tap at the point of the window (its pixels, as in the PNG). */
	private void touch(View root, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		finger(root, down);
		finger(root, up);
	}

	/** A finger's event on the top window: the activity's own window takes it through the activity. */
	private void finger(View root, MotionEvent event) {
		// The activity's own window goes through Activity.dispatchTouchEvent, which also calls
		// onUserInteraction and falls back to the activity's onTouchEvent; a dialog or popup gets
		// the event on its own root view.
		if (root == current().getWindow().getDecorView()) {
			current().dispatchTouchEvent(event);
		} else {
			root.dispatchTouchEvent(event);
		}
	}

	/**
	 * The answer of the screen outside the client that the client started last for a result (the camera, the
	 * gallery, a mail app): {@code ok}, {@code ok=file} (the file's uri as its data) or {@code cancel}.
	 */
	private void answerOutside(String answer) {
		if (outside_ == null) {
			throw new AssertionError("no screen outside the client waits for an answer");
		}
		Intent data = null;
		if (answer.startsWith("ok=")) {
			File file = new File(answer.substring(3).replace("$sdcard", Environment.getExternalStorageDirectory().getPath()));
			// a gallery answers a pick with the picture's entry in the media store
			data = new Intent().setData(Intent.ACTION_PICK.equals(outside_.getAction()) ? MediaStoreImages.add(file.getPath())
					: Uri.fromFile(file));
		}
		// Any answer starting with ok is RESULT_OK, with or without data; anything else is
		// RESULT_CANCELED with no data. outside_ is cleared, so each request gets one answer.
		shadowOf(current()).receiveResult(outside_, answer.startsWith("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
		outside_ = null;
	}

	/**
	 * The web engine, which Robolectric lacks, playing the content of the screen's first web view:
	 * {@code loaded[=title]} its page loaded (with that title), {@code failed} its page not reached,
	 * {@code link=url} a link tapped, {@code download=url} a download link tapped, {@code file} a file input tapped
	 * (the files that the page gets are printed), {@code call=object.method=arg|arg} the page's script calling an
	 * object that the client added to it, from the engine's thread (what it returns is printed).
	 */
	private void web(View root, String action) throws Exception {
		List<View> views = new ArrayList<>();
		collect(root, views);
		// The first web view in the depth-first order of the top window's visible views.
		WebView web = (WebView) views.stream().filter(v -> v instanceof WebView).findFirst()
				.orElseThrow(() -> new AssertionError("no web view on this screen"));
		WebEngine engine = Shadow.extract(web);
		String[] what = action.split("=", 2);
		if (what[0].equals("loaded")) {
			// loaded without a title keeps the title set by an earlier loaded=title.
			engine.title_ = what.length > 1 ? what[1] : engine.title_;
			// The callbacks come in the order of a page load: started, progress 100, finished,
			// then the title when one was given.
			engine.getWebViewClient().onPageStarted(web, web.getUrl(), null);
			engine.getWebChromeClient().onProgressChanged(web, 100);
			engine.getWebViewClient().onPageFinished(web, web.getUrl());
			if (what.length > 1) {
				engine.getWebChromeClient().onReceivedTitle(web, what[1]);
			}
		} else if (what[0].equals("failed")) {
			engine.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
					engine.getLastLoadedUrl());
		} else if (what[0].equals("link")) {
			// As the web view does, the url is loaded only when the client's WebViewClient does
			// not take it over.
			if (!engine.getWebViewClient().shouldOverrideUrlLoading(web, what[1])) {
				web.loadUrl(what[1]);
			}
		} else if (what[0].equals("download")) {
			// The MIME type is guessed from the url's file name; user agent and content
			// disposition are empty and the length is 0.
			engine.getDownloadListener().onDownloadStart(what[1], "", "", URLConnection.guessContentTypeFromName(what[1]), 0);
		} else if (what[0].equals("file")) {
			engine.getWebChromeClient().onShowFileChooser(web,
					files -> System.out.println("  the web page got: " + Arrays.toString(files)), null);
		} else {
			// call=bridge.go=a|b gives object bridge, method go and the strings a and b; limit -1
			// keeps empty strings, so a| gives two arguments, and with no '=' after the method
			// there are none.
			String[] call = what[1].split("=", 2);
			String method = call[0].substring(call[0].indexOf('.') + 1);
			Object object = engine.getJavascriptInterface(call[0].substring(0, call[0].indexOf('.')));
			String[] args = call.length > 1 ? call[1].split("\\|", -1) : new String[0];
			boolean called = false;
			for (Method m : object.getClass().getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					Object[] values = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						// Arguments stay strings, except for long parameters, which get the parsed
						// number.
						values[i] = m.getParameterTypes()[i] == long.class ? (Object) Long.parseLong(args[i]) : args[i];
					}
					m.setAccessible(true);
					// The method runs on a thread of its own, as a page script's call does, and
					// the main looper is run every 20 ms meanwhile, so a method that posts to the
					// UI thread and waits can finish.
					Thread script = new Thread(() -> {
						try {
							Object answer = m.invoke(object, values);
							if (m.getReturnType() != void.class) {
								System.out.println("  the web page got: " + answer);
							}
						} catch (ReflectiveOperationException e) {
							throw new AssertionError(e);
						}
					});
					script.start();
					while (script.isAlive()) {
						shadowOf(Looper.getMainLooper()).idle();
						script.join(20);
					}
					// The loop does not stop at the first match: every public method with that
					// name and argument count is called.
					called = true;
				}
			}
			if (!called) {
				throw new AssertionError("no " + call[0] + " with " + args.length + " arguments in the web page");
			}
		}
	}

	/** The web engine's part of a web view that Robolectric's lacks: a javascript: url runs on the page shown. */
	@Implements(WebView.class)
	public static class WebEngine extends ShadowWebView {
		/**
		 * Set by loaded=title; getTitle returns it in place of the page's own while it is set.
		 */
		String title_;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// javascript: is 11 characters; the rest is recorded as the evaluated script, which
			// show prints as what the page ran.
			if (url.startsWith("javascript:")) {
				evaluateJavascript(url.substring(11), null);
			} else {
				super.loadUrl(url);
			}
		}

		@Implementation
		@Override
		protected String getTitle() {
			return title_ != null ? title_ : super.getTitle();
		}
	}

	/** The device's recorder, which ends itself when its maximum duration has passed on the device's clock. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		@RealObject
		MediaRecorder recorder_;

		@Implementation
		@Override
		protected void start() {
			super.start();
			// Only a recorder with a maximum duration ends itself: the check is posted that many
			// milliseconds ahead on the main looper and fires only if it is still recording and
			// has an info listener.
			if (getMaxDuration() > 0) {
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					if (getState() == STATE_RECORDING && getInfoListener() != null) {
						getInfoListener().onInfo(recorder_, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
					}
				}, getMaxDuration());
			}
		}
	}

	/** The device's video decoder: a video that has no frame of its own shows a grey one. */
	@Implements(MediaMetadataRetriever.class)
	public static class VideoFrames extends ShadowMediaMetadataRetriever {
		@Implementation
		@Override
		protected Bitmap getFrameAtTime() {
			Bitmap frame = super.getFrameAtTime();
			// A frame the library's own retriever gives is kept as it is.
			if (frame == null) {
				frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				frame.eraseColor(Color.GRAY);
			}
			return frame;
		}
	}

	/** The device's camera: its pictures and preview frames show what it sees (camera:file), or grey. */
	@Implements(Camera.class)
	public static class CameraLens extends ShadowCamera {
		/**
		 * Shared by every camera and set by the camera: step; null means the camera sees grey.
		 */
		static Bitmap scene_;
		@RealObject
		Camera camera_;

		/** What the camera sees, fitted in the middle of a frame of that size. */
		static Bitmap frame(int width, int height) {
			Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			frame.eraseColor(scene_ == null ? Color.GRAY : Color.WHITE);
			if (scene_ != null) {
				// Fitted and centred with white bars: a 1000x500 picture in a 640x480 frame scales
				// by min(0.64, 0.96) = 0.64 to 640x320 and sits 80 pixels from the top.
				float scale = Math.min((float) width / scene_.getWidth(), (float) height / scene_.getHeight());
				float w = scene_.getWidth() * scale, h = scene_.getHeight() * scale;
				new Canvas(frame).drawBitmap(scene_, null, new android.graphics.RectF((width - w) / 2, (height - h) / 2,
						(width + w) / 2, (height + h) / 2), null);
			}
			return frame;
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			java.io.ByteArrayOutputStream picture = new java.io.ByteArrayOutputStream();
			// A 640x480 JPEG at quality 90; only the shutter and JPEG callbacks are called, at
			// once and in that order, never the raw one.
			frame(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, picture);
			if (shutter != null) {
				shutter.onShutter();
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(picture.toByteArray(), camera_);
			}
		}

		/** The next preview frame, in the camera's NV21 form, reaches the callback a frame's time later. */
		@Implementation
		@Override
		protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
			// super records the callback first; nothing is sent when there is no callback or the
			// preview is not running.
			super.setOneShotPreviewCallback(callback);
			if (callback == null || !isPreviewing()) {
				return;
			}
			Camera.Size size = camera_.getParameters().getPreviewSize();
			int w = size.width, h = size.height;
			int[] argb = new int[w * h];
			frame(w, h).getPixels(argb, 0, w, 0, 0, w, h);
			// NV21 is a full-size plane of Y bytes followed by one V,U byte pair per 2x2 block:
			// 640x480 gives 307200 + 153600 = 460800 bytes.
			byte[] nv21 = new byte[w * h * 3 / 2];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int c = argb[y * w + x], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
					// Integer RGB to YUV conversion: white (255, 255, 255) gives Y =
					// ((220*255+128)>>8)+16 = 235, and V and U of 128.
					nv21[y * w + x] = channel(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
					if (y % 2 == 0 && x % 2 == 0) {
						// Each even row and column writes its block's pair into row y/2 of the VU
						// plane, V at x and U at x+1, the order NV21 uses.
						nv21[w * h + y / 2 * w + x] = channel(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
						nv21[w * h + y / 2 * w + x + 1] = channel(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					}
				}
			}
			// Posted 33 ms ahead on the main looper, so the frame reaches the callback once the
			// looper's clock gets that far.
			new Handler(Looper.getMainLooper()).postDelayed(() -> callback.onPreviewFrame(nv21, camera_), 33); // a frame's time
		}

		private static byte channel(int value) {
			// Clamped to 0..255 before the cast, so 270 becomes 255 rather than wrapping to 14.
			return (byte) Math.max(0, Math.min(255, value));
		}
	}

	/** The device's video view: what it starts plays for 3 s, as every media file, and then completes. */
	@Implements(VideoView.class)
	public static class VideoPlayer extends ShadowVideoView {
		@Implementation
		@Override
		protected void start() {
			super.start();
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				// Completes only if the view is still in START after 3000 ms, so a pause or stop
				// before then prevents it; the listener gets null for the player.
				if (getCurrentVideoState() == START && getOnCompletionListener() != null) {
					getOnCompletionListener().onCompletion(null);
				}
			}, 3000);
		}
	}

	/**
	 * The device's media store of pictures: the picture files under the storage's DCIM and Pictures folders, as the
	 * media scanner finds them, and those that a gallery hands out; newest (last added) first.
	 */
	public static class MediaStoreImages extends ContentProvider {
		/**
		 * Paths in the order added; a picture's id is its index plus one, and paths are never
		 * removed, so ids stay fixed for the run.
		 */
		static final List<String> PICTURES = new ArrayList<>();

		static Uri add(String path) {
			// A path already listed keeps its id, so adding the same pick twice gives the same
			// uri.
			if (!PICTURES.contains(path)) {
				PICTURES.add(path);
			}
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PICTURES.indexOf(path) + 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only image uris are answered; any other gets null.
			if (!uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) {
				return null;
			}
			String[] columns = projection != null ? projection
					: new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
			MatrixCursor rows = new MatrixCursor(columns);
			for (int i = PICTURES.size() - 1; i >= 0; i--) {
				// A uri with an id, such as .../external/images/media/3 with four path segments,
				// gives only that picture's row; the bare collection gives every row, newest
				// first.
				if (uri.getPathSegments().size() > 3 && Long.parseLong(uri.getLastPathSegment()) != i + 1) {
					continue;
				}
				Object[] row = new Object[columns.length];
				for (int c = 0; c < columns.length; c++) {
					// _ID and DATA are filled in; any other column asked for is null.
					row[c] = columns[c].equals(MediaStore.Images.Media._ID) ? (Object) (long) (i + 1)
							: columns[c].equals(MediaStore.Images.Media.DATA) ? PICTURES.get(i) : null;
				}
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** A picture saved to the gallery: a new file under Pictures/, which openFile then writes. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// Named after the current count: with two pictures listed the new file is saved2.jpg
			// and gets id 3, and it exists only once openFile writes it.
			return add(new File(dir, "saved" + PICTURES.size() + ".jpg").getPath());
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The id maps back to its path by index; an id never given out throws
			// IndexOutOfBoundsException.
			return ParcelFileDescriptor.open(new File(PICTURES.get((int) ContentUris.parseId(uri) - 1)),
					ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		/** The saved picture published: printed with its size and middle colour. */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			String path = PICTURES.get((int) ContentUris.parseId(uri) - 1);
			Bitmap saved = BitmapFactory.decodeFile(path);
			System.out.printf("  media store: %s saved, %dx%d, #%06x%n", path, saved.getWidth(), saved.getHeight(),
					saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) & 0xffffff);
			return 1;
		}
	}

	/** The system's package installer (package=version) or uninstaller (package), with its broadcast. */
	private void installer(String[] packageVersion) {
		// With a version the package is added to the package manager, without one it is removed;
		// either way the matching broadcast follows, with a package: uri.
		if (packageVersion.length > 1) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageVersion[0];
			info.versionName = packageVersion[1];
			shadowOf(app_.getPackageManager()).installPackage(info);
		} else {
			shadowOf(app_.getPackageManager()).removePackage(packageVersion[0]);
		}
		app_.sendBroadcast(new Intent(packageVersion.length > 1 ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:" + packageVersion[0])));
	}

	/**
	 * Writes an upload task (the file's text as its params, its name as the task's) into the client's upload
	 * database, which the client has made by then, and starts the upload service: nothing in the client creates
	 * upload tasks, their creator is outside it.
	 */
	private void queueUpload(File params) throws IOException {
		String text = new String(Files.readAllBytes(params.toPath()), StandardCharsets.UTF_8).replace("$port", port_)
				.replace("$sdcard", Environment.getExternalStorageDirectory().getPath());
		// OPEN_READWRITE without CREATE_IF_NECESSARY: the database file must already exist.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app_.getDatabasePath("upload.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE)) {
			db.execSQL("insert into uploadtask (name, isusewifi, params) values (?, '0', ?)",
					new Object[] { params.getName(), text });
		}
		// The start is only recorded; settle then starts the service through startService like the
		// client's own starts.
		app_.startService(new Intent("android.intent.action.RUN").setClassName(app_, "com.welmerex.upload.UpLoadService"));
	}

	/** An incoming SMS, as the device delivers it to the client in front: SMS_RECEIVED with its PDU. */
	private void receiveSms(String text) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The running tasks are set to the current activity alone, so a check of which activity is
		// in front finds the client's.
		task.topActivity = current().getComponentName();
		shadowOf(app_.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		byte[] message = SmsMessage.getSubmitPdu(null, "10086", text, false).encodedMessage;
		byte[] pdu = new byte[message.length + 1]; // no service centre address
		System.arraycopy(message, 0, pdu, 1, message.length);
		// One PDU in the pdus extra, as SMS_RECEIVED carries it, sent as an ordered broadcast with
		// no required permission.
		app_.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu }), null);
	}

	/** Taps the notification whose title or text holds the words, as a finger on the status bar does. */
	private void tapNotification(String words) throws Exception {
		NotificationManager manager = (NotificationManager) app_.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Title, text and ticker are joined, with null written as null, and searched for the
			// words; the first notification that matches is tapped.
			if ((String.valueOf(n.extras.get(Notification.EXTRA_TITLE)) + " " + n.extras.get(Notification.EXTRA_TEXT)
					+ " " + n.tickerText).contains(words)) {
				// Sending the content intent records whatever it starts, and settle then launches
				// it.
				n.contentIntent.send();
				return;
			}
		}
		throw new AssertionError("no notification showing \"" + words + "\"");
	}

	/** A view of the top window by its id name, or by the text it shows. */
	private View find(View root, String key, boolean byText) {
		List<View> views = new ArrayList<>();
		collect(root, views);
		int nth = 1;
		// A trailing #n picks the n-th match: save#2 looks for the second view with id save.
		if (key.matches(".+#\\d+")) {
			nth = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
			key = key.substring(0, key.lastIndexOf('#'));
		}
		int id = app_.getResources().getIdentifier(key, "id", app_.getPackageName());
		for (View v : views) {
			// Matches go in the depth-first order of collect; by text the whole trimmed text must
			// equal the key, and by id the name must exist in the client's resources, as 0 matches
			// nothing.
			if ((byText ? v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText()).trim())
					: id != 0 && v.getId() == id) && --nth == 0) {
				return v;
			}
		}
		throw new AssertionError("no view " + (byText ? "showing \"" + key + "\"" : "#" + key) + " on this screen");
	}

	private void tap(View v) {
		// A disabled view takes no tap, so the step does nothing beyond printing that.
		if (!v.isEnabled()) {
			System.out.println("  (disabled: the tap does nothing)");
			return;
		}
		// Walks up from the view: the first clickable view takes the click, as does the view
		// itself when it is only long-clickable; meeting a list first clicks the row under it as
		// an item, at its position.
		for (View child = v; child != null; ) {
			ViewParent parent = child.getParent();
			if (child.isClickable() || child.isLongClickable() && child == v) {
				child.performClick();
				return;
			}
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			child = parent instanceof View ? (View) parent : null;
		}
		// With nothing clickable above and no list, the view's own performClick still runs.
		v.performClick();
	}

	/** A finger's swipe across the middle of the top window (the activity, or the popup or dialog over it). */
	private void swipe(View root, boolean left) {
		// A left swipe goes from 80% to 20% of the width at mid-height, a right one the other way,
		// with five moves 20 ms apart and the up at 110 ms.
		float y = root.getHeight() / 2f, from = root.getWidth() * (left ? 0.8f : 0.2f), to = root.getWidth() * (left ? 0.2f : 0.8f);
		long down = SystemClock.uptimeMillis();
		finger(root, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 5; i++) {
			finger(root, MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
		}
		finger(root, MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
		// a fling runs a frame at a time: the device's clock moves on a frame between them
		for (int frame = 0; frame < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); frame++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
		}
	}

	/** Runs what the step set going, then follows the activities and services that the app started or ended. */
	private void settle() throws Exception {
		// Stops only after four rounds in a row with nothing started, stopped or finished and the
		// looper idle. Any change resets the count, so settle takes at least 200 ms of real time.
		for (int quiet = 0; quiet < 4; ) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean moved = false;
			ShadowActivity.IntentForResult started;
			while ((started = shadowOf(app_).getNextStartedActivityForResult()) != null) {
				launch(started.intent, started.requestCode);
				moved = true;
			}
			Intent service;
			while ((service = shadowOf(app_).getNextStartedService()) != null) {
				startService(service);
				moved = true;
			}
			while ((service = shadowOf(app_).getNextStoppedService()) != null) {
				stopService(service);
				moved = true;
			}
			if (!stack_.isEmpty()) {
				moved |= createSurfaces();
			}
			// Walked from the top down, so removing one index does not shift those still to be
			// checked.
			for (int i = stack_.size() - 1; i >= 0; i--) {
				if (stack_.get(i).get().isFinishing()) {
					finish(i);
					moved = true;
				}
			}
			if (moved || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = 0;
			} else {
				quiet++;
				Thread.sleep(50); // lets the client's own threads post their answers
			}
		}
	}

	/** The display makes the surface of each surface view that the screen shows, once: its holder's callbacks hear of it. */
	private boolean createSurfaces() throws Exception {
		boolean created = false;
		for (View root : roots()) {
			List<View> views = new ArrayList<>();
			collect(root, views);
			for (View v : views) {
				// Only a view that has been laid out gets a surface, and the surface gets that
				// view's size.
				if (v instanceof SurfaceView && v.getWidth() > 0) {
					ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
					// The callbacks are copied first, since a callback may add or remove callbacks
					// while it is told.
					for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
						if (surfaces_.add(callback)) {
							callback.surfaceCreated(holder);
							callback.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
							created = true;
						}
					}
				}
			}
		}
		return created;
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = activityClass(intent);
		if (cls == null) {
			System.out.println("  -> outside the client: " + intent);
			// An outside screen is remembered only when started for a result, for the result: step
			// to answer.
			if (requestCode >= 0) {
				outside_ = intent;
			}
			return;
		}
		if (!stack_.isEmpty()) {
			// The activity in front is paused and stopped before the new one is created.
			stack_.get(stack_.size() - 1).pause().stop();
		}
		System.out.println("  -> activity " + cls.getSimpleName());
		// setup takes the activity through create, start, post-create, resume and visible.
		stack_.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes_.add(requestCode);
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		// An implicit intent counts only if it resolves to an activity of the client's own
		// package, and an explicit one only if it names that package.
		if (component == null) {
			ResolveInfo info = app_.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app_.getPackageName().equals(info.activityInfo.packageName)) {
				return null;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		if (!app_.getPackageName().equals(component.getPackageName())) {
			return null;
		}
		return (Class<? extends Activity>) Class.forName(component.getClassName());
	}

	private void finish(int index) {
		// Only the top activity is still running; those below were paused and stopped by launch,
		// so only the top one is paused and stopped before destroy.
		boolean top = index == stack_.size() - 1;
		ActivityController<? extends Activity> gone = stack_.remove(index);
		int requestCode = requestCodes_.remove(index);
		Activity finished = gone.get();
		if (top) {
			gone.pause().stop();
		}
		gone.destroy();
		System.out.println("  <- finished " + finished.getClass().getSimpleName());
		if (top && !stack_.isEmpty()) {
			ActivityController<? extends Activity> below = stack_.get(stack_.size() - 1);
			// The activity below gets the finished one's result code and data only when the
			// finished one was on top and was started for a result; it is then restarted and
			// resumed.
			if (requestCode >= 0) {
				ShadowActivity shadow = shadowOf(finished);
				shadowOf(below.get()).receiveResult(new Intent().setComponent(finished.getComponentName()),
						shadow.getResultCode(), shadow.getResultIntent());
			}
			below.restart().resume();
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		// A service of another package, or an intent without a component, is only printed.
		if (component == null || !app_.getPackageName().equals(component.getPackageName())) {
			System.out.println("  -> service outside the client: " + intent);
			return;
		}
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
		for (ServiceController<? extends Service> running : new ArrayList<>(services_)) {
			// A service of the same class that stopped itself is destroyed and replaced; one still
			// running gets another onStartCommand with the new intent.
			if (running.get().getClass() == cls && shadowOf(running.get()).isStoppedBySelf()) {
				running.destroy();
				services_.remove(running);
			} else if (running.get().getClass() == cls) {
				running.withIntent(intent).startCommand(0, services_.size());
				return;
			}
		}
		System.out.println("  -> service " + cls.getSimpleName());
		// A new service is created and gets start id 1.
		services_.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
	}

	private void stopService(Intent intent) {
		for (ServiceController<? extends Service> running : new ArrayList<>(services_)) {
			// Every running service of the named class is destroyed; an intent without a component
			// stops nothing.
			if (intent.getComponent() != null && running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				running.destroy();
				services_.remove(running);
				System.out.println("  <- service stopped " + running.get().getClass().getSimpleName());
			}
		}
	}

	private Activity current() {
		return stack_.get(stack_.size() - 1).get();
	}

	/** The windows of the current screen, bottom first: the current activity, then its dialogs and popups. */
	private List<View> roots() throws Exception {
		List<View> roots = new ArrayList<>();
		if (stack_.isEmpty()) {
			return roots;
		}
		List<View> otherActivities = new ArrayList<>();
		for (ActivityController<? extends Activity> c : stack_) {
			otherActivities.add(c.get().getWindow().getDecorView());
		}
		View mine = current().getWindow().getDecorView();
		// Other activities' windows stay in the global list while they live, so they are left out,
		// and only windows over the current activity follow it.
		otherActivities.remove(mine);
		roots.add(mine);
		for (View v : windowViews()) {
			// Windows come in the order the window manager added them, so the last one is in
			// front.
			if (v != mine && !otherActivities.contains(v) && v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
				roots.add(v);
			}
		}
		return roots;
	}

	private View topRoot() {
		try {
			List<View> roots = roots();
			return roots.get(roots.size() - 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static List<View> windowViews() throws Exception {
		// The window manager's global list of root views is a hidden field, read by reflection;
		// the list is copied, so windows added later do not change the one in use.
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		return new ArrayList<>((List<View>) views.get(instance));
	}

	private static void collect(View v, List<View> out) {
		// An invisible or gone view and everything under it are left out, so taps, texts and web
		// views are found only where the user could see them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Prints the screen's visible texts and writes its PNG. */
	private void show(String step) throws Exception {
		// Settles first, so the report shows the screen after everything the step set going has
		// run.
		settle();
		System.out.println("== " + (step_ == 0 ? "" : step_ + ". ") + step);
		List<Toast> toasts = shadowOf(app_).getShownToasts();
		if (toasts.size() > toasts_) {
			toasts_ = toasts.size();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager notices = (NotificationManager) app_.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notices).getAllNotifications()) {
			String text = n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT);
			if (n.contentView != null) { // the client's own layout: its texts
				List<View> views = new ArrayList<>();
				// A custom notification layout is inflated into a throwaway FrameLayout to read
				// its texts, which then replace title and text after the ticker.
				collect(n.contentView.apply(app_, new android.widget.FrameLayout(app_)), views);
				String texts = views.stream().filter(v -> v instanceof TextView && ((TextView) v).length() > 0)
						.map(v -> " " + ((TextView) v).getText()).reduce("", String::concat);
				text = texts.isEmpty() ? text : n.tickerText + ":" + texts;
			}
			if (notifications_.add(text)) {
				System.out.println("  notification: " + text);
			}
		}
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sent != null && !(sent.getDestinationAddress() + sent.getText()).equals(sms_)) {
			sms_ = sent.getDestinationAddress() + sent.getText();
			System.out.println("  sms sent to " + sent.getDestinationAddress() + ": " + sent.getText());
		}
		if (stack_.isEmpty()) {
			System.out.println("  (the client has ended)");
			// The step still counts, so the numbers stay in line with the steps given.
			step_++;
			return;
		}
		List<View> roots = roots();
		System.out.println("  screen: " + current().getClass().getSimpleName() + (roots.size() > 1 ? " + " + (roots.size() - 1) + " window(s)" : ""));
		for (View root : roots) {
			List<View> views = new ArrayList<>();
			collect(root, views);
			for (View v : views) {
				// Only ids of the client's own resources, with 0x7f in the top byte as in
				// 0x7f0a0012, are printed by name.
				String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? "#" + app_.getResources().getResourceEntryName(v.getId()) : "";
				if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
					System.out.println("  " + id + (id.isEmpty() ? "" : " ") + "\"" + ((TextView) v).getText() + "\"");
				} else if (v instanceof WebView) {
					System.out.println("  " + id + (id.isEmpty() ? "" : " ") + "(web view) " + shadowOf((WebView) v).getLastLoadedUrl());
					String ran = shadowOf((WebView) v).getLastEvaluatedJavascript();
					if (ran != null && !ran.equals(webRan_)) {
						System.out.println("  the web page ran: " + (webRan_ = ran));
					}
				} else if (!id.isEmpty() && (v.isClickable() || v instanceof EditText)) {
					System.out.println("  " + id + (v instanceof EditText ? " (field)" : " (button)"));
				}
			}
		}
		writePng(roots);
		step_++;
	}

	private void writePng(List<View> roots) throws IOException {
		View base = roots.get(0);
		// The PNG takes the current activity's window size, at least 1x1, so createBitmap does not
		// throw on a window not yet laid out.
		int width = Math.max(1, base.getWidth()), height = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			if (root.getWidth() == 0) {
				// A window not yet laid out is measured to fit the screen and laid out at its own
				// size.
				root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
				root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			}
			// Centred by default, so a 600x400 dialog on 1080x1920 is drawn at (240, 760); left
			// and top gravity use the window's x and y, and bottom gravity counts y up from the
			// bottom.
			int x = (width - root.getWidth()) / 2, y = (height - root.getHeight()) / 2;
			if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					// A dimming window darkens everything drawn before it by its dim amount, 0.5
					// giving alpha 127.
					canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
				}
				int gravity = lp.gravity;
				if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
					x = lp.x;
				}
				if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
					y = lp.y;
				} else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
					y = height - root.getHeight() - lp.y;
				}
			}
			if (root == base) {
				// The activity's own window always starts at the corner.
				x = y = 0;
			}
			canvas.save();
			canvas.translate(x, y);
			root.draw(canvas);
			canvas.restore();
		}
		// Named by step number and activity, e.g. 03-MainActivity.png.
		File png = new File(screens_, String.format("%02d-%s.png", step_, current().getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  png: " + png.getPath());
	}

	/** Puts the device on a Wi-Fi network of this name, at the loopback address. */
	private void connectWifi(String ssid) {
		WifiManager wifi = (WifiManager) app_.getSystemService(android.content.Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
		ConnectivityManager cm = (ConnectivityManager) app_.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Both the active network and the Wi-Fi network info are set, so a check of either finds
		// Wi-Fi connected.
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
	}

	private static void copyTree(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				// The walk starts with from itself, whose relative path is empty and resolves to
				// to. Resolving the relative path as a string lets the two paths belong to
				// different file systems.
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					// Existing files are overwritten; files already in to but not in from are
					// kept.
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
