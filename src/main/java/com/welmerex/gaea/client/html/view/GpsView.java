/*
 * Holds a page's last location fix and turns it into script calls. executeSuccess packs whatever
 * the setters last stored into JSON and passes it to the script of attribute 1220, so the setters
 * must run first for each fix. executeError runs the script of 1221 with no argument. disposed_ is
 * shared by the delayed start, the script runner and dispose, so nothing starts or runs once the
 * page is gone.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.LoactionTask;

import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

/**
 * A page's location (gps): it shows the state of the fix and then the longitude, latitude and
 * address as its text, and runs its onsuccess script with {latitude, longitude, time, address}
 * on each fix and its onerror script when locating stops. The first gps view of a page starts the page's
 * LoactionTask once the page is built, and stops it when the page closes.
 */
public class GpsView extends View {
	private double latitude_;
	private double longitude_;
	private long postime_;
	private String addresses_ = "";
	private LoactionTask task_;
	private boolean disposed_;

	public GpsView(Element element) {
		super(element);
	}

	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// A task is created only when the page lists no gps element at this point. Views that see
		// one already leave task_ null, so their dispose stops nothing.
		if (getPage().getElmentsByTagName("gps").isEmpty()) {
			task_ = new LoactionTask(getPage());
			// Starting is posted to openPageHander instead of done here, so it runs after the
			// current page-building work. The disposed_ check skips it if the page closed first.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					if (!disposed_) {
						task_.startGetGpsLocation();
					}
				}
			});
		}
	}

	/**
	 * Shows the text as the element's text.
	 */
	public void setReuslt(String result) {
		Element text = null;
		// The loop does not stop at the first match, so with several #text children the last one
		// is used.
		for (int i = 0; i < pElement_.getElementCount(); i++) {
			if (pElement_.getElement(i).name_.equals("#text")) {
				text = pElement_.getElement(i);
			}
		}
		if (text == null) {
			// Without a text child one is created, so a result can show on an element that had no
			// text.
			text = new Element("#text", 6, pElement_.document_);
			pElement_.addElement(text);
		}
		// A null result is stored as empty text.
		text.attributes_.setAttribute(201, result == null ? "" : result);
		invalidate();
	}

	public void setLatitude(double latitude) {
		latitude_ = latitude;
	}

	public void setLongitude(double longitude) {
		longitude_ = longitude;
	}

	public void setPostime(long time) {
		postime_ = time;
	}

	public void setAddresses(String addresses) {
		addresses_ = addresses;
	}

	public void executeSuccess() {
		try {
			JSONObject fix = new JSONObject().put("latitude", latitude_).put("longitude", longitude_)
					.put("time", postime_).put("address", addresses_);
			run(1220, new NativeJson(fix.toString()));
		} catch (Exception e) {
			// a position that JSON can't hold (NaN)
		}
	}

	public void executeError() {
		run(1221, null);
	}

	private void run(int attribute, Object arg) {
		String script = getAttributes().getAttribute_Str(attribute, "");
		// The call is skipped after dispose, when the attribute is empty, or when the page has no
		// script engine.
		if (!disposed_ && script.length() > 0 && getPage().js_ != null) {
			getPage().js_.callJSFunction(script, arg == null ? new Object[0] : new Object[] { arg });
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Set after super.dispose, so the posted start and any later callback see it and do
		// nothing.
		disposed_ = true;
		if (task_ != null) {
			task_.stopUpdateLocation();
		}
	}
}
