/*
 * Wraps a menu Option view for script. The script constructor builds a fresh Option from up to
 * three arguments, and the accessors read and write its fields directly. Once the option is bound
 * to its ContextMenuView, selecting it first clears selected on every option in the menu's
 * itemList.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.Option;

/**
 * The script object of a context menu's option: {@code new Option(text, value, selected)}, and its
 * text, value, selected and onclick. Selecting it unselects the other options of its menu.
 */
public class JSOptionValue extends JSCtrlValue {
	private static final long serialVersionUID = 1L;
	private ContextMenuView menu_;

	public JSOptionValue() {
	}

	public JSOptionValue(JSWindowValue window, Object[] args) {
		glob_ = window;
		Option option = new Option(new Element("option", 0, window.getPageWindow().document_));
		// For example, new Option("A", 2) gives text "A", value "2" and selected false; a missing
		// text or value becomes "".
		option.optionText = args.length > 0 ? String.valueOf(JSUtil.getParamString(args, 0)) : "";
		option.optionValue = args.length > 1 ? String.valueOf(JSUtil.getParamString(args, 1)) : "";
		// Only a boolean true selects; a truthy non-boolean such as 1 or "true" leaves the option
		// unselected.
		option.optionSelected = args.length > 2 && Boolean.TRUE.equals(args[2]);
		setOption(option);
	}

	public void setOption(Option option) {
		setView(option);
	}

	public void setContextMenuView(ContextMenuView menu) {
		menu_ = menu;
	}

	private Option option() {
		return (Option) getView();
	}

	public String jsGet_text() {
		return option().optionText;
	}

	public void jsSet_text(String text) {
		option().optionText = text == null ? "" : text;
	}

	public String jsGet_value() {
		return option().optionValue;
	}

	public void jsSet_value(String value) {
		option().optionValue = value == null ? "" : value;
	}

	public boolean jsGet_selected() {
		return option().optionSelected;
	}

	public void jsSet_selected(boolean selected) {
		// Without a menu only this option changes, and unselecting never touches the other
		// options.
		if (selected && menu_ != null) {
			for (Option o : menu_.itemList) {
				o.optionSelected = false;
			}
		}
		option().optionSelected = selected;
	}

	public String jsGet_onclick() {
		return option().onclick;
	}

	public void jsSet_onclick(String onclick) {
		option().onclick = onclick == null ? "" : onclick;
	}

	public String jsGet_objName() {
		return "option";
	}

	@Override
	public String getClassName() {
		return "Option";
	}
}
