/*
 * Hosts an Android view inside a page's layout. On setParent it builds a plug-in component from
 * the element's attributes, unless a view or component already exists. It then registers with the
 * window manager module, along with its parent PageView if there is one. getPreferredSpan measures
 * the native view at the parent's width, and paint adds it to the page's ScreenView or moves it.
 * dispose releases the component, unregisters, and detaches the view.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.plugin.Component;
import com.welmerex.gaea.client.core.plugin.ComponentLoader;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.parser.HtmlParser;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

import java.util.HashMap;
import java.util.Map;

/**
 * A page element that shows a native view in the page's ScreenView at its rectangle: a plug-in
 * component (tag component: its factory and context classes, type and tag; each child element goes
 * to the component as addChildElement(tag, attributes by name)), or a subclass's own view, such as
 * the HTML5 title bar.
 */
public class NativeComponentView extends View {
	/**
	 * A subclass may set this before setParent, in which case no component is built.
	 */
	public android.view.View nativeView;
	public boolean isMamIm;
	/**
	 * The plug-in component, null for none.
	 */
	public Component component_;
	/**
	 * The request code of the screen that the component started, whose result it takes.
	 */
	public Integer requestCode_;
	/**
	 * Empty until parseBaseAttribute reads attribute 201 or setValue is called.
	 */
	private String value_ = "";

	public NativeComponentView(Element element) {
		super(element);
	}

	public void setPropertiesFromAttributes() {
		parseBaseAttribute();
	}

	public void parseBaseAttribute() {
		id_ = getAttributes().getAttribute_Str(228, "");
		name_ = getAttributes().getAttribute_Str(200, "");
		value_ = getAttributes().getAttribute_Str(201, "");
	}

	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// Skipped when either already exists, so attaching again does not build a second
		// component.
		if (nativeView == null && component_ == null) {
			createComponent(context);
		}
		((WinManagerModule) EventManager.getInstance().getModule(0)).putNativeView(this,
				parent instanceof PageView ? (PageView) parent : null);
	}

	private void createComponent(Context context) {
		AttributeSet a = getAttributes();
		// Attribute 2007 must be non-empty. Otherwise nativeView stays null, so the element
		// measures 0 high and paints nothing.
		if (a.getAttribute_Str(2007, "").length() == 0) {
			return;
		}
		parseBaseAttribute();
		component_ = ComponentLoader.createComponent(a.getAttribute_Str(2007, ""), a.getAttribute_Str(2008, ""),
				a.getAttribute_Str(2006, ""), a.getAttribute_Str(2009, ""), getAppId(), this, context);
		// A null component from the loader leaves the element with no native view, as a missing
		// 2007 does.
		if (component_ == null) {
			return;
		}
		component_.setProjectName(AppConstant.getProjectName(context));
		for (int i = 0; i < pElement_.getElementCount(); i++) {
			Element child = pElement_.getElement(i);
			// Text nodes are skipped; every other child becomes one addChildElement call, in
			// document order.
			if (!child.name_.equals("#text")) {
				Map<String, String> attributes = new HashMap<String, String>();
				// Every attribute name the parser knows is tried, and only those the child has are
				// passed. E.g. a child with two attributes set yields a two-entry map.
				for (Map.Entry<String, Integer> name : HtmlParser.ATTRIBUTES.entrySet()) {
					String value = child.attributes_.getAttribute_Str(name.getValue(), null);
					if (value != null) {
						attributes.put(name.getKey(), value);
					}
				}
				component_.addChildElement(child.name_, attributes);
			}
		}
		// init runs after all children are added, and the view is fetched only after init.
		component_.init();
		nativeView = component_.getView();
	}

	/**
	 * @return the parent's width; the native view's height at that width
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// The width is always the base class's width, even when height is asked.
		int width = super.getPreferredSpan(0, context);
		if (axis == 0 || nativeView == null) {
			return axis == 0 ? width : 0;
		}
		// The view is measured at exactly that width with unlimited height, so the result is its
		// natural height at that width.
		nativeView.measure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
		return nativeView.getMeasuredHeight();
	}

	/**
	 * Places the native view on the page's screen at the rectangle.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// viewRc is updated even when nothing can be shown, so it always holds the last rectangle
		// given.
		viewRc.copy(alloc);
		ScreenView screen = getPage().getScreenView();
		if (nativeView == null || screen == null) {
			return;
		}
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(alloc.width_, alloc.height_, alloc.x_, alloc.y_);
		// The view is added only once. Later paints move it only when the rectangle changed, which
		// avoids a relayout on every paint.
		if (nativeView.getParent() != screen) {
			screen.addView(nativeView, params);
		} else {
			AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) nativeView.getLayoutParams();
			if (p.x != params.x || p.y != params.y || p.width != params.width || p.height != params.height) {
				nativeView.setLayoutParams(params);
			}
		}
		// Set visible on each paint, so a view hidden elsewhere shows again once this element
		// paints.
		nativeView.setVisibility(android.view.View.VISIBLE);
	}

	/**
	 * Sets the value and runs the element's onchange script.
	 */
	public void setValue(String value) {
		value_ = value;
		String onchange = getAttributes().getAttribute_Str(2002, "");
		// The script is called with no arguments; the new value is already stored when it runs.
		if (onchange.length() > 0 && getPage().js_ != null) {
			getPage().js_.callJSFunction(onchange);
		}
	}

	public String getValue() {
		return value_;
	}

	public void setRequestCode(Integer code) {
		requestCode_ = code;
	}

	@Override
	public void dispose() {
		super.dispose();
		// The component is released before the view is unregistered and taken off the screen.
		if (component_ != null) {
			component_.release();
		}
		((WinManagerModule) EventManager.getInstance().getModule(0)).removeNativeView(this);
		// Detaching from whatever holds the view lets a later paint add it to a screen again.
		if (nativeView != null && nativeView.getParent() != null) {
			((ViewGroup) nativeView.getParent()).removeView(nativeView);
		}
	}
}
