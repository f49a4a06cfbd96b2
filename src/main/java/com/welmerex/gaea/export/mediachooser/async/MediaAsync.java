package com.welmerex.gaea.export.mediachooser.async;

import android.os.AsyncTask;

/**
 * A background task of the media chooser, run on the platform's AsyncTask pool
 * (executeOnExecutor(THREAD_POOL_EXECUTOR, ...)).
 */
public abstract class MediaAsync<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
