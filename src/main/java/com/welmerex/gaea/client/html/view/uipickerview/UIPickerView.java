/*
 * Turns the options JSON that a page script passes into a Config, and on show opens a
 * WheelMainDialog with it. The constructor runs once for each new UIPickerView(...) and reads its
 * first argument as JSON text. show may be called afterwards; it hands the page and the script
 * callback to WheelMainDialog through static fields before it builds the dialog.
 */
package com.welmerex.gaea.client.html.view.uipickerview;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JSUtil;
import com.welmerex.gaea.client.html.js.JSWindowValue;
import com.welmerex.gaea.client.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.ScriptableObject;

import java.util.ArrayList;

/**
 * The wheel picker as page script makes it: {@code new UIPickerView(options).show(callback)}.
 * options: type "normal" (data: one array of texts for each column) or "union" (data: the first
 * column's items {name, children}, children being the next column's items, the last column's
 * as texts); value: the start texts of the columns; col (else taken from the data);
 * overlayBgColor, overlayOpacity, titleBgColor, titleColor, valueColor, wheelBgColor. The
 * callback gets {code:0, value:[{name, index}, …]} on OK and {code:-1} on cancel, once.
 */
public class UIPickerView extends ScriptableObject {
	private Config config_;
	private HtmlPage page_;

	public UIPickerView() {
	}

	public UIPickerView(JSWindowValue window, Object[] args) throws Exception {
		page_ = window.getPageWindow();
		String text = JSUtil.getParamString(args, 0);
		// With no argument the text is "{}", so every setting keeps Config's default and the data
		// is empty.
		JSONObject options = new JSONObject(text == null ? "{}" : text);
		Config c = new Config();
		c.type = options.optString("type", c.type);
		JSONArray data = options.optJSONArray("data");
		data = data == null ? new JSONArray() : data;
		// The number of columns the data implies; it is used only when options has no col.
		int depth = 0;
		if ("union".equals(c.type)) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject parent = data.getJSONObject(i);
				c.mArrayParentC.add(parent.optString("name"));
				JSONArray children = parent.optJSONArray("children");
				children = children == null ? new JSONArray() : children;
				String[] names = new String[children.length()];
				ArrayList<String[]> grandchildren = new ArrayList<String[]>();
				for (int j = 0; j < names.length; j++) {
					JSONObject child = children.optJSONObject(j);
					// A child may be an object with name and children, or a bare string; a bare
					// string gets an empty grandchildren array, so its third column is empty.
					names[j] = child == null ? children.getString(j) : child.optString("name");
					grandchildren.add(texts(child == null ? null : child.optJSONArray("children")));
					// This gives 3 if any child has a children key, even an empty one, and
					// otherwise 2 once any child exists. For example, [{name:"A",children:["x"]}]
					// gives 2, and parents with no children leave depth at 0.
					depth = Math.max(depth, child != null && child.has("children") ? 3 : 2);
				}
				c.mArrayChildC.add(names);
				c.mArrayChildTwoC.add(grandchildren);
			}
		} else {
			for (int i = 0; i < data.length(); i++) {
				c.mArrayC.add(texts(data.optJSONArray(i)));
			}
			depth = data.length();
		}
		// Kept within 1..3: col 5 gives 3, and empty data with no col gives depth 0 and so 1.
		c.col = Math.max(1, Math.min(3, options.optInt("col", depth)));
		JSONArray value = options.optJSONArray("value");
		if (value != null) {
			// Missing places read as "", meaning no start value.
			c.initfirst = value.optString(0);
			c.initSecond = value.optString(1);
			c.initThird = value.optString(2);
		}
		c.overlayBgColor = options.optString("overlayBgColor", c.overlayBgColor);
		c.overlayOpacity = (float) options.optDouble("overlayOpacity", c.overlayOpacity);
		c.titleBgColor = options.optString("titleBgColor", c.titleBgColor);
		c.titleColor = options.optString("titleColor", c.titleColor);
		c.valueColor = options.optString("valueColor", c.valueColor);
		// The option key is wheelBgColor, while the field is WeelBgColor.
		c.WeelBgColor = options.optString("wheelBgColor", c.WeelBgColor);
		config_ = c;
	}

	private static String[] texts(JSONArray array) {
		String[] texts = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = array.optString(i);
		}
		return texts;
	}

	/**
	 * show(callback): shows the picker; its answer goes to the callback.
	 */
	public void jsFunction_show(Object[] args) {
		// Both fields are static, so they are set again on every show, just before the dialog that
		// reads them is made.
		WheelMainDialog.page = page_;
		WheelMainDialog.setCallback = JSUtil.getParamFunction(args, 0);
		new WheelMainDialog(page_.getContext(),
				Utils.getResourcesIdentifier(page_.getContext(), "R.style.exmobi_wheel_dialog"), config_).show();
	}

	@Override
	public String getClassName() {
		return "UIPickerView";
	}
}
