/*
 * Callback pair for installing, updating and removing an app: ExMobiEngine calls exactly one of
 * its two methods for each request.
 */
package com.welmerex.gaea.export;

/**
 * The answer of an ExMobiEngine call that installs, updates or removes an app, given on the UI
 * thread: the operation (SETUP_APP, UPDATE_APP, REMOVE_APP) and, on failure, why (NOT_INIT,
 * BAD_PACKAGE, NOT_INSTALLED).
 */
public interface ExMobiEngineListener {
	/**
	 * Operation codes and error codes both start at 1 and share values, so what an int means
	 * depends on the parameter it arrives in.
	 */
	int SETUP_APP = 1;
	int UPDATE_APP = 2;
	int REMOVE_APP = 3;

	/**
	 * The engine isn't initialised (ExMobiEngine.init, not since exit).
	 */
	int NOT_INIT = 1;
	/**
	 * The zip can't be read, or holds no app (no config.xml at its top).
	 */
	int BAD_PACKAGE = 2;
	/**
	 * The app isn't installed.
	 */
	int NOT_INSTALLED = 3;

	void onSuccess(int operationType);

	/**
	 * message carries one of the error codes, not text.
	 */
	void onError(int operationType, int message);
}
