/*
 * Holds the context handed in at construction; nothing else is stored or read here.
 */
package com.welmerex.xpush.manager;

import android.content.Context;

/**
 * The push client's configuration, read through the context it was made with.
 */
public class ConfigMng {
	public Context context_;

	public ConfigMng(Context context) {
		context_ = context;
	}
}
