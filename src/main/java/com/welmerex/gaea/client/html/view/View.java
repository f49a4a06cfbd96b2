/*
 * Lays out and paints an element tree from top to bottom. Each view wraps its text to its width
 * and paints it, then sizes each displayed child from getPreferredSpan and paints it directly
 * below. Sizes are asked for at paint time, so viewRc and viewWidth_ reflect only the last paint.
 * The helpers further down serve subclasses: they resolve links and images against the page, place
 * and remove native views on the ScreenView, read style values, run the element's scripts and
 * paint a framed box.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Location;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.CSSTable;
import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

/**
 * The base of a page's views: one view for each element whose tag has a view class (HtmlPage's
 * tag table). A view paints its element's text and lays its child views out one under another;
 * a control that shows a native view places it in the page's ScreenView when it is painted.
 */
public class View {
	/**
	 * Counter behind viewId, shared by every page: the first view created gets 1, the next 2, and
	 * so on.
	 */
	private static int lastViewId_;

	public String id_;
	public String name_;
	public int viewWidth_;
	public int viewHeight_;
	public int viewId;
	public boolean isInitial_;
	public boolean isVisible_ = true;
	/**
	 * Where the view was last painted, in page pixels.
	 */
	public Rect_ viewRc = new Rect_();
	/**
	 * The view's style attribute.
	 */
	public CSSTable cssTable_;
	public Element pElement_;
	private View parent_;
	protected final ArrayList<View> children_ = new ArrayList<View>();

	public View(Element element) {
		pElement_ = element;
		id_ = getAttributes().getAttribute_Str(228, "");
		name_ = getAttributes().getAttribute_Str(200, "");
		cssTable_ = new CSSTable(getAttributes().getAttribute_Str(202, ""));
		viewId = ++lastViewId_;
	}

	public AttributeSet getAttributes() {
		return pElement_.attributes_;
	}

	/**
	 * @return the url resolved against the page's app and location
	 */
	public String getUrlPath(String url) {
		HtmlPage page = getPage();
		return Utils.getUrlPath(page.appid_, url, page.pageLocation_, page.pushidentifier_, page.pWindow_);
	}

	public HtmlPage getPage() {
		return pElement_.document_.page_;
	}

	public String getAppId() {
		return getPage().appid_;
	}

	public View getParent() {
		return parent_;
	}

	/**
	 * Puts the view under its parent view; the page calls it once, parents first.
	 */
	public void setParent(View parent, Context context) {
		parent_ = parent;
		if (parent != null) {
			// The child is appended, so children paint in the order that setParent is called for
			// them.
			parent.children_.add(this);
		}
	}

	public boolean isCSSDisplay() {
		return cssTable_.isDisplay();
	}

	/**
	 * @param axis 0 for the width, 1 for the height
	 * @return the size that the view asks for: the parent's width; the height of its text and
	 *         of its child views
	 */
	public int getPreferredSpan(int axis, Context context) {
		if (axis == 0) {
			// A view with no parent takes the screen width; any other view takes its parent's
			// width as last set by setSize.
			return parent_ != null ? parent_.viewWidth_ : Utils.getScreenWidth();
		}
		// Three wrapped lines give 3 x 24 dp. Each child that isCSSDisplay accepts adds its own
		// height; the others add nothing.
		int height = textLines(getPreferredSpan(0, context)).size() * lineHeight();
		for (View child : children_) {
			if (child.isCSSDisplay()) {
				height += child.getPreferredSpan(1, context);
			}
		}
		return height;
	}

	/**
	 * @return the height of the page's visible body
	 */
	public int getBodyVisibleSize(boolean isWidth) {
		Rect_ rect = getPage().getBodyRect();
		return isWidth ? rect.width_ : rect.height_;
	}

	public void setSize(int width, int height, int cssWidth, int cssHeight, Context context) {
		viewWidth_ = width;
		viewHeight_ = height;
	}

