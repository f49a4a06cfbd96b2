/*
 * A plug-in for the plug-in tests. The client asks createComponent for a type, passes a Host
 * holding its Component and context to _sys_initComponent, and then calls set, init, call and the
 * lifecycle hooks by name. Clock records each hook in calls and keeps set and child values in
 * values, which the tests read back. last holds the most recent clock made.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.welmerex.gaea.client.core.plugin.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plug-in as its maker supplies it: its factory (this class), its context class (Host) and its
 * component (Clock), which the client reaches by reflection.
 */
public class TestPlugin {
	public static Clock last;

	public Clock createComponent(String type) {
		// Only "clock" makes a component, which is stored in last; any other type gives null.
		return "clock".equals(type) ? last = new Clock() : null;
	}

	public static class Host {
		final Component component_;
		final Context context_;

		/**
		 * appId is accepted but not kept.
		 */
		public Host(Component component, String appId, Context context) {
			component_ = component;
			context_ = context;
		}
	}

	public static class Clock {
		public Host host;
		public final Map<String, String> values = new HashMap<String, String>();
		public final List<String> calls = new ArrayList<String>();
		private TextView view_;

		public void _sys_initComponent(Object host) {
			this.host = (Host) host;
		}

		public void init() {
			// Needs host from _sys_initComponent first; the text shows the param named color, as
			// stored by addChildElement.
			view_ = new TextView(host.context_);
			view_.setText("12:00 " + values.get("param.color"));
			calls.add("init");
		}

		public void release() {
			calls.add("release");
		}

		public TextView getView() {
			return view_;
		}

		public void setProjectName(String name) {
		}

		public void set(String key, String value) {
			values.put(key, value);
		}

		public String get(String key) {
			return values.get(key);
		}

		@SuppressWarnings("unchecked")
		public void addChildElement(String tag, Object attributes) {
			Map<String, String> a = (Map<String, String>) attributes;
			// For example, a param child with name color and value red is stored as "param.color"
			// = "red".
			values.put(tag + "." + a.get("name"), a.get("value"));
		}

		public String call(String name, String a1, String a2, String a3, String a4, String a5, String a6, String a7) {
			Component c = host.component_;
			// Each name drives one helper of the component. cache and value return what the helper
			// reads back, open returns the script's result as text, and every other name returns
			// the name itself.
			if (name.equals("cache")) {
				c.helper_setCacheItem(a1, a2);
				return c.helper_getCacheItem(a1);
			} else if (name.equals("notify")) {
				c.helper_callJsFunctionScript("fromPlugin", "{\"n\":" + a1 + "}");
			} else if (name.equals("value")) {
				c.helper_setValue(a1);
				return c.helper_getValue();
			} else if (name.equals("pick")) {
				// The component is given request code 7 before the activity is started with the
				// same code.
				c.helper_setRequestCode(7);
				((Activity) host.context_).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), 7);
			} else if (name.equals("open")) {
				return String.valueOf(c.helper_callJsScript(a1));
			} else if (name.equals("close")) {
				c.helper_closeWindow();
			}
			return name;
		}

		public void onActivityResult(Integer requestCode, Integer resultCode, Object data) {
			calls.add("result " + requestCode + " " + resultCode);
		}

		public Boolean onKeyDown(Integer keyCode, KeyEvent event) {
			calls.add("key " + keyCode);
			// Only the volume-up key is reported as handled.
			return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
		}

		public void onStop() {
			calls.add("stop");
		}
	}
}
