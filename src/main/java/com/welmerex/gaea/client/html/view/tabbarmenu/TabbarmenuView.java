/*
 * The constructor reads the style into public fields and splits tabitem and popitem children into
 * subMenus_ and popMenus_, in document order. The first paint that finds a screen view builds
 * TabbarmenuLayout, binds its pages, then applies the default selection. Every paint then pins the
 * layout to the bottom edge of the screen, whatever the view's own allocation. The view takes the
 * page's BACK key only when no other view holds it, and gives it up in dispose only if it still
 * holds it.
 */
package com.welmerex.gaea.client.html.view.tabbarmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * A page's tab bar (tabbarmenu): a bar at the bottom of the page with its cells (tabitem)
 * around a middle button that opens a popup of more cells (popitem). A cell shows the page
 * element that it binds (bindpage) or opens its href. Colours and sizes come from the style:
 * background-color, color, current-color, current-background-color, font-size, height,
 * line-color, line-size, middle-background-color, pop-menu-background-color,
 * pop-background-color, pop-opacity, pop-click-color, columns, mark-color,
 * mark-current-color, mark-opacity, mark-current-opacity; icon is the middle button's image.
 */
public class TabbarmenuView extends View {
	public int middleMenuBackgroundColor_;
	/**
	 * The line above the bar: its height in dp and its colour.
	 */
	public int defaultlabelSize_;
	public int defLabelColor_;
	public Drawable middle_menu_image;
	public int background_color;
	public ArrayList<TabbarMenuCell> popMenus_ = new ArrayList<TabbarMenuCell>();
	/**
	 * Cells of the bar itself (tabitem); popMenus_ holds the popup's popitem cells.
	 */
	public ArrayList<TabbarMenuCell> subMenus_ = new ArrayList<TabbarMenuCell>();
	public int fontColor_;
	public float font_;
	/**
	 * The text colour of the selected cell; 0 for the plain colour.
	 */
	public int fontCurrentColor_;
	public int menuBackGroundCurrentColor_;
	public int popmenuBackGroundColor_;
	public int popBackGroundColor_;
	public float popOpacity_;
	public int submenuCol_;
	public int subMenuFontClickColor_;
	public int submenuMarkColor_;
	public int submenuMarkCurrentColor_;
	public float submenuMarkOpacity_;
	public float submenuCurrentMarkOpacity_;
	/**
	 * Bar height in px, used both as the preferred height and as the height of the placed layout.
	 */
	private final int barHeight_;
	private TabbarmenuLayout layout_;

	public TabbarmenuView(Element element) {
		super(element);
		background_color = cssColor("background-color", 0xfff7f7f7);
		fontColor_ = cssColor("color", 0xff555555);
		fontCurrentColor_ = cssColor("current-color", 0);
		menuBackGroundCurrentColor_ = cssColor("current-background-color", Color.TRANSPARENT);
		// Kept as given; AppAdapter applies it in sp.
		font_ = cssNumber("font-size", 12);
		// dp converted to px. The cast drops fractions first, so 56.5 becomes 56.
		barHeight_ = Utils.changeDipToPx((int) cssNumber("height", 56));
		defLabelColor_ = cssColor("line-color", 0xffcccccc);
		// Kept in dp here, with no conversion.
		defaultlabelSize_ = (int) cssNumber("line-size", 1);
		middleMenuBackgroundColor_ = cssColor("middle-background-color", 0xff1565c0);
		popmenuBackGroundColor_ = cssColor("pop-menu-background-color", Color.WHITE);
		popBackGroundColor_ = cssColor("pop-background-color", Color.BLACK);
		// Opacity as a fraction, half by default.
		popOpacity_ = cssNumber("pop-opacity", 0.5f);
		subMenuFontClickColor_ = cssColor("pop-click-color", 0xff1565c0);
		// A zero or negative columns value becomes 1.
		submenuCol_ = Math.max(1, (int) cssNumber("columns", 4));
		submenuMarkColor_ = cssColor("mark-color", Color.LTGRAY);
		submenuMarkCurrentColor_ = cssColor("mark-current-color", 0xff1565c0);
		submenuMarkOpacity_ = cssNumber("mark-opacity", 1);
		submenuCurrentMarkOpacity_ = cssNumber("mark-current-opacity", 1);
		middle_menu_image = getImage(getAttributes().getAttribute_Str(1202, ""));
		for (int i = 0; i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			// Any other child elements are ignored.
			if (e.name_.equals("tabitem") || e.name_.equals("popitem")) {
				AttributeSet a = e.attributes_;
				TabbarMenuCell cell = new TabbarMenuCell();
				cell.text = e.getText().trim();
				cell.icon_img = getImage(a.getAttribute_Str(1202, ""));
				cell.currenticon_img = getImage(a.getAttribute_Str(1203, ""));
				cell.clickicon_img = getImage(a.getAttribute_Str(1204, ""));
				cell.bindpage = a.getAttribute_Str(1205, "");
				cell.selected = a.getAttribute_Bool(2003, false);
				cell.href = a.getAttribute_Str(1201, "");
				cell.target = a.getAttribute_Str(234, "");
				(e.name_.equals("tabitem") ? subMenus_ : popMenus_).add(cell);
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 1 ? barHeight_ : super.getPreferredSpan(axis, context);
	}

	/**
	 * Makes the bar on first paint (binding its pages and selecting its selected cell) and
	 * keeps it at the bottom of the page's screen.
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		ScreenView screen = getPage().getScreenView();
		// Nothing is built before the page has a screen view, since the bar's place is measured
		// from it.
		if (screen == null) {
			return;
		}
		if (layout_ == null) {
			layout_ = new TabbarmenuLayout(getPage().getContext(), barHeight_);
			layout_.initView(this);
			// Pages are bound before the default selection is applied.
			layout_.bindPage();
			layout_.setDefaultStatus();
			// Asks for a repaint once the layout has been built.
			invalidate();
		}
		// On a 1920 px tall screen with a 112 px bar, the layout is placed at y 1808, across the
		// full screen width.
		placeNativeView(layout_, new Rect_(0, screen.getHeight() - barHeight_, screen.getWidth(), barHeight_));
		// BACK is claimed only when no view holds it; PhotoPreview, by contrast, claims it
		// unconditionally.
		if (getPage().bindBackKeyView_ == null) {
			getPage().bindBackKeyView_ = this;
		}
	}

	/**
	 * BACK while the middle button's popup shows closes the popup, as a tap on the button does.
	 */
	@Override
	public boolean handleBindKeyEvent(int keyCode, Context context) {
		// The button is looked up by resource name. Its selected state means the popup is showing.
		android.view.View toggle = layout_ == null ? null
				: layout_.findViewById(Utils.getResourcesIdentifier(context, "R.id.toggle_btn"));
		if (toggle == null || !toggle.isSelected()) {
			// Returns false when the popup is closed or the bar was never built, leaving BACK to
			// the page.
			return false;
		}
		// performClick runs the button's click listener, the same path as a tap.
		toggle.performClick();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// BACK is released only if this view still holds it, so a claim by another view stays in
		// place.
		if (getPage().bindBackKeyView_ == this) {
			getPage().bindBackKeyView_ = null;
		}
		removeNativeView(layout_);
	}
}
