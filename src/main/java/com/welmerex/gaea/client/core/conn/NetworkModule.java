/*
 * Runs network work off the UI thread. processEvent accepts only events that implement Request,
 * calls their perform on a thread pool, and ignores every other event. The static http helper is a
 * blocking GET or POST for use from those workers.
 */
package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Module 3, the network and downloads: each event it takes is a {@link Request} that does its own network
 * work, which runs here off the UI thread.
 */
public class NetworkModule implements EventManager.Module {

	/**
	 * An event whose network work module 3 runs on its worker threads.
	 */
	public interface Request {
		void perform(Context context);
	}

	/**
	 * A cached pool starts threads as needed, so requests run in parallel and finish in any order.
	 */
	private final ExecutorService workers_ = Executors.newCachedThreadPool();

	@Override
	public void processEvent(final EventObj event, final Context context) {
		// Events that are not Requests are dropped without a word.
		if (event instanceof Request) {
			workers_.execute(new Runnable() {
				@Override
				public void run() {
					((Request) event).perform(context);
				}
			});
		}
	}

	// ---- plain HTTP ----

	/**
	 * Sends a GET, or a POST of the JSON text when there is one, and reads the answer.
	 *
	 * @return the answer's text (UTF-8)
	 * @throws IOException when the server can't be reached or answers other than 2xx
	 */
	public static String http(String url, String json) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (json != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			// Any 2xx status passes here, unlike the platform server requests, which need exactly
			// 200.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException(url + " answers " + connection.getResponseCode());
			}
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// has no token, so the check gives "".
			Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			String text = in.hasNext() ? in.next() : "";
			in.close();
			return text;
		} finally {
			// Disconnects in the finally, also after a bad status or a failed read.
			connection.disconnect();
		}
	}
}
