/*
 * Reads an option element once, at construction, into plain fields. When attached under a
 * ContextMenuView, it appends itself to that menu's itemList. In a popup page whose clickModule_
 * is a ContextMenuView, a touch closes the popup and reports the option's position to the menu.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;

/**
 * An option of a context menu (option): its text, value, selected state and onclick script. In the
 * popup page of a "normal" menu an option is a row that a tap chooses.
 */
public class Option extends View {
	public String optionText;
	public String optionValue;
	public boolean optionSelected;
	public String onclick;

	public Option(Element element) {
		super(element);
		optionText = element.getText().trim();
		optionValue = getAttributes().getAttribute_Str(201, "");
		optionSelected = getAttributes().getAttribute_Bool(2003, false);
		onclick = getAttributes().getAttribute_Str(2001, "");
	}

	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// Options under any other parent join no menu's list.
		if (parent instanceof ContextMenuView) {
			((ContextMenuView) parent).itemList.add(this);
		}
	}

	/**
	 * A tap on a row of a menu's popup page closes the popup and chooses the menu's option of the
	 * row's place.
	 */
	@Override
	public boolean handleEvent(EventObj event) {
		HtmlPage popup = getPage();
		if (!(event instanceof EventObj.TouchEvent) || !(popup.clickModule_ instanceof ContextMenuView)) {
			return false;
		}
		popup.closeWindow(popup.getContext(), false);
		((ContextMenuView) popup.clickModule_).onItemSelected(popup.getElmentsByTagName("option").indexOf(this));
		return true;
	}
}
