/*
 * Talks to the platform server. It builds urls from the settings, runs each request on one shared
 * worker thread, and posts the results to the UI thread for SrvManager, LogicManagerModule or
 * AppManager. processEvent turns a registration event into a POST, and rewrites an image request's
 * url so it goes through the server before the request is passed to module 3. Every request goes
 * through open, which applies the proxy and timeouts and throws on any status but 200; readAll,
 * copy and unzip consume the streams it returns. installPackage can also be called directly and
 * runs on the caller's thread.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.UserRegisterEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Module 1: the client's requests to the platform server, at the settings' address
 * (http://mngIp_:mngPort_/, or https://mngIp_:mngSslPort_/ when isUseHttps_), through the
 * settings' proxy when it is enabled. Each request is sent on a worker thread, and what comes
 * back is handed on on the UI thread. The requests, JSON over HTTP:
 *
 * <pre>
 * GET  /apps                     {"apps":[{"appid","name","version","description","size"}]}, size in bytes
 * GET  /apps/{appid}/icon        the app's icon file (404 when it has none)
 * GET  /apps/{appid}/package     a zip of the app's folder, its files at the top
 * POST /register {"ec","name","phone"}   {"result":"ok"}
 * POST /showcenter/exit {}       {"result":"ok"}
 * GET  /apps/{appid}/file?url=u  a file of the app's server at the url u, fetched by the platform
 *                                server for the client (an image of a page's control)
 * GET  /client                   {"version","url"}, the newest client and the url of its package
 *                                ("" when the server has none)
 * </pre>
 */
public class ConnManagerModule implements EventManager.Module {
	private static final String TAG = "ConnManagerModule";

	/**
	 * A single thread, so requests run one after another in the order they were queued; an app
	 * list and its icons finish before a later package download starts.
	 */
	private final ExecutorService worker_ = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper, so every receiver of a result runs on the UI thread.
	 */
	private final Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void processEvent(EventObj event, Context context) {
		if (event instanceof UserRegisterEvent) {
			UserRegisterEvent register = (UserRegisterEvent) event;
			JSONObject user = new JSONObject();
			try {
				user.put("ec", register.userEc).put("name", register.userName)
						.put("phone", register.userPhone);
			} catch (Exception e) {
				// put fails only for numbers that JSON can't hold
			}
			// Sent with whatever fields were put, even if a put failed.
			send("register", user);
		} else if (event instanceof ConnentURLEvent && ((ConnentURLEvent) event).isGetImgReq_) {
			// module 3 fetches it from the platform server and answers through CallBackManager
			ConnentURLEvent image = (ConnentURLEvent) event;
			try {
				image.postParam_.put("url", url("apps/" + encode(image.appid_) + "/file?url="
						+ encode(image.postParam_.get("url"))).toString());
			} catch (IOException e) {
				// When the url can't be built, postParam_ is left unchanged and the request still
				// goes on with its own url.
				Log.e(TAG, "image: " + e);
			}
			// Handed over on the caller's thread; module 3 moves the fetch onto its own workers.
			EventManager.getInstance().sendEvent(3, image, context);
		}
	}

	/**
	 * Tells the server that the client left the demo center.
	 */
	public void exitShowCenter() {
		send("showcenter/exit", new JSONObject());
	}

	/**
	 * Asks for the server's app list and saves each app's icon as getIconPath(appid); the list's
	 * text then goes to SrvManager.processSrvMngList, or null when it could not be had.
	 */
	public void requestAppList(final Context context) {
		worker_.execute(new Runnable() {
			@Override
			public void run() {
				String list = null;
				try {
					// The text is kept as it came, so SrvManager parses it itself. The icons below
					// are fetched one at a time before the answer is posted.
					list = new String(readAll(open("GET", "apps", null)), "UTF-8");
					JSONArray apps = new JSONObject(list).getJSONArray("apps");
					for (int i = 0; i < apps.length(); i++) {
						// An icon that fails with an IOException is skipped inside saveIcon. Any
						// other failure, such as bad JSON or a missing "appid", drops the whole
						// list.
						saveIcon(apps.getJSONObject(i).getString("appid"));
					}
				} catch (Exception e) {
					Log.e(TAG, "app list: " + e);
					// Reset so that a list whose icons were not all handled is never passed on,
					// even when its text arrived.
					list = null;
				}
				final String answer = list;
				handler_.post(new Runnable() {
					@Override
					public void run() {
						SrvManager.processSrvMngList(answer, context);
					}
				});
			}
		});
	}

