/*
 * Checks the crash handler that starting WelcomActivity installs: an uncaught exception on another
 * thread is written as a JSON report to emperrorlog_ under the global root path, and the process
 * is killed. The test crashes twice, waiting for each kill, then reads the file back. After one
 * crash errorInfo is a single object; after two it is an array with the newest report last. Each
 * report's stack trace is stored Base64-encoded in errorlog.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import static com.welmerex.gaea.client.html.activity.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.os.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/**
 * The crash log that the client installs when it starts (MyCrashHandler, SaveInfo).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	/**
	 * Read when the test instance is built, before setup installs the client's handler, so restore
	 * can put the earlier handler back for later tests.
	 */
	private final Thread.UncaughtExceptionHandler before_ = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(before_);
	}

	/**
	 * The exception goes uncaught to the default handler, which runs on the dying thread, so join
	 * returns only after the report is written.
	 */
	private static void crash(String message) throws Exception {
		Thread thread = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		thread.start();
		thread.join();
	}

	private static JsonObject log() throws Exception {
		File file = new File(Global.getFileRootPath() + "data/data/emperrorlog_");
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject();
	}

	private static String trace(JsonObject report) {
		return new String(Base64.decode(report.get("errorlog").getAsString(), Base64.DEFAULT));
	}

	@Test
	public void eachCrashOfTheStartedClientAddsItsReportToTheErrorLogAndEndsTheProcess() throws Exception {
		Robolectric.buildActivity(WelcomActivity.class).setup();
		crash("first");
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		JsonObject report = log().getAsJsonObject("errorInfo");
		assertTrue(trace(report), trace(report).startsWith("first\n\t"));
		assertEquals("com.welmerex.gaea.client", report.get("clientpackage").getAsString());

		// Clears the recorded kill so the second wait is satisfied only by the second crash.
		ShadowProcess.reset();
		crash("second");
		waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
		JsonArray reports = log().getAsJsonArray("errorInfo");
		assertEquals(2, reports.size());
		assertTrue(trace(reports.get(1).getAsJsonObject()).startsWith("second\n\t"));
	}
}
