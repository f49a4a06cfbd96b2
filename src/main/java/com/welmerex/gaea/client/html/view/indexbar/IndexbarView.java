/*
 * The constructor reads every attribute and style value into public fields. It builds a SortModel
 * for each indexitem child and sorts the rows with PinyinComparator. The native
 * SortlistviewRelayout is built on the first paint that finds a screen view; it is given this view
 * and then the sorted rows, and later paints only reposition it. Icon downloads come back through
 * handleEvent, which updates the matching rows and refreshes the adapter. dispose unregisters the
 * view from CallBackManager and releases the layout.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A page's index bar (indexbar): a list of names (indexitem, with phone, icon, href, urltype,
 * filename and target) sorted by the letter of their pinyin, with a letter bar at the side and
 * a search box (searchtype "1" phone, "2" name or phone, else name). Attributes prompt,
 * footertext, showheader, showicon, iconround, showsection, cached, showtip; sizes (dp) and
 * colours from the style: height, color, font-size, phone-color, phone-font-size,
 * background-color, click-color, border-color, border-size, section-color, section-font-size,
 * section-background-color, icon-width, icon-height, header-background-color, footer-color,
 * footer-font-size, tip-color, tip-font-size, tip-background-color, tip-width, tip-height,
 * search-color, search-background-color, search-border-color, search-border-size,
 * search-prompt-color, cancel-color.
 */
public class IndexbarView extends View {
	public int borderSize;
	public int borderColor;
	public int bgColor_;
	public int backgroundClickColor;
	public boolean isshowheader;
	public String urlType_ = "";
	public int fontColor;
	public float fontSize_;
	public int sndFontColor_;
	public float sndFontSize_;
	public int section_color;
	public float section_font_size;
	public int section_background_color;
	public int iconWidth;
	public int iconHeight;
	public boolean isshowicon;
	public boolean iconround;
	public boolean isshowsectionheader;
	public boolean cached;
	/**
	 * The three placeholders are fixed ARGB fills and are not taken from the style.
	 */
	public Drawable defaultDrawable = new ColorDrawable(0xff90caf9);
	public Drawable errorDrawable = new ColorDrawable(0xffe57373);
	public Drawable waitingDrawable = new ColorDrawable(0xffe0e0e0);
	public int header_background_color;
	public int footer_color;
	public float footer_font_size;
	public String footertext;
	public boolean isshowtip;
	public float tipWidth;
	public float tipHeight;
	public int tip_color;
	public float tip_font_size;
	public int tip_background_color;
	public int text_border_color;
	public int text_color;
	public int text_background_color;
	public String prompt;
	public int text_prompt_color;
	public int text_border_size;
	public int cancel_text_color;
	public String searchType;
	/**
	 * Height of the whole view in px, reported for axis 1.
	 */
	private final int height_;
	/**
	 * Sorted once in the constructor. The same list object goes to the layout, and handleEvent
	 * changes its rows in place.
	 */
	private final ArrayList<SortModel> rows_ = new ArrayList<SortModel>();
	private SortlistviewRelayout layout_;

