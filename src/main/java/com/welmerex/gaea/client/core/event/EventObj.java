package com.welmerex.gaea.client.core.event;

/**
 * An event that EventManager hands to a module.
 */
public class EventObj {
	/**
	 * The folder of cached images, root + "data/imgcache/"; Global.init sets it.
	 */
	public static String IMG_CACHEDIR = "";

	/**
	 * Asks a page to paint; isPageSwitch while a page switch is animated.
	 */
	public static class DrawViewEvent extends EventObj {
		public boolean isPageSwitch;
	}

	// ---- media screens ----

	/**
	 * The folder of the album control's downloaded pictures, root + "data/albumcache/"; Global.init
	 * sets it.
	 */
	public static String ALUBIMG_CACHEDIR = "";
}
