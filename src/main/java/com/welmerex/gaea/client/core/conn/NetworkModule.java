package com.welmerex.gaea.client.core.conn;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;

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

	private final ExecutorService workers_ = Executors.newCachedThreadPool();

	@Override
	public void processEvent(final EventObj event, final Context context) {
		if (event instanceof Request) {
			workers_.execute(new Runnable() {
				@Override
				public void run() {
					((Request) event).perform(context);
				}
			});
		}
	}
}
