/*
 * A service whose only work is a timer on the main thread. onCreate sets the shared Services
 * fields and starts a chain in which each sync reposts itself POLL_MS later. onDestroy removes the
 * pending run, which ends the chain. onBind returns null, so the service can be started but not
 * bound.
 */
package com.welmerex.xpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.manager.ConfigMng;
import com.welmerex.xpush.manager.Services;

/**
 * The push client: while it runs (the client starts it when the push setting is on), it asks
 * the platform server for the client's new push messages every POLL_MS; the push store takes
 * and hands them on (Services.docMng.syncDoc).
 */
public class BackgroundService extends Service {
	public static final long POLL_MS = 30000;
	/**
	 * The push client's context, also set by the SMS receiver when a push SMS wakes the store.
	 */
	public static Context context;

	/**
	 * The main looper makes syncDoc run on the main thread.
	 */
	private final Handler handler_ = new Handler(Looper.getMainLooper());
	private final Runnable sync_ = new Runnable() {
		@Override
		public void run() {
			Services.docMng.syncDoc();
			// Reposting after the sync keeps a single pending run and measures POLL_MS from the
			// end of the last sync.
			handler_.postDelayed(this, POLL_MS);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		Services.context = this;
		Services.configMng = new ConfigMng(this);
		Services.initEventHandle();
		// Global setup runs only when no settings are loaded yet, so a new service instance reuses
		// them.
		if (Global.getOaSetInfo() == null) {
			Global.getGlobal().init(this, 0, true);
		}
		// The first sync runs as soon as the main thread is free, not after one interval.
		handler_.post(sync_);
	}

	@Override
	public void onDestroy() {
		handler_.removeCallbacks(sync_);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
