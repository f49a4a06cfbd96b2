/*
 * Each test writes upload tasks straight into the upload database, points them at a local
 * HttpServer (or, in one test, the PlatformServer), runs UpLoadService under Robolectric and polls
 * the database until the expected number of tasks carry an end time. The handler records each
 * request's method, a fixed set of headers and the body under the request path in got, and answers
 * from replies. The tests then check got against the exact protocol bytes and read back the stored
 * result fields, toasts, broadcasts and notifications. startServer must run first because it
 * initialises Global, which gives the file root that the tests write their files under.
 */
package com.welmerex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/**
 * Background upload: tasks written in the upload DB go to a server of the test's own, in the
 * protocol of the upload service, one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class UpLoadServiceTest {
	/**
	 * Multipart boundary that the expected Content-type header and the expected bodies are built
	 * from, so it must equal the service's boundary character for character.
	 */
	static final String B = "-----------------------7d91e4315304ba";
	/** What the server got, by path: headers and body. */
	final Map<String, String> got = new ConcurrentHashMap<String, String>();
	/** The server's replies, by path. */
	final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/**
	 * A fresh server is made for each test, so got and replies start empty each time.
	 */
	HttpServer server;
	String base;
	Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, and base reads the real port back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The single context "/" catches every path, so one handler serves the query, upload and
		// form URLs alike.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The whole request body is read to end of stream before the reply, so the
				// recorded body is complete.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				for (int b; (b = in.read()) >= 0;) {
					body.write(b);
				}
				String path = ex.getRequestURI().getPath();
				// Recorded as "METHOD range=… type=… id=… length=… lang=… x=…\n" followed by the
				// body; a missing header prints as "null", which the asserts rely on (for example
				// range=null on the GET). A second request to the same path overwrites the first.
				got.put(path, ex.getRequestMethod() + " range=" + ex.getRequestHeaders().getFirst("Content-Range")
						+ " type=" + ex.getRequestHeaders().getFirst("Content-type") + " id="
						+ ex.getRequestHeaders().getFirst("formsubmitid") + " length="
						+ ex.getRequestHeaders().getFirst("form-length") + " lang="
						+ ex.getRequestHeaders().getFirst("Accept-Language") + " x="
						+ ex.getRequestHeaders().getFirst("X-Token") + "\n" + body.toString("UTF-8"));
				// Every path the service reaches on this server needs an entry in replies,
				// otherwise get returns null here.
				byte[] reply = replies.get(path).getBytes("UTF-8");
				// Replies on paths starting with /gzip are compressed and marked with
				// Content-Encoding, so the service's reading of gzipped answers is exercised.
				if (path.startsWith("/gzip")) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream out = new GZIPOutputStream(zipped);
					out.write(reply);
					out.close();
					reply = zipped.toByteArray();
					ex.getResponseHeaders().add("Content-Encoding", "gzip");
				}
				// The declared length is taken after compression, so it matches the bytes actually
				// written.
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		context = RuntimeEnvironment.getApplication();
		Global.getGlobal().init(context);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	void addTask(String name, String params) {
		// Querying through the manager first lets it open its database. The raw open below uses
		// OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already exist.
		UploadDbManager.getInstance(context).queryAllTaskItemSortByTime();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(UploadDbManager.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		// Only name, isusewifi and params are set; every other column keeps its table default.
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("isusewifi", "0");
		row.put("params", params);
		db.insert(UploadDbManager.TABLE, null, row);
		db.close();
	}

	/**
	 * Builds a task's params JSON with an empty queryUrl and the literal requestHeader
	 * "undefined". data is embedded as a JSON string with its quotes escaped, so [{"type":0}]
	 * becomes "data":"[{\"type\":0}]".
	 */
	static String form(String url, String data) {
		return "{\"url\":\"" + url + "\",\"queryUrl\":\"\",\"jobName\":\"j\",\"isOnlyWifi\":false,"
				+ "\"requestHeader\":\"undefined\",\"data\":\"" + data.replace("\"", "\\\"") + "\"}";
	}

	/** Runs the service until the results of n tasks are stored. */
	List<UpTaskDetailItem> runService(int n) throws Exception {
		// Only onCreate is driven here; the test never calls onStartCommand.
		Robolectric.buildService(UpLoadService.class, new Intent("android.intent.action.RUN")).create();
		// At most 200 rounds of about 50 ms, roughly 10 seconds. After that the current rows are
		// returned anyway, and the asserts then report what is missing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			int done = 0;
			for (UpTaskDetailItem item : UploadDbManager.getInstance(context).queryAllTaskItemSortByTime()) {
				// A task counts as done once its endtime is non-empty.
				done += item.endtime.length() > 0 ? 1 : 0;
			}
			if (done == n) {
				// The extra pause and idle let work the service posts to the main looper after
				// storing the last result (toast, broadcast, notification) run before the asserts.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				break;
			}
			Thread.sleep(50);
		}
		return UploadDbManager.getInstance(context).queryAllTaskItemSortByTime();
	}

	@Test
	public void sendsAFileResumingWhereTheServerStandsThenAForm() throws Exception {
		// A 16-byte file; the query reply below says the server already holds 10 bytes of the
		// multipart body.
		File photo = new File(Global.getFileRootPath() + "photo.txt");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		out.write("0123456789abcdef".getBytes("UTF-8"));
		out.close();
		replies.put("/query", "{\"receivedlength\":10}");
		replies.put("/up", "{\"result\":0,\"resulttext\":\"stored\",\"showtype\":0}");
		replies.put("/form", "{\"result\":0,\"resulttext\":\"noted\",\"showtype\":1}");
		String data = "[{\"type\":0,\"name\":\"title\",\"value\":\"hi\"},{\"type\":1,\"name\":\"file\",\"value\":\"file:"
				+ photo.getPath() + "\"}]";
		// requestHeader is itself a JSON string, {"X-Token":"t1"}. The asserts show it sent on
		// both the query and the upload but not on the later form task. The file value carries a
		// "file:" prefix that does not appear in the filename of the body.
		addTask("photo.txt", "{\"url\":\"" + base + "/up\",\"queryUrl\":\"" + base + "/query\",\"jobName\":\"j\","
				+ "\"isOnlyWifi\":false,\"requestHeader\":\"{\\\"X-Token\\\":\\\"t1\\\"}\",\"data\":\""
				+ data.replace("\"", "\\\"") + "\"}");
		addTask("note", form(base + "/form", "[{\"type\":0,\"name\":\"a\",\"value\":\"1\"},{\"type\":0,\"name\":\"b\",\"value\":\"x y\"}]"));

		List<UpTaskDetailItem> tasks = runService(2);

		// Expected multipart body: a leading CRLF before the first boundary, the text part, the
		// file part with "Content-Type:text/plain" (no space), then the closing "--B--\r\n".
		String body = "\r\n--" + B + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nhi\r\n--" + B
				+ "\r\nContent-Disposition: form-data; name=\"file\";filename=\"" + photo.getPath()
				+ "\"\r\nContent-Type:text/plain\r\n\r\n0123456789abcdef\r\n--" + B + "--\r\n";
		String id = tasks.get(0).formsubmitid;
		assertEquals(32, id.length());
		// The GET to queryUrl sends no body but announces the full body length in form-length,
		// under the same 32-character formsubmitid that the upload then uses.
		assertEquals("GET range=null type=multipart/form-data;boundary=" + B + " id=" + id + " length=" + body.length()
				+ " lang=zh-cn x=t1\n", got.get("/query"));
		// Resume from the server's count: if the body is L bytes, the range is "bytes 10-(L-1)/L"
		// and only body.substring(10) is sent.
		assertEquals("POST range=bytes 10-" + (body.length() - 1) + "/" + body.length() + " type=multipart/form-data;boundary="
				+ B + " id=" + id + " length=null lang=zh-cn x=t1\n" + body.substring(10), got.get("/up"));
		// The form fields are joined with & and sent as is; the space in "x y" is not
		// percent-encoded.
		assertEquals("POST range=null type=application/x-www-form-urlencoded; charset=utf-8 id=null length=null"
				+ " lang=zh-cn x=null\na=1&b=x y", got.get("/form"));
		assertEquals("0", tasks.get(0).result);
		assertEquals("stored", tasks.get(0).resultText);
		assertEquals("0", tasks.get(1).result);
		assertEquals("noted", tasks.get(1).resultText);
		assertEquals(1, tasks.get(1).showtype);
		// The form task, whose reply had showtype 1, is reported by a toast; the file task, whose
		// reply had showtype 0, is reported by the broadcast checked below.
		assertEquals("note上传成功", ShadowToast.getTextOfLatestToast());
		Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(context.getPackageName() + ".upload.notify", told.getAction());
		assertEquals("photo.txt上传成功", told.getStringExtra("taskname"));
		assertEquals(Integer.parseInt(tasks.get(0).id), told.getIntExtra("taskid", -1));
		// The spooled request bodies under data/tmp are gone once both tasks end.
		assertTrue(!new File(Global.getFileRootPath() + "data/tmp").exists()
				|| new File(Global.getFileRootPath() + "data/tmp").list().length == 0);
	}

	@Test
	public void aTaskThatFailsOrCannotBeSpooledLeavesTheNextOnesGoing() throws Exception {
		new File(Global.getFileRootPath()).mkdirs();
		// A plain file named "data" at the file root stands where the data/tmp folder would go, so
		// the first task cannot spool its body.
		new FileOutputStream(Global.getFileRootPath() + "data").close();
		replies.put("/refused", "{\"result\":1,\"resulttext\":\"no\",\"showtype\":1}");
		replies.put("/form", "{\"result\":0,\"resulttext\":\"noted\",\"showtype\":1}");
		// This task has no jobName or isOnlyWifi keys, and it points at a file that does not
		// exist.
		addTask("nospool", "{\"url\":\"" + base + "/up\",\"queryUrl\":\"\",\"requestHeader\":\"undefined\",\"data\":"
				+ "\"[{\\\"type\\\":1,\\\"name\\\":\\\"f\\\",\\\"value\\\":\\\"/none\\\"}]\"}");
		// Port 1 on the loopback has nothing listening, so this connection fails; the asserts
		// expect result "1" for it.
		addTask("unreached", form("http://127.0.0.1:1/closed", "[{\"type\":0,\"name\":\"a\",\"value\":\"0\"}]"));
		addTask("refused", form(base + "/refused", "[{\"type\":0,\"name\":\"a\",\"value\":\"1\"}]"));
		addTask("note", form(base + "/form", "[{\"type\":0,\"name\":\"a\",\"value\":\"2\"}]"));

		List<UpTaskDetailItem> tasks = runService(3);

		// Three rows remain: the task that could not be spooled is gone from the database, while
		// each of the others has a result, and nothing reached /up.
		assertEquals(3, tasks.size());
		assertEquals("unreached 1", tasks.get(0).name + " " + tasks.get(0).result);
		assertEquals("refused", tasks.get(1).name);
		assertEquals("1", tasks.get(1).result);
		assertEquals("no", tasks.get(1).resultText);
		assertEquals("note", tasks.get(2).name);
		assertEquals("0", tasks.get(2).result);
		assertEquals(null, got.get("/up"));
	}

	@Test
	public void aFileThatTheServerHoldsWholeEndsItsTaskAndAGzippedReplyIsRead() throws Exception {
		File photo = new File(Global.getFileRootPath() + "photo.txt");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "0123456789abcdef".getBytes("UTF-8"));
		String body = "\r\n--" + B + "\r\nContent-Disposition: form-data; name=\"file\";filename=\"" + photo.getPath()
				+ "\"\r\nContent-Type:text/plain\r\n\r\n0123456789abcdef\r\n--" + B + "--\r\n";
		// The query answers that the server holds the whole body, so the task ends with result "1"
		// and no upload request, as the asserts show.
		replies.put("/query", "{\"receivedlength\":" + body.length() + "}");
		replies.put("/gzip", "{\"result\":0,\"resulttext\":\"noted\",\"showtype\":1}");
		// form() leaves queryUrl empty; the replace fills in the query URL. The file value here
		// has no "file:" prefix.
		addTask("photo.txt", form(base + "/up", "[{\"type\":1,\"name\":\"file\",\"value\":\"" + photo.getPath() + "\"}]")
				.replace("\"queryUrl\":\"\"", "\"queryUrl\":\"" + base + "/query\""));
		// The reply on this path comes back gzipped, and the stored result "0 noted" shows it was
		// read.
		addTask("note", form(base + "/gzip", "[{\"type\":0,\"name\":\"a\",\"value\":\"1\"}]"));

		List<UpTaskDetailItem> tasks = runService(2);

		assertEquals(null, got.get("/up"));
		assertEquals("1", tasks.get(0).result);
		assertEquals("0 noted", tasks.get(1).result + " " + tasks.get(1).resultText);
	}

	@Test
	public void aFileAndAFormReachThePlatformStandInWhichRecordsThemAndTheirResultsShowAsNotifications()
			throws Exception {
		File folder = Files.createTempDirectory("platform").toFile();
		// The platform server writes what it receives under folder and uses url + "/query" as its
		// resume query.
		PlatformServer platform = PlatformServer.start(folder);
		String url = "http://127.0.0.1:" + platform.getPort() + "/upload";
		File photo = new File(Global.getFileRootPath() + "photo.txt");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "0123456789abcdef".getBytes("UTF-8"));
		String data = "[{\"type\":0,\"name\":\"title\",\"value\":\"hi\"},{\"type\":1,\"name\":\"file\",\"value\":\""
				+ photo.getPath() + "\"}]";
		addTask("photo.txt", form(url, data).replace("\"queryUrl\":\"\"", "\"queryUrl\":\"" + url + "/query\""));
		addTask("note", form(url, "[{\"type\":0,\"name\":\"a\",\"value\":\"1\"}]"));

		List<UpTaskDetailItem> tasks = runService(2);
		platform.stop();

		// Local variable that hides the field got. It points to the folder in which the platform
		// stores the file task's parts under its formsubmitid.
		File got = new File(folder, "upload/" + tasks.get(0).formsubmitid);
		assertEquals("0123456789abcdef", new String(Files.readAllBytes(new File(got, "photo.txt").toPath()), "UTF-8"));
		// The text fields of the file task land in form.txt; plain form tasks append to
		// upload/forms.log.
		assertEquals("title=hi\n", new String(Files.readAllBytes(new File(got, "form.txt").toPath()), "UTF-8"));
		assertEquals("a=1\n", new String(Files.readAllBytes(new File(folder, "upload/forms.log").toPath()), "UTF-8"));
		assertEquals("0 0", tasks.get(0).result + " " + tasks.get(1).result);
		// The file task's result notification is posted under its database id.
		Notification told = shadowOf(context.getSystemService(NotificationManager.class))
				.getNotification(Integer.parseInt(tasks.get(0).id));
		assertEquals("photo.txt上传成功", told.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theCancelInTheUploadNotificationDropsTheTaskAndStartsTheServiceAgain() {
		addTask("note", form(base + "/form", "[{\"type\":0,\"name\":\"a\",\"value\":\"1\"}]"));
		String id = UploadDbManager.getInstance(context).queryAllTaskItemSortByTime().get(0).id;
		// The cancel arrives as a broadcast carrying the task's id under ItemId. No service is
		// running at this point.
		context.sendBroadcast(new Intent(context.getPackageName() + ".upload.notify.delete").putExtra("ItemId", id));
		// Idling two seconds of looper time lets the receiver and anything it schedules run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(UploadDbManager.getInstance(context).queryAllTaskItemSortByTime().isEmpty());
		// After the drop the receiver starts UpLoadService again.
		assertEquals(UpLoadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
