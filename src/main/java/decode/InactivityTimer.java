/*
 * Closes the given activity once five minutes pass with no call to onActivity. Each call cancels
 * the pending close and schedules a new one on one background thread, and the close itself is
 * handed to the UI thread. The constructor starts the first countdown.
 */
package decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Ends the scanner after five minutes without a decode, so that an idle camera does not drain the
 * battery.
 */
final class InactivityTimer {
	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private final Activity activity;
	private ScheduledFuture<?> finish;

	InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * Starts the five minutes again.
	 */
	synchronized void onActivity() {
		if (finish != null) {
			finish.cancel(true);
		}
		// An executor that has been shut down refuses new tasks, so this check keeps a late
		// onActivity from throwing and means no close is scheduled after shutdown.
		if (!timer.isShutdown()) {
			finish = timer.schedule(new Runnable() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.finish();
						}
					});
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	synchronized void shutdown() {
		timer.shutdownNow();
	}
}