	public IndexbarView(Element element) {
		super(element);
		AttributeSet a = getAttributes();
		searchType = a.getAttribute_Str(1208, "");
		prompt = a.getAttribute_Str(1209, "");
		footertext = a.getAttribute_Str(1210, "");
		// By default the header, icons, section headers, tip and caching are shown or on, and
		// icons are square.
		isshowheader = a.getAttribute_Bool(1211, true);
		isshowicon = a.getAttribute_Bool(1212, true);
		iconround = a.getAttribute_Bool(1213, false);
		isshowsectionheader = a.getAttribute_Bool(1214, true);
		cached = a.getAttribute_Bool(1215, true);
		isshowtip = a.getAttribute_Bool(1216, true);
		// Every size goes through px, so style values are in dp. On a density-2 screen the default
		// height of 360 dp becomes 720 px.
		height_ = px("height", 360);
		fontColor = cssColor("color", Color.BLACK);
		fontSize_ = px("font-size", 16);
		sndFontColor_ = cssColor("phone-color", Color.GRAY);
		sndFontSize_ = px("phone-font-size", 13);
		bgColor_ = cssColor("background-color", Color.WHITE);
		backgroundClickColor = cssColor("click-color", 0xffbbdefb);
		borderColor = cssColor("border-color", 0xffdddddd);
		borderSize = px("border-size", 1);
		section_color = cssColor("section-color", 0xff1565c0);
		section_font_size = px("section-font-size", 14);
		section_background_color = cssColor("section-background-color", 0xffeeeeee);
		iconWidth = px("icon-width", 40);
		iconHeight = px("icon-height", 40);
		header_background_color = cssColor("header-background-color", 0xffeeeeee);
		footer_color = cssColor("footer-color", Color.GRAY);
		footer_font_size = px("footer-font-size", 13);
		tip_color = cssColor("tip-color", Color.WHITE);
		tip_font_size = px("tip-font-size", 36);
		// The default tip background is black with alpha 0x99, so it is translucent.
		tip_background_color = cssColor("tip-background-color", 0x99000000);
		tipWidth = px("tip-width", 72);
		tipHeight = px("tip-height", 72);
		text_color = cssColor("search-color", Color.BLACK);
		text_background_color = cssColor("search-background-color", Color.WHITE);
		text_border_color = cssColor("search-border-color", 0xffcccccc);
		text_border_size = px("search-border-size", 1);
		text_prompt_color = cssColor("search-prompt-color", Color.GRAY);
		cancel_text_color = cssColor("cancel-color", 0xff1565c0);
		for (int i = 0; i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			if (e.name_.equals("indexitem")) {
				AttributeSet r = e.attributes_;
				// The name is the trimmed text and the phone comes from an attribute. SortModel
				// derives the sort letter from the name.
				SortModel row = new SortModel(e.getText().trim(), r.getAttribute_Str(1207, ""));
				String icon = r.getAttribute_Str(1202, "");
				// Only a non-empty local icon is resolved through getUrlPath. Network urls and ""
				// stay as written, which is the string handleEvent compares with an answer's mark.
				row.icon = icon.length() > 0 && isUrlLocal(icon) ? getUrlPath(icon) : icon;
				row.href = r.getAttribute_Str(1201, "");
				row.urltype = r.getAttribute_Str(287, "");
				row.filename = r.getAttribute_Str(357, "");
				row.target = r.getAttribute_Str(234, "");
				rows_.add(row);
			}
		}
		// Collections.sort is stable and the comparator looks only at letters, so rows under the
		// same letter keep their document order.
		Collections.sort(rows_, new PinyinComparator());
	}

	private int px(String key, int dp) {
		// cssNumber gives a float and the cast truncates it before conversion, so 1.5 dp becomes 1
		// dp.
		return Utils.changeDipToPx((int) cssNumber(key, dp));
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Only the height (axis 1) is fixed; the width follows the base view.
		return axis == 1 ? height_ : super.getPreferredSpan(axis, context);
	}

	/**
	 * Makes the list on first paint and keeps it at the view's place.
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		// Without a screen view nothing is built, and a later paint creates the layout.
		if (getPage().getScreenView() == null) {
			return;
		}
		if (layout_ == null) {
			layout_ = new SortlistviewRelayout(getPage().getContext());
			layout_.initDatasortlistviewRelayout(this);
			// The layout is set up with this view before it receives the rows.
			layout_.setdata(rows_);
		}
		placeNativeView(layout_, alloc);
	}

	/**
	 * Takes the answer of an icon request (ConnentURLEvent, its mark the icon's url): the rows
	 * with that icon show the fetched file, or the error icon.
	 */
	@Override
	public boolean handleEvent(EventObj event) {
		// Only url answers addressed to this view are taken, and only once the layout exists,
		// because its adapter is refreshed at the end.
		if (!(event instanceof ConnentURLEvent) || ((ConnentURLEvent) event).ctrlView_ != this || layout_ == null) {
			return false;
		}
		ConnentURLEvent answer = (ConnentURLEvent) event;
		for (SortModel row : rows_) {
			// Several rows may share one icon url, and all of them are updated from the same file.
			if (row.icon.equals(answer.mark)) {
				Bitmap bitmap = FileUtils.getBitmap(answer.filePath_, getPage().getContext());
				// A file that cannot be decoded marks the row as failed and leaves any earlier
				// drawable in place.
				row.isNetImageError = bitmap == null;
				if (bitmap != null) {
					// With iconround, the bitmap is first rounded at its own width and height.
					row.localDrawable = new BitmapDrawable(getPage().getContext().getResources(), iconround
							? DrawableUtil.toRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()) : bitmap);
				}
			}
		}
		// The list is refreshed even when no row matched.
		layout_.adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// This view is removed from CallBackManager before the layout is released.
		CallBackManager.getInstance().remove(this);
		// layout_ stays null when no paint found a screen view.
		if (layout_ != null) {
			layout_.dispose();
			removeNativeView(layout_);
		}
	}
}