	/**
	 * Paints the background, the text and then the child views, one under another.
	 */
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// Kept because subclasses read where the view last painted, for example to place native
		// views and pop-ups.
		viewRc.copy(alloc);
		int background = cssTable_.getBackgroundColor(Color.TRANSPARENT, false);
		if (background != Color.TRANSPARENT) {
			g.paint_.setColor(background);
			g.canvas_.drawRect(alloc.x_, alloc.y_, alloc.x_ + alloc.width_, alloc.y_ + alloc.height_, g.paint_);
		}
		// Text starts at the top of alloc, and the children start right after the last text line.
		int y = alloc.y_;
		for (String line : textLines(alloc.width_)) {
			g.drawString(line, alloc.x_, y, cssTable_.getColor(Color.BLACK, false), textSize());
			y += lineHeight();
		}
		for (View child : children_) {
			if (!child.isCSSDisplay()) {
				continue;
			}
			int width = child.getPreferredSpan(0, context);
			int height = child.getPreferredSpan(1, context);
			// setSize runs before paint, so a child's own children see its width when they ask for
			// theirs.
			child.setSize(width, height, width, height, context);
			child.paint(g, new Rect_(alloc.x_, y, width, height), context, drawEvent);
			y += height;
		}
	}

	private ArrayList<String> textLines(int width) {
		ArrayList<String> lines = new ArrayList<String>();
		Paint paint = new Paint();
		paint.setTextSize(textSize());
		// Explicit line breaks in the text always start a new line. Empty lines add nothing,
		// because their trimmed text has length zero.
		for (String text : pElement_.getText().trim().split("\n")) {
			text = text.trim();
			while (text.length() > 0) {
				// breakText counts how many characters fit in the width. Both max(1, ...) calls
				// keep the loop moving, even at width 0 or when one character is wider than the
				// line.
				int n = Math.max(1, paint.breakText(text, true, Math.max(1, width), null));
				// When the cut falls inside a word, it moves back past the last space. If 12
				// characters of "hello big world" fit, n becomes 10, the line is "hello big" and
				// "world" carries over.
				if (n < text.length() && text.lastIndexOf(' ', n) > 0) {
					n = text.lastIndexOf(' ', n) + 1; // wraps at a word's end
				}
				// Each line is trimmed, so the space at a break never shows. A word longer than
				// the line is split wherever it runs out of room.
				lines.add(text.substring(0, n).trim());
				text = text.substring(n);
			}
		}
		return lines;
	}

	private static int textSize() {
		return Utils.changeDipToPx(16);
	}

	private static int lineHeight() {
		return Utils.changeDipToPx(24);
	}

	/**
	 * @return true while a dialog of the client shows over the page
	 */
	public boolean isHasDialogShow() {
		return getPage().isHasDialogShow();
	}

	/**
	 * Paints the page again.
	 */
	public void invalidate() {
		ScreenView screen = getPage().getScreenView();
		if (screen != null) {
			// postInvalidate lets this be called off the UI thread; when there is no screen view
			// yet, there is nothing to repaint.
			screen.postInvalidate();
		}
	}

	public void aSend(int module, EventObj event, Context context) {
		EventManager.getInstance().postEvent(module, event, context);
	}

	/**
	 * @return true when the view took the event
	 */
	public boolean handleEvent(EventObj event) {
		return false;
	}

	/**
	 * @return the control's kind; 0 for a plain view
	 */
	public int getViewType() {
		return 0;
	}

	public int getViewId() {
		return viewId;
	}

	public int getTagType() {
		return pElement_.tagType_;
	}

	/**
	 * @return true when the view takes the focus
	 */
	public boolean setFocus(boolean focus) {
		return false;
	}

	/**
	 * Takes a key that the view bound (HtmlPage.bindBackKeyView_).
	 *
	 * @return true when the view handled it
	 */
	public boolean handleBindKeyEvent(int keyCode, Context context) {
		return false;
	}

	/**
	 * Releases the view and its child views when the page closes.
	 */
	public void dispose() {
		// Children are released depth first; a subclass keeps this behaviour by calling super, as
		// PhotoUpLoadView does.
		for (View child : children_) {
			child.dispose();
		}
	}

	/**
	 * Forgets a pressed or focused state.
	 */
	public void clearStatus() {
	}

	public Location getAbsPosition() {
		Location location = new Location();
		location.x_ = viewRc.x_;
		location.y_ = viewRc.y_;
		return location;
	}

	// ---- links and native views of controls ----

	/**
	 * @return true for a file of the device, false for a network url ("http(s)://",
	 *         "directurl:")
	 */
	public static boolean isUrlLocal(String url) {
		return url != null && !url.matches("(?i)(https?://|directurl:).*");
	}

	/**
	 * @param target a number of Utils.getTargetTypebyString
	 * @return the link that the view opens on the page
	 */
	public AttributeLink getOnClickLink(String url, String urltype, String filename, int target) {
		// A target outside the table falls back to entry 0: both -1 and TARGETS.length give
		// TARGETS[0].
		return new AttributeLink(url, Utils.TARGETS[target < 0 || target >= Utils.TARGETS.length ? 0 : target],
				getAppId());
	}

	/**
	 * @return the link of an href resolved against the page, or null for an empty href
	 */
	public AttributeLink getAttributeLink(String href, String urltype, String filename, int target) {
		if (href == null || href.length() == 0) {
			return null;
		}
		return getOnClickLink(getUrlPath(href), urltype, filename, target);
	}

	/**
	 * Puts the control's native view on the page's screen at the rectangle, shown.
	 */
	protected void placeNativeView(android.view.View view, Rect_ rect) {
		ScreenView screen = getPage().getScreenView();
		if (screen == null) {
			return;
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(rect.width_, rect.height_, rect.x_, rect.y_);
		// A view not yet on this screen is added. A view already there gets new params only when
		// its rectangle changed, because setLayoutParams requests a new layout and paint places
		// views on every pass.
		if (view.getParent() != screen) {
			screen.addView(view, params);
		} else {
			AbsoluteLayout.LayoutParams old = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
			if (old.x != rect.x_ || old.y != rect.y_ || old.width != rect.width_ || old.height != rect.height_) {
				view.setLayoutParams(params);
			}
		}
		// Made visible on every placement, which undoes hideWebView when the page is shown again.
		view.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Takes the control's native view off the page's screen.
	 */
	protected void removeNativeView(android.view.View view) {
		// Only a view whose parent is a ScreenView is detached, so null or a view that was never
		// placed is left alone.
		if (view != null && view.getParent() instanceof ScreenView) {
			((ScreenView) view.getParent()).removeView(view);
		}
	}

	/**
	 * @return the colour of the style property, or def
	 */
	protected int cssColor(String key, int def) {
		return CSSUtil.parseColor(cssTable_.getCdfBykey(key), def);
	}

	/**
	 * @return the number of the style property without its unit, or def
	 */
	protected float cssNumber(String key, float def) {
		try {
			// The trailing unit is cut off before parsing: "12px" gives 12 and "50%" gives 50. Any
			// exception, including one from a missing value, gives def.
			return Float.parseFloat(cssTable_.getCdfBykey(key).replaceAll("[a-zA-Z%]+$", "").trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * @return the image file of a path of the page, or null
	 */
	protected Drawable getImage(String path) {
		return path == null || path.length() == 0 ? null : FileUtils.getDrawable(getUrlPath(path), getPage().getContext());
	}

	// ---- media controls ----

	/**
	 * Runs the script of the control's attribute (a function's name or text) with the arguments.
	 */
	protected void runScript(int attribute, Object... args) {
		String script = getAttributes().getAttribute_Str(attribute, "");
		// Nothing runs when the attribute is empty or when the page has no script engine.
		if (script.length() > 0 && getPage().js_ != null) {
			getPage().js_.callJSFunction(script, args);
		}
	}

	// ---- controls that open a screen (handwriting, signature, recorder, file chooser) ----

	/**
	 * Paints the control as a framed box: the image fitted in it, else the text.
	 */
	protected void paintFrame(Graphic g, Rect_ alloc, android.graphics.Bitmap image, String text) {
		viewRc.copy(alloc);
		g.paint_.setStyle(Paint.Style.STROKE);
		g.paint_.setColor(Color.GRAY);
		// The outline is drawn one pixel inside the right and bottom edges, so it stays within
		// alloc.
		g.canvas_.drawRect(alloc.x_, alloc.y_, alloc.x_ + alloc.width_ - 1, alloc.y_ + alloc.height_ - 1, g.paint_);
		g.paint_.setStyle(Paint.Style.FILL);
		if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
			// Fits the image inside a 1 px margin and never enlarges it. A 400 x 200 image in a
			// 202 x 122 box scales by min(1, 0.5, 0.6) = 0.5 to 200 x 100, centred at an offset of
			// 1, 11.
			float scale = Math.min(1f, Math.min((alloc.width_ - 2) / (float) image.getWidth(), (alloc.height_ - 2)
					/ (float) image.getHeight()));
			int w = (int) (image.getWidth() * scale);
			int h = (int) (image.getHeight() * scale);
			g.drawImage(image, new Rect_(alloc.x_ + (alloc.width_ - w) / 2, alloc.y_ + (alloc.height_ - h) / 2, w, h));
		} else {
			// The text sits 8 dp in from the top left corner.
			g.drawString(text, alloc.x_ + Utils.changeDipToPx(8), alloc.y_ + Utils.changeDipToPx(8),
					cssTable_.getColor(Color.DKGRAY, false), textSize());
		}
	}
}
