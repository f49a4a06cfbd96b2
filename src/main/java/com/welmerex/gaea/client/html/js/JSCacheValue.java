/*
 * Gives page script a key-to-text cache that lives on an HtmlPage. Every method forwards to page_,
 * so the object must first be bound, either by the window constructor or by setValue. After
 * release it holds no page.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;

import org.mozilla.javascript.ScriptableObject;

/**
 * The app's cache of texts by key, as page script and plug-ins reach it (HtmlPage.set/get).
 */
public class JSCacheValue extends ScriptableObject {
	/**
	 * The page whose set, get and remove hold the texts; it is null until the object is bound and
	 * again after release.
	 */
	private HtmlPage page_;

	public JSCacheValue() {
	}

	public JSCacheValue(JSWindowValue window, Object[] args) {
		glob_ = window;
		page_ = window.getPageWindow();
	}

	/**
	 * Binds the cache to the page's app.
	 */
	public void setValue(HtmlPage page) {
		page_ = page;
	}

	/**
	 * Unbinds the cache from its page.
	 */
	public void release() {
		page_ = null;
	}

	/**
	 * setCache(key, value)
	 */
	public boolean jsFunction_setCache(Object[] args) {
		return page_.set(JSUtil.getParamString(args, 0), JSUtil.getParamString(args, 1));
	}

	/**
	 * getCache(key): the value, or null
	 */
	public String jsFunction_getCache(Object[] args) {
		return page_.get(JSUtil.getParamString(args, 0));
	}

	/**
	 * remove(key)
	 */
	public boolean jsFunction_remove(Object[] args) {
		return page_.remove(JSUtil.getParamString(args, 0));
	}
}
