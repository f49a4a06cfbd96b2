/*
 * Holds the four modules in a lazily filled array and delivers events to them. sendEvent delivers
 * at once on the caller's thread; postEvent delivers later on the main looper. A module number
 * outside 0 to 3 is ignored.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.core.conn.ConnManagerModule;
import com.welmerex.gaea.client.core.conn.NetworkModule;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;

/**
 * Routes events to the client's modules by number: 0 is the windows and pages module, 1 the
 * requests to the platform server, 2 the script and client logic module, 3 the network and
 * downloads.
 */
public class EventManager {

	/**
	 * A module that takes events.
	 */
	public interface Module {
		void processEvent(EventObj event, Context context);
	}

	/**
	 * Made on the first getInstance call; all lookups go through this one instance, so each module
	 * is built once.
	 */
	private static EventManager instance_;
	private final Module[] modules_ = new Module[4];
	private final Handler handler_ = new Handler(Looper.getMainLooper());

	public static EventManager getInstance() {
		if (instance_ == null) {
			instance_ = new EventManager();
		}
		return instance_;
	}

	/**
	 * @return the module of this number, made on first use, or null for an unknown number
	 */
	public Object getModule(int module) {
		if (module < 0 || module >= modules_.length) {
			return null;
		}
		// A slot is filled only on first use. For example, the first sendEvent(1, ...) builds the
		// ConnManagerModule, and later calls reuse it along with its worker thread.
		if (modules_[module] == null && module == 2) {
			modules_[module] = new LogicManagerModule();
		}
		if (modules_[module] == null && module == 0) {
			modules_[module] = new WinManagerModule();
		}
		if (modules_[module] == null && module == 1) {
			modules_[module] = new ConnManagerModule();
		}
		if (modules_[module] == null && module == 3) {
			modules_[module] = new NetworkModule();
		}
		return modules_[module];
	}

	/**
	 * Hands the event to the module at once.
	 */
	public void sendEvent(int module, EventObj event, Context context) {
		Module m = (Module) getModule(module);
		if (m != null) {
			// Runs on the caller's thread; each module decides whether to move its work elsewhere.
			m.processEvent(event, context);
		}
	}

	/**
	 * Hands the event to the module later, on the UI thread.
	 */
	public void postEvent(final int module, final EventObj event, final Context context) {
		// Posted runnables run in order on the main thread, after the work currently running there
		// ends.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				sendEvent(module, event, context);
			}
		});
	}
}
