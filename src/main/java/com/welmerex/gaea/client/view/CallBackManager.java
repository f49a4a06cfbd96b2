/*
 * Keeps one process-wide, lazily created list of views that wait for answers. Each answer is
 * offered to those views in the order they were put, and offering stops at the first view whose
 * handleEvent returns true.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.view.View;

import java.util.ArrayList;

/**
 * The page controls that wait for answers of their requests: an answer is handed to each
 * control that is put here (View.handleEvent) until one takes it.
 */
public class CallBackManager {
	private static CallBackManager instance_;
	private final ArrayList<View> views_ = new ArrayList<View>();

	public static CallBackManager getInstance() {
		if (instance_ == null) {
			instance_ = new CallBackManager();
		}
		return instance_;
	}

	/**
	 * Keeps the view to hand it the answers of its requests.
	 */
	public void put(View view) {
		// A duplicate (by equals) is ignored, so a view is asked at most once for each answer.
		if (!views_.contains(view)) {
			views_.add(view);
		}
	}

	/**
	 * Forgets the view (when its page closes).
	 */
	public void remove(View view) {
		views_.remove(view);
	}

	/**
	 * Hands the answer to the waiting views.
	 *
	 * @return true when a view took it
	 */
	public boolean callBack(EventObj answer) {
		// Walks a copy so that a handleEvent may put or remove views without a
		// ConcurrentModificationException. Views added during the pass are not asked until the
		// next answer.
		for (View view : new ArrayList<View>(views_)) {
			if (view.handleEvent(answer)) {
				return true;
			}
		}
		return false;
	}
}
