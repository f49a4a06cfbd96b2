package com.welmerex.gaea.client.html.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.ViewAdapter;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A context menu of the page (contextmenu, with its option elements; title, showtype), which its
 * script object (JSContextmenuValue) fills and opens: "normal" as a popup page of the options,
 * "menu" as a drop-down under an element, any other showtype as a dialog of radio options. The
 * chosen option becomes the selected one and runs its onclick script.
 */
public class ContextMenuView extends View {
	public String title;
	public ArrayList<Option> itemList = new ArrayList<Option>();
	public String showType;
	public boolean isanimator;
	private PopupWindow popup_;
	private Dialog dialog_;
	private int popX_;
	private int popY_;

	public ContextMenuView(Element element) {
		super(element);
		title = getAttributes().getAttribute_Str(382, "");
		showType = getAttributes().getAttribute_Str(2004, "normal");
		isanimator = getAttributes().getAttribute_Bool(2005, false);
	}

	/**
	 * @return no height: the menu takes no room on the page
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 0 ? super.getPreferredSpan(0, context) : 0;
	}

	/**
	 * Only keeps its place (a new rectangle); its options show
	 * when it opens.
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc = new Rect_(alloc);
	}

	/**
	 * @param option the Option to add
	 * @param index its place, or -1 (or past the end) for the end
	 */
	public void add(View option, int index) {
		if (index < 0 || index > itemList.size()) {
			itemList.add((Option) option);
		} else {
			itemList.add(index, (Option) option);
		}
	}

	public void remove(int index) {
		if (index >= 0 && index < itemList.size()) {
			itemList.remove(index);
		}
	}

	public void clear() {
		itemList.clear();
	}

	private String titleText() {
		return title != null && title.length() > 0 ? title
				: ResMng.getResString("exmobi_pleaseselect", getPage().getContext());
	}

	/**
	 * @return the popup page of the "normal" form: the title, then one option row each, the
	 *         selected one in red
	 */
	public String getPopMenuXml(List<Option> items, String title, boolean isanimator) {
		StringBuilder xml = new StringBuilder("<html><body><div style=\"background-color:#1565c0;color:#ffffff\">");
		xml.append(TextUtils.htmlEncode(title != null && title.length() > 0 ? title : titleText())).append("</div>");
		for (Option o : items) {
			xml.append(o.optionSelected ? "<option style=\"color:#c62828\">" : "<option>")
					.append(TextUtils.htmlEncode(o.optionText)).append("</option>");
		}
		return xml.append("</body></html>").toString();
	}

	/**
	 * The client ships no skins (view.SkinManager), so the popup keeps its own colours.
	 */
	public void loadPopSkinStyle() {
	}

	/**
	 * Puts the drop-down under the menu's rectangle (the element that open() anchored it at).
	 */
	public void getPopMenuPosition() {
		popX_ = viewRc.x_;
		popY_ = viewRc.y_ + viewRc.height_;
	}

	/**
	 * Makes the drop-down of the "menu" form: the options' texts, half the screen wide.
	 */
	public void initPopMenuRc() {
		dialog_ = null;
		ArrayList<String> texts = new ArrayList<String>();
		for (Option o : itemList) {
			texts.add(o.optionText);
		}
		Context context = getPage().getContext();
		popup_ = new PopupWindow(optionList(new ArrayAdapter<String>(new android.view.ContextThemeWrapper(context,
				android.R.style.Theme_Material_Light), android.R.layout.simple_list_item_1,
				texts)), Utils.getScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup_.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		if (isanimator) {
			popup_.setAnimationStyle(android.R.style.Animation_Dialog);
		}
		popup_.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				closed();
			}
		});
	}

	/**
	 * Makes the dialog of the list form: the title and a radio row each (ViewAdapter).
	 */
	public void initListMenu() {
		popup_ = null;
		dialog_ = new Dialog(getPage().getContext());
		dialog_.setTitle(titleText());
		dialog_.setContentView(optionList(new ViewAdapter(getPage().getContext(), itemList)));
		dialog_.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closed();
			}
		});
	}

	private ListView optionList(ListAdapter adapter) {
		ListView list = new ListView(getPage().getContext());
		list.setBackgroundColor(Color.WHITE);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				onItemSelected(position);
			}
		});
		return list;
	}

	/**
	 * Shows the drop-down or the dialog that was made last.
	 */
	public void ShowContextMenu() {
		ScreenView screen = getPage().getScreenView();
		if (popup_ != null && screen != null) {
			int[] at = new int[2];
			screen.getLocationInWindow(at);
			popup_.showAtLocation(screen, Gravity.TOP | Gravity.LEFT, at[0] + popX_, at[1] + popY_);
		} else if (dialog_ != null) {
			dialog_.show();
		}
	}

	/**
	 * Makes the option the selected one, closes the menu and runs the option's onclick script.
	 */
	public void onItemSelected(int index) {
		if (index < 0 || index >= itemList.size()) {
			return;
		}
		for (int i = 0; i < itemList.size(); i++) {
			itemList.get(i).optionSelected = i == index;
		}
		if (popup_ != null) {
			popup_.dismiss();
		}
		if (dialog_ != null) {
			dialog_.dismiss();
		}
		String onclick = itemList.get(index).onclick;
		if (onclick.length() > 0 && getPage().js_ != null) {
			getPage().js_.callJSFunction(onclick.replaceFirst("^javascript:", ""));
		}
	}

	private void closed() {
		getPage().currentShowContextMenu = null;
		invalidate();
	}
}
