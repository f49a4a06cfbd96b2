/*
 * Keeps the chosen recording's path as the control's value and shows its file name in a framed
 * box. A touch hands this view to RecordActivity through a static field and starts that activity.
 * choose, called when a recording is picked, updates the value, repaints and runs the change
 * script. The folder fields are worked out only once, in the constructor.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.RecordListViewAdappter.RecordInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.RecordActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The recorder control (tag record): a box that shows the chosen recording's name, else its text.
 * A tap opens the recorder (RecordActivity), which records into the control's folder (path,
 * "sys:data/tmp" by default) for at most maxtime seconds (60) and lists the folder's recordings;
 * the one chosen in the list is the control's value, which the onchange script gets.
 */
public class RecordView extends View {
	/**
	 * The path as the page gives it.
	 */
	public String path;
	/**
	 * The folder that new recordings go to.
	 */
	public String startPath;
	/**
	 * The folder whose recordings the list shows first.
	 */
	public String directory;
	/**
	 * The name that a recording's saveDirectory joins to path ("").
	 */
	public String saveDirect = "";
	/**
	 * True once the folder's recordings are in the list.
	 */
	public boolean hasLoad;
	public int maxtime;
	public ArrayList<RecordInfo> recordList = new ArrayList<RecordInfo>();
	private String value_ = "";

	public RecordView(Element element) {
		super(element);
		path = getAttributes().getAttribute_Str(2803, "sys:data/tmp");
		// A sys: path goes to the system resolver; any other path is resolved against the app and
		// the page's location.
		startPath = path.startsWith("sys:") ? Utils.getSysFilePath(path)
				: Utils.getFilePath(getAppId(), path, getPage().pageLocation_);
		directory = startPath;
		try {
			// trim lets " 90 " parse to 90. A value that is not a whole number, such as "1.5",
			// falls back to 60.
			maxtime = Integer.parseInt(getAttributes().getAttribute_Str(2907, "60").trim());
		} catch (NumberFormatException e) {
			maxtime = 60;
		}
	}

	/**
	 * @return the path of the chosen recording, "" before one is chosen
	 */
	public String getValue() {
		return value_;
	}

	/**
	 * The recording was chosen in the list: it is the value, and the onchange script gets its path.
	 */
	public void choose(RecordInfo record) {
		// value_ is set before the repaint is posted and the script runs, so both see the new
		// path.
		value_ = record.path;
		invalidate();
		runScript(2002, value_);
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(48);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Only the file's name is shown: a value of /x/tmp/rec1.amr paints rec1.amr.
		paintFrame(g, alloc, null, value_.length() > 0 ? new File(value_).getName() : pElement_.getText().trim());
	}

	@Override
	public boolean handleEvent(EventObj event) {
		// Every touch event opens the recorder; any other event returns false.
		if (!(event instanceof EventObj.TouchEvent)) {
			return false;
		}
		// Set before the activity starts, because this field is how the activity reaches the
		// control.
		RecordActivity.currentRecordView = this;
		Activity top = GaeaMain.getTopActivity();
		top.startActivity(new Intent(top, RecordActivity.class));
		return true;
	}
}
