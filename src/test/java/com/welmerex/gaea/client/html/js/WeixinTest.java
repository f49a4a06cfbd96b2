/*
 * serve() starts a local HTTP server on a free port and writes setting.xml with the app key, the
 * app secret and the server's URL as weixinapiurl. The page's token request then goes to that
 * server on a background module, so tests call SamplePage.settle before reading answers[4]. The
 * first four answers come from the page's load-time calls.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.html.activity.Screens;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSWeixinUtil on a page (weixin.xhtml), over the WeChat plug-in, and its web API requests on
 * module 3 to a local server that the setting weixinapiurl points at; the app's WeChat keys come
 * from the settings too.
 */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
	/**
	 * Null until serve() runs; close() checks for that.
	 */
	private HttpServer server_;
	/**
	 * The request URI the handler saw last, including its query string.
	 */
	private String asked_;

	@After
	public void close() {
		if (server_ != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server_.stop(0);
		}
		Screens.closeAll();
	}

	private void serve(final int status, final String answer) throws IOException {
		// Port 0 lets the system pick a free port, which is read back for the settings.
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server_.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				asked_ = exchange.getRequestURI().toString();
				byte[] body = answer.getBytes("UTF-8");
				// The byte length of the UTF-8 body, not the string length, is given as the
				// content length.
				exchange.sendResponseHeaders(status, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server_.start();
		// The settings are written after the server starts, because the URL needs the chosen port.
		File settings = new File(Environment.getExternalStorageDirectory(), "ExMobi/data/sys/setting.xml");
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), ("<setting><weixinkey>wx1</weixinkey><weixinappsecret>sec1</weixinappsecret>"
				+ "<weixinapiurl>http://127.0.0.1:" + server_.getAddress().getPort() + "</weixinapiurl></setting>")
				.getBytes("UTF-8"));
	}

	@Test
	public void sharingAndSignInAnswerNotSignedInPayAnswersUnpaidAndTheTokenComesFromTheWebApi() throws Exception {
		serve(200, "{\"access_token\":\"T1\",\"openid\":\"O1\"}");
		SamplePage.open("weixin.xhtml");
		assertEquals("false false", SamplePage.eval("state"));
		assertEquals("text not signed in,image not signed in,pay not paid,auth not signed in",
				SamplePage.eval("answers.join()"));

		SamplePage.eval("token('C1')");
		// The request runs off the UI thread, and its callback is posted back to it.
		SamplePage.settle();
		// The app id and secret come from the settings, the code from the script's argument, and
		// the grant type is fixed.
		assertEquals("/sns/oauth2/access_token?appid=wx1&secret=sec1&code=C1"
				+ "&grant_type=authorization_code", asked_);
		// The server's JSON is passed to the page with errcode 0 added.
		assertEquals("token {\"access_token\":\"T1\",\"openid\":\"O1\",\"errcode\":0}", SamplePage.eval("answers[4]"));
	}

	@Test
	public void aFailedWebApiRequestAnswersErrcode7001() throws Exception {
		// Any status other than 200 makes the request fail.
		serve(500, "down");
		SamplePage.open("weixin.xhtml");
		SamplePage.eval("token('C2')");
		SamplePage.settle();
		// A failed request is answered with errcode 7001 and a message instead of the server's
		// body.
		assertEquals("token {\"errcode\":7001,\"errmsg\":\"The network connection failed\"}",
				SamplePage.eval("answers[4]"));
	}
}
