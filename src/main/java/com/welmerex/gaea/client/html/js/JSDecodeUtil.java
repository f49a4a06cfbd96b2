/*
 * Bridges page script to the scanner activity. Script sets the options through the jsSet_
 * properties; startDecode sends them as intent extras and publishes this object in jsDecodeHolder.
 * Results come back through afterReturn for each code, or through onActivityResult when the
 * scanner closes. Both store the result fields and then run onCallback, so the callback reads
 * value, format, time and list itself. A result field keeps its earlier value when a later result
 * does not carry it.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import decode.CaptureActivity;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Script object "DecodeUtil": startDecode() opens the scanner (decode.CaptureActivity) with the
 * properties mode ("0" two-dimensional codes, else bar codes), type (0 one code, 1 a list
 * confirmed with OK, 2 each code at once), photo (the album button) and sound (the beep file).
 * onCallback runs for each code of type 2 and when the scanner closes; then isSuccess(), value,
 * format, time and, for type 1, list (text#gaea#FORMAT each) hold the result.
 */
public class JSDecodeUtil extends ScriptableObject {
	/**
	 * The request code handed to startActivityForResult, so a result that carries it belongs to
	 * the scanner.
	 */
	public static final int REQUEST_DECODE = 1912;
	/**
	 * The object whose scanner is open; the scanner hands it each code of type 2.
	 */
	public static JSDecodeUtil jsDecodeHolder;

	private String mode_ = "0";
	private int type_;
	private boolean photo_;
	private String sound_ = "";
	private Function onCallback_;
	private boolean isSuccess_;
	private String value_ = "";
	private String format_ = "";
	private String time_ = "";
	private ArrayList<String> list_ = new ArrayList<String>();

	@Override
	public String getClassName() {
		return "DecodeUtil";
	}

	public String jsGet_mode() {
		return mode_;
	}

	public void jsSet_mode(String mode) {
		mode_ = mode;
	}

	public int jsGet_type() {
		return type_;
	}

	public void jsSet_type(int type) {
		type_ = type;
	}

	public boolean jsGet_photo() {
		return photo_;
	}

	public void jsSet_photo(boolean photo) {
		photo_ = photo;
	}

	public String jsGet_sound() {
		return sound_;
	}

	public void jsSet_sound(String sound) {
		sound_ = sound;
	}

	public Function jsGet_onCallback() {
		return onCallback_;
	}

	public void jsSet_onCallback(Function onCallback) {
		onCallback_ = onCallback;
	}

	public String jsGet_value() {
		return value_;
	}

	public String jsGet_format() {
		return format_;
	}

	public String jsGet_time() {
		return time_;
	}

	public NativeArray jsGet_list() {
		return new NativeArray(list_);
	}

	public boolean jsFunction_isSuccess() {
		return isSuccess_;
	}

	/**
	 * Opens the scanner from the page.
	 */
	public void jsFunction_startDecode() {
		// The page's context must be an Activity to start the scanner for a result; glob_ is the
		// window that the engine sets when it constructs this object.
		Activity activity = (Activity) glob_.getPageWindow().getContext();
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("Mode", mode_);
		// Always 0 here; afterReturn receives a ctrlId but does not read it.
		intent.putExtra("ScannerctrlId", 0);
		intent.putExtra("type", type_);
		intent.putExtra("photo", photo_ ? 1 : 0);
		intent.putExtra("sound", sound_);
		// Set before the launch, so a type-2 code that arrives while the scanner is open finds
		// this object; onActivityResult clears it.
		jsDecodeHolder = this;
		activity.startActivityForResult(intent, REQUEST_DECODE);
	}

	/**
	 * A code of a scan of type 2.
	 */
	public void afterReturn(boolean isSuccess, String value, String time, String format, int ctrlId) {
		isSuccess_ = isSuccess;
		value_ = value;
		time_ = time;
		format_ = format;
		callback();
	}

	/**
	 * The scanner has closed: its result extras (decodeSucess; styled and formatText of type 0;
	 * styledlist of type 1).
	 */
	public void onActivityResult(int resultCode, Intent data) {
		// Cleared first, so no later code reaches this object once its scanner has closed; with no
		// data, isSuccess_ becomes false.
		jsDecodeHolder = null;
		isSuccess_ = data != null && data.getBooleanExtra("decodeSucess", false);
		// value_ and format_, and below them list_, change only when their extras are present, so
		// a scan of another type leaves the earlier values in place.
		if (data != null && data.getCharSequenceExtra("styled") != null) {
			value_ = data.getCharSequenceExtra("styled").toString();
			format_ = data.getStringExtra("formatText");
		}
		if (data != null && data.getStringArrayExtra("styledlist") != null) {
			list_ = new ArrayList<String>(Arrays.asList(data.getStringArrayExtra("styledlist")));
		}
		callback();
	}

	private void callback() {
		if (onCallback_ != null) {
			onCallback_.call();
		}
	}
}
