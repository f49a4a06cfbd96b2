/*
 * Holds one process-wide list of strings and tells the registered DataSetObservers after each
 * replace or clear through notifyChanged. Callers get the same list object from getPreviewInfo, so
 * a change made through it directly reaches no observer; only setPreviewInfo and clearPrefiewInfo
 * notify.
 */
package com.welmerex.gaea.client.manager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The list that the preview screens page through (image urls or page files, in order), shared
 * by the control that fills it and the pager that shows it; observers hear each change.
 */
public class AdapterDataManager {
	private static AdapterDataManager instance_;
	private final ArrayList<String> previewInfo_ = new ArrayList<String>();
	private final DataSetObservable observers_ = new DataSetObservable();

	/**
	 * Synchronized so that two threads asking at the same time get one instance; only the creation
	 * is guarded.
	 */
	public static synchronized AdapterDataManager getInstance() {
		if (instance_ == null) {
			instance_ = new AdapterDataManager();
		}
		return instance_;
	}

	public void addObserver(DataSetObserver observer) {
		observers_.registerObserver(observer);
	}

	public void clearAllObserver() {
		observers_.unregisterAll();
	}

	/**
	 * @return the list itself, which changes in place
	 */
	public ArrayList<String> getPreviewInfo() {
		return previewInfo_;
	}

	/**
	 * Replaces the list's items.
	 */
	public void setPreviewInfo(List<String> items) {
		// Clearing before adding means the list ends up equal to items, e.g. [a, b] then
		// setPreviewInfo([c]) gives [c], and observers hear only one change.
		previewInfo_.clear();
		previewInfo_.addAll(items);
		observers_.notifyChanged();
	}

	public void clearPrefiewInfo() {
		previewInfo_.clear();
		observers_.notifyChanged();
	}
}
