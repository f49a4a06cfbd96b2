/*
 * Shared helper for the engine tests: it opens the sample app's engines.xhtml and calls into the
 * page's script. There, answer(name) returns a script function that records what it is called
 * with, and answers collects those records.
 */
package com.welmerex.gaea.export;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.html.activity.Screens;

import org.mozilla.javascript.Function;

/**
 * The sample app's page engines.xhtml, opened from the desktop grid over the start page: its
 * script's answer(name) gives the callbacks that the engines answer, and answers lists what they
 * were called with.
 */
class EnginePage {
	/**
	 * The answer of a sign-in service's stand-in.
	 */
	static final String REFUSED = "{\"code\":-1,\"msg\":\"not signed in\"}";

	static GaeaAndroid open() throws Exception {
		GaeaAndroid activity = Screens.openSample().get();
		Screens.openPage(activity, "engines.xhtml");
		return activity;
	}

	static Function callback(String name) {
		return (Function) Screens.page().js_.callJSFunction("answer", new Object[] { name });
	}

	/**
	 * @return the answers so far, joined by " | "
	 */
	static String answers() {
		// Runs pending main-thread work first, so callbacks the engines have posted reach the
		// script before the answers are read.
		Screens.idle();
		return (String) Screens.page().js_.callJSFunction("answers.join(' | ')");
	}
}
