/*
 * The base type of every event, together with a few small event types and the cache folder paths
 * that the modules share.
 */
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
		/**
		 * False by default; the sender sets it while a page switch is animated.
		 */
		public boolean isPageSwitch;
	}

	/**
	 * A tap on the page at x_, y_ (page pixels), which the views under it are offered in turn.
	 */
	public static class TouchEvent extends EventObj {
		public int x_;
		public int y_;

		public TouchEvent(int x, int y) {
			x_ = x;
			y_ = y;
		}
	}

	/**
	 * A cached audio file: its folder and name, its type and the time it was last used
	 * (Utils.getDateString).
	 */
	public static class AudioData extends EventObj {
		public String forderName_;
		public String fileName_;
		public String updatetime_;
		public String type_;
	}

	// ---- media screens ----

	/**
	 * The folder of the album control's downloaded pictures, root + "data/albumcache/"; Global.init
	 * sets it.
	 */
	public static String ALUBIMG_CACHEDIR = "";
}