	/**
	 * Asks for the newest client; the answer then goes to LogicManagerModule.processClientVersion,
	 * or null when it could not be had.
	 */
	public void requestClientVersion(final Context context) {
		worker_.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject version = null;
				try {
					// Any failure, network or JSON, leaves null, which processClientVersion shows
					// as a failed connection.
					version = new JSONObject(new String(readAll(open("GET", "client", null)), "UTF-8"));
				} catch (Exception e) {
					Log.e(TAG, "client version: " + e);
				}
				final JSONObject answer = version;
				handler_.post(new Runnable() {
					@Override
					public void run() {
						LogicManagerModule.processClientVersion(answer, context);
					}
				});
			}
		});
	}

	/**
	 * Downloads the app's package and unpacks it as root + "apps/<appid>/", in place of what was
	 * there; then AppManager reads the installed apps again.
	 */
	public void requestAppPackage(final String appid) {
		worker_.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The package stream is read and closed by installPackage on this worker
					// thread.
					installPackage(appid, open("GET", "apps/" + encode(appid) + "/package", null));
				} catch (Exception e) {
					Log.e(TAG, "package of " + appid + ": " + e);
				}
				// The installed apps are searched again even after a failure, so the list matches
				// what is on disk.
				handler_.post(new Runnable() {
					@Override
					public void run() {
						AppManager.getInstance().searchInstalledWidget();
					}
				});
			}
		});
	}

	/**
	 * @return where the icon of a server app is kept
	 */
	public static String getIconPath(String appid) {
		return Utils.getSysFilePath("appicon", appid);
	}

	/**
	 * The answer is only logged; no caller learns whether the POST succeeded.
	 */
	private void send(final String path, final JSONObject body) {
		worker_.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, path + ": " + new String(readAll(open("POST", path, body)), "UTF-8"));
				} catch (Exception e) {
					Log.e(TAG, path + ": " + e);
				}
			}
		});
	}

	private void saveIcon(String appid) throws IOException {
		File icon = new File(getIconPath(appid));
		// The parent folder is made first so that the write can't fail for a missing folder.
		icon.getParentFile().mkdirs();
		try {
			byte[] bytes = readAll(open("GET", "apps/" + encode(appid) + "/icon", null));
			FileOutputStream out = new FileOutputStream(icon);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			// Any earlier icon is also removed, for example when the server now answers 404, so a
			// missing file means the app has no icon.
			icon.delete();
		}
	}

	/**
	 * @return the answer's body; an answer other than 200 throws
	 */
	private static InputStream open(String method, String path, JSONObject body) throws IOException {
		OaSetInfo set = Global.getOaSetInfo();
		URL url = url(path);
		// The proxy is read from the settings on every call, so changed settings take effect on
		// the next request.
		Proxy proxy = set.proxyenable ? new Proxy(Proxy.Type.HTTP,
				new InetSocketAddress(set.proxyip, set.proxyport)) : Proxy.NO_PROXY;
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
		// 10 s to connect and 30 s between reads; a stalled server gives a timeout IOException,
		// which each caller logs.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		// Only a non-null body makes the request send one; the GETs pass null.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		// Any status but exactly 200 throws, including other 2xx codes such as 204.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException(url + " answered " + conn.getResponseCode());
		}
		// The caller owns the stream: readAll closes it, and installPackage closes it in its
		// finally.
		return conn.getInputStream();
	}

	/**
	 * @return the platform server's url of the path (and query)
	 */
	private static URL url(String path) throws IOException {
		OaSetInfo set = Global.getOaSetInfo();
		return set.isUseHttps_ ? new URL("https", set.mngIp_, set.mngSslPort_, "/" + path)
				: new URL("http", set.mngIp_, set.mngPort_, "/" + path);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(in, bytes);
		in.close();
		return bytes.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}

	private static void unzip(InputStream in, File dir) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		dir.mkdirs();
		for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
			File file = new File(dir, entry.getName());
			// Each entry must resolve, after canonicalization, to a path inside dir. The trailing
			// separator keeps a sibling such as "app1x" from passing as inside "app1". One such
			// entry stops the whole unpack, and installPackage then deletes the part folder.
			if (!(file.getCanonicalPath() + File.separator).startsWith(dir.getCanonicalPath() + File.separator)) {
				throw new IOException("entry outside the package's folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parents are made for files whose folder entries are absent or come later in the zip.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// copy reads only the current entry's data; getNextEntry then moves on to the next
			// entry.
			copy(zip, out);
			out.close();
		}
		zip.close();
	}

	private static String encode(String segment) throws IOException {
		// Form encoding turns a space into + and a slash into %2F, so an appid stays one path
		// segment.
		return URLEncoder.encode(segment, "UTF-8");
	}

	// ---- the embedding API (ExMobiEngine) ----

	/**
	 * Unpacks an app's package (a zip of the app's folder, its files at the top) as root +
	 * "apps/<appid>/", in place of what was there; a package without config.xml is no app, and
	 * leaves what was there. Runs on the caller's thread.
	 */
	public static void installPackage(String appid, InputStream zip) throws IOException {
		// Unpacks into a separate part folder first, so a bad package leaves the installed app as
		// it was.
		File part = new File(Utils.getSysFilePath("tmp", appid + ".part"));
		File dir = new File(Global.getFileRootPath() + "apps/" + appid);
		try {
			// Clears anything left by an earlier failed install.
			FileUtils.deleteFolder(part);
			unzip(zip, part);
			// For example, a zip whose files sit under a top folder has no config.xml at its top
			// and is refused.
			if (!new File(part, "config.xml").isFile()) {
				throw new IOException("no config.xml in the package");
			}
			// Only now is the old app removed; between this and the rename the app is absent.
			FileUtils.deleteFolder(dir);
			dir.getParentFile().mkdirs();
			// renameTo reports failure by returning false, which is turned into an exception here.
			if (!part.renameTo(dir)) {
				throw new IOException("can't move " + part + " to " + dir);
			}
		} finally {
			// Always closes the caller's stream and deletes the part folder; after a successful
			// rename the part folder no longer exists.
			zip.close();
			FileUtils.deleteFolder(part);
		}
	}
}
