package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.html.view.ImageManager;

import java.util.ArrayList;

/**
 * The client's registry: the current foreground context and the activities that the client has
 * open, oldest first.
 */
public class GaeaMain {
	/**
	 * The context of the screen in front; screens set it when they are created and resumed.
	 */
	public static Context context_;

	private static final ArrayList<Activity> activities_ = new ArrayList<Activity>();
	private static final GaeaMain instance_ = new GaeaMain();

	/**
	 * @return the one registry, for its instance members
	 */
	public static GaeaMain getInstance() {
		return instance_;
	}

	public static void setContext(Context context) {
		context_ = context;
	}

	public static Context getContext() {
		return context_;
	}

	public static void addActivity(Activity activity) {
		if (!activities_.contains(activity)) {
			activities_.add(activity);
		}
	}

	/**
	 * Takes the activity off the list and finishes it; screens close themselves through this.
	 */
	public static void removeActivity(Activity activity) {
		activities_.remove(activity);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * @return the activity added last, or null when none is open
	 */
	public static Activity getTopActivity() {
		return activities_.isEmpty() ? null : activities_.get(activities_.size() - 1);
	}

	/**
	 * Finishes every activity on the list, newest first, and empties it.
	 */
	public static void finishAllActivities() {
		while (!activities_.isEmpty()) {
			removeActivity(activities_.get(activities_.size() - 1));
		}
	}

	// ---- the page activity ----

	private static GaeaAndroid gaeaAndroid_;

	/**
	 * @return the page activity while it is open, else null
	 */
	public static GaeaAndroid getGaeaAndroidActivity() {
		return gaeaAndroid_;
	}

	public static void setGaeaAndroidActivity(GaeaAndroid activity) {
		gaeaAndroid_ = activity;
	}

	// ---- download, upload and push ----

	/**
	 * The images of pages and skins.
	 */
	public static ImageManager imagemanager_ = ImageManager.getInstance();
}
