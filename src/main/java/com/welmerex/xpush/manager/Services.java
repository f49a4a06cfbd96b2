/*
 * Static holders shared across the push client; docMng is made eagerly, and initEventHandle only
 * remakes it after it has been set to null.
 */
package com.welmerex.xpush.manager;

import android.content.Context;

/**
 * The push client's shared parts: its context, its configuration and the push store.
 */
public class Services {
	public static Context context;
	public static ConfigMng configMng;
	/**
	 * The push store.
	 */
	public static DocMng docMng = new DocMng();

	/**
	 * Makes the push store ready.
	 */
	public static void initEventHandle() {
		if (docMng == null) {
			docMng = new DocMng();
		}
	}
}
