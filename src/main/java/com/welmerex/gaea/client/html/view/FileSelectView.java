/*
 * Shows a file-chooser box in the page and starts SelectFileActivity for a result when it is
 * touched. handleEvent stores the touched view in the static waiting_ before starting the chooser.
 * The page activity must later pass the result to chosen, which clears waiting_. On RESULT_OK with
 * a "filename" extra, chosen stores the name, repaints and runs the script of attribute 2002 with
 * it. Only one pending request is tracked, so a second tap before the result replaces the waiting
 * view.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.fileselect.SelectFileActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;

/**
 * The file chooser control (tag fileselect): a box that shows the chosen file's name, else its
 * text. A tap opens the file chooser (SelectFileActivity) at the folder path (the storage's root
 * by default) with the suffixes of filter; the chosen file is the control's value, which the
 * onchange script gets.
 */
public class FileSelectView extends View {
	/**
	 * The request of the file chooser; the page activity hands its result to chosen.
	 */
	public static final int REQUEST = 2101;
	/**
	 * The view that opened the chooser and waits for its result. It is static, so only the latest
	 * tap is remembered, and chosen clears it whether or not a file came back.
	 */
	private static FileSelectView waiting_;
	/**
	 * Full path of the chosen file. Empty means nothing has been chosen yet, and then paint shows
	 * the element's text instead.
	 */
	private String value_ = "";

	public FileSelectView(Element element) {
		super(element);
	}

	/**
	 * The file chooser closed: a chosen file ("filename") is the value of the control that opened
	 * it.
	 */
	public static void chosen(int resultCode, Intent data) {
		FileSelectView view = waiting_;
		// Cleared before the result is checked, so a cancelled chooser leaves no stale view for a
		// later result to fill.
		waiting_ = null;
		if (view != null && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("filename") != null) {
			view.value_ = data.getStringExtra("filename");
			view.invalidate();
			view.runScript(2002, view.value_);
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Width comes from the base view; height is fixed at 48 dp whatever the content.
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(48);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Only the last path segment is painted, e.g. a value of /sdcard/docs/a.txt shows as
		// a.txt.
		paintFrame(g, alloc, null, value_.length() > 0 ? new File(value_).getName() : pElement_.getText().trim());
	}

	@Override
	public boolean handleEvent(EventObj event) {
		if (!(event instanceof EventObj.TouchEvent)) {
			return false;
		}
		// Must be set before the activity starts, because chosen reads it when the result arrives.
		waiting_ = this;
		// An empty folder attribute sends a null path extra; otherwise the folder is resolved
		// against the app and the page's location.
		String path = getAttributes().getAttribute_Str(2803, "");
		Activity top = GaeaMain.getTopActivity();
		top.startActivityForResult(new Intent(top, SelectFileActivity.class)
				.putExtra("path", path.length() > 0 ? Utils.getFilePath(getAppId(), path, getPage().pageLocation_) : null)
				.putExtra("filter", getAttributes().getAttribute_Str(2908, "")), REQUEST);
		return true;
	}
}
