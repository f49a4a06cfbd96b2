/*
 * A plain EditText with only the two-argument constructor, so it is built from an attribute set,
 * as layout inflation does.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The index bar's search box.
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
