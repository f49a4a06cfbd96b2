/*
 * Runs the push page's calls against a JDK HttpServer on a free loopback port. Before each test,
 * the server records each request as method, URI and body in asked_. It answers code 0 to
 * everything, with a channel list added for paths ending in /channels. After the page opens, the
 * settings' management address is pointed at that port. The page's script functions then fire the
 * requests, and SamplePage.settle waits them out. The page's answers are then compared with what
 * the server saw.
 */
package com.welmerex.gaea.client.html.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.gaea.client.html.activity.Screens;
import com.welmerex.gaea.client.os.Global;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * PushManager on a page (push.xhtml), against a local push server at the settings' address.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
	private HttpServer server_;
	/**
	 * A copy-on-write list, because the handler adds to it on server threads while the test reads
	 * it.
	 */
	private final List<String> asked_ = new CopyOnWriteArrayList<String>();

	@Before
	public void serve() throws IOException {
		// The client id every request carries, c1, comes from this ANDROID_ID.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"c1");
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		server_ = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server_.createContext("/push/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The \\A delimiter makes next() return the whole body as one token. An empty body
				// has no token, so an empty string is recorded, as with the GET.
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				String path = exchange.getRequestURI().getPath();
				asked_.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
						+ (body.hasNext() ? body.next() : ""));
				byte[] answer = (path.endsWith("/channels")
						? "{\"code\":0,\"pushtype\":2,\"channels\":[{\"id\":\"news\",\"params\":[{\"key\":\"city\",\"name\":\"Hangzhou\"}]}]}"
						: "{\"code\":0}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			}
		});
		server_.start();
	}

	@After
	public void close() {
		server_.stop(0);
		Screens.closeAll();
	}

	private void pointTheSettingsAt(int port) {
		// Plain HTTP to loopback on the test server's port.
		Global.getOaSetInfo().mngIp_ = "127.0.0.1";
		Global.getOaSetInfo().mngPort_ = port;
		Global.getOaSetInfo().isUseHttps_ = false;
	}

	@Test
	public void registerChannelsSubscribeAndUnregisterReachThePushServerAndTheirCallbacks() throws Exception {
		SamplePage.open("push.xhtml");
		pointTheSettingsAt(server_.getAddress().getPort());
		// Each of the five calls returns false at once while a busy dialog shows. After settle the
		// dialog is gone, and done() reports all five true.
		assertEquals("false,false,false,false,false", SamplePage.eval("all()"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		SamplePage.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("true,true,true,true,true", SamplePage.eval("done()"));

		List<String> answers = Arrays.asList(((String) SamplePage.eval("answers.join('|')")).split("\\|"));
		// Both lists are sorted so the comparison ignores the order in which the requests
		// complete.
		Collections.sort(answers);
		assertEquals(Arrays.asList("channels 0 2 news:city=Hangzhou", "register 0", "subscribe 0", "unregister 0",
				"unsubscribe 0"), answers);
		List<String> asked = new java.util.ArrayList<String>(asked_);
		Collections.sort(asked);
		assertEquals(Arrays.asList("GET /push/channels?clientid=c1 ",
				"POST /push/register {\"clientid\":\"c1\",\"pushtype\":\"1\",\"types\":[{\"type\":\"tcp\",\"parameter\":\"8080\"}]}",
				"POST /push/subscribe {\"clientid\":\"c1\",\"channels\":[{\"id\":\"news\",\"params\":[{\"key\":\"city\",\"name\":\"Hangzhou\"}]},"
						+ "{\"id\":\"sport\",\"params\":[{\"key\":\"city\",\"name\":\"Hangzhou\"}]}]}",
				"POST /push/unregister {\"clientid\":\"c1\"}",
				"POST /push/unsubscribe {\"clientid\":\"c1\",\"channels\":[\"sport\"]}"), asked);
	}

	@Test
	public void aRequestThatFailsAnswersItsCallbackAndEndsBusyAndASubscribeWithoutParamsOnlyAlerts() throws Exception {
		SamplePage.open("push.xhtml");
		pointTheSettingsAt(server_.getAddress().getPort());
		// Stopping the server before any call makes the register request fail, and its callback
		// gets -1.
		server_.stop(0);
		SamplePage.eval("push.startRegister('1', [])");
		SamplePage.settle();
		assertEquals("register -1", SamplePage.eval("answers.join()"));
		assertEquals("true", SamplePage.eval("String(push.isRegisterSuccess())"));

		SamplePage.eval("push.startSubscribe(['news'])");
		// Idling the looper once is enough here, because no request is made.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("The request's parameters are wrong", ((TextView) alert.findViewById(alert.getContext()
				.getResources().getIdentifier("exmobi_alert_message", "id", alert.getContext().getPackageName())))
				.getText().toString());
		// Nothing reached the server: the register failed, and the subscribe without params only
		// alerted.
		assertTrue(asked_.isEmpty());
	}
}
