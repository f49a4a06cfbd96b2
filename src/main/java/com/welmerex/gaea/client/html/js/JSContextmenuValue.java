/*
 * Wraps a context menu view as the script contextmenu object, letting scripts read its options and
 * title, add or remove options and show it. setView must run first, since every member except
 * jsGet_title uses contextMenuView without a null check. Options enter the view through their own
 * views and are bound back to this menu. jsFunction_open picks one of three display paths from
 * showType: a popup page posted as an event, a menu anchored to an element, or a list menu.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.Option;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Location;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.NativeArray;

/** JS中contextmenu对象(上下文菜单对象) **/
public class JSContextmenuValue extends JSCtrlValue {
	private static final long serialVersionUID = -972856913765716163L;

	private ContextMenuView contextMenuView;
	
	@Override
	public void setView(View view) {
		super.setView(view);
		// The typed reference lets the other members reach menu fields without casting each time.
		this.contextMenuView = (ContextMenuView) view;
	}

	/** JS中contextmenu对象(上下文菜单对象)属性ID **/
	public String jsGet_id() {
		return contextMenuView.id_;
	}

	/** JS中contextmenu对象(上下文菜单对象)属性 length **/
	public int jsGet_length() {
		// A missing item list counts as zero options.
		return contextMenuView.itemList != null ? contextMenuView.itemList.size() : 0;
	}

	/** 获取JS中contextmenu对象(上下文菜单对象中option对象列表) **/
	public Object jsGet_options() {
		// Builds fresh JSOptionValue wrappers on each call, each bound to this menu; returns null
		// when the view has no item list.
		NativeArray array = null;
		if (contextMenuView.itemList == null) {
			array = null;
		} else {
			int len = contextMenuView.itemList.size();
			List<Object> jsOpts = new ArrayList<Object>(len);
			for (int i = 0; i < len; i++) {
				Option o = contextMenuView.itemList.get(i);
				JSOptionValue obj = new JSOptionValue();
				obj.setOption(o);
				obj.setContextMenuView(contextMenuView);
				jsOpts.add(obj);
			}
			array = new NativeArray(jsOpts);
		}
		return array;

	}
	
	/** JS中contextmenu对象(上下文菜单对象)：向option对象组中添加一个option对象 **/
	public void jsFunction_add(Object[] args) {
		// One argument appends at -1; two insert at the given index; any other count does nothing.
		if (args.length == 1) {
			JSOptionValue option = (JSOptionValue) args[0];
			option.setContextMenuView(contextMenuView);
			contextMenuView.add(option.getView(), -1);
		} else if (args.length == 2) {
			JSOptionValue option = (JSOptionValue) args[0];
			option.setContextMenuView(contextMenuView);
			int indexOption = -1;
			try{
				// The index is parsed as a double and truncated, so "2.7" inserts at 2; unparsable
				// input falls back to appending.
				indexOption = (int) Double.parseDouble(
						JSUtil.getParamString(args, 1));
			}catch(Exception e){
				indexOption = -1;
				Log.e("JSContextmenuValue","jsFunction_add() "+e.getMessage());
			}
			contextMenuView.add(option.getView(), indexOption);
		}
	}
	
	/** 获取JS中contextmenu对象(上下文菜单对象)的标题 **/
	public String jsGet_title() {
		if (contextMenuView != null
				&& contextMenuView.title != null
				&& contextMenuView.title.length() > 0) {
			return contextMenuView.title;
		}
		// An empty or absent title falls back to a resource string.
		return ResMng.getResString("exmobi_pleaseselect",
				GaeaMain.getContext());
	}
	
	/** 设置JS中contextmenu对象(上下文菜单对象)的标题 **/
	public void jsSet_title(String title) {
		// Null or empty titles are ignored; otherwise both the view attribute and the title field
		// are updated.
		if (contextMenuView != null && title != null && title.length() > 0) {
			AttributeSet set = contextMenuView.getAttributes();
			set.setAttribute(382, title);
			contextMenuView.title = title;
		}
	}
	
	/** JS中contextmenu对象(上下文菜单对象)添加option数组对象 **/
	public void jsFunction_adds(Object[] args) {
		NativeArray array = JSUtil.getParamArray(args, 0);
		if (array != null) {
			if (args.length == 1) {
				for (int i = 0; i < array.getLength(); i++) {
					Object json = array.get(i);
					JSOptionValue option = (JSOptionValue) json;
					option.setContextMenuView(contextMenuView);
					contextMenuView.add(option.getView(), -1);
				}
			} else if (args.length == 2) {
				Integer index = JSUtil.getParamInteger(args, 1);
				if (index == null) {
					index = -1;
				}
				for (int i = 0; i < array.getLength(); i++) {
					Object json = array.get(i);
					JSOptionValue option = (JSOptionValue) json;
					option.setContextMenuView(contextMenuView);
					// Items go in at consecutive positions in array order, e.g. index 3 with two
					// options places them at 3 and 4.
					contextMenuView.add(option.getView(), index++);
				}
			}
		}
	}
	
	/**
	 * JS中contextmenu对象(上下文菜单对象) 显示到当前窗口 传递参数:String
	 * id:显示为菜单型需要指定关联的控件
	 **/
	public void jsFunction_open(Object[] args) {
		// The id is used only by the "menu" display type; with no options nothing is shown.
		String id = JSUtil.getParamString(args, 0);
		ContextMenuView view = contextMenuView;
		HtmlPage page = view.getPage();
		if (view.itemList.size() > 0) {
			if (view.showType.equalsIgnoreCase("normal")) {// 普通
				int size = view.itemList.size();
				// 组装临时弹出菜单xml
				String xml = view.getPopMenuXml(view.itemList, view.title,
						view.isanimator);
				// The normal type shows a temporary popup page built from XML, sized by the number
				// of items.
				PopupPageEvent popEvent = new PopupPageEvent();
				popEvent.isNeedDrawRoundRect_ = true;
				popEvent.xhtml = xml;
				popEvent.isNewWindow = false;
				popEvent.isSys_ = true;
				popEvent.target = 1;
				popEvent.selectMenuSize = size;

				view.loadPopSkinStyle();

				// 弹出框大小、位置计算
				Utils.getPopPageRect(popEvent.client, size, -1, false, null, page);

				// Selection events go to the page's click module when it has one, otherwise to the
				// menu view itself.
				if (page.clickModule_ != null) {
					popEvent.clickModule_ = page.clickModule_;
				} else {
					popEvent.clickModule_ = view;
				}
				popEvent.pageType_ = 5;

				EventManager.getInstance().postEvent(0,
						popEvent, GaeaMain.getContext());

			} else if (view.showType.equalsIgnoreCase("menu")) {// 菜单
				if (id != null) {
					View pView = page.getElementById(id);
					if (pView != null) {
						Location location = pView.getAbsPosition();
						// Anchors the menu at the absolute position of the given element, on a
						// copy of that element's rectangle, so the element keeps its own.
						view.viewRc = new Rect_(pView.viewRc);
						view.viewRc.x_ = location.x_;
						view.viewRc.y_ = location.y_;
					}
				}
				// Without a matching element the menu keeps its current rectangle when its
				// position is computed.
				view.getPopMenuPosition();
				view.initPopMenuRc();
				// 显示
				page.currentShowContextMenu = view;
				view.ShowContextMenu();
			} else {
				// Any showType other than normal or menu, in any case, shows as a list menu.
				view.initListMenu();
				// 显示
				page.currentShowContextMenu = view;
				view.ShowContextMenu();
			}
		}
	}

	/** 从JS中contextmenu对象(上下文菜单对象)中删除一个option对象 **/
	public void jsFunction_remove(Object[] args) {
		// A missing or non-integer index removes nothing.
		Integer index = JSUtil.getParamInteger(args, 0);
		if (index != null) {
			contextMenuView.remove(index);
		}
	}

	/** 删除JS中contextmenu对象(上下文菜单对象)中的所有option对象 **/
	public void jsFunction_removeAll() {
		contextMenuView.clear();
	}

	public String jsGet_objName() {
		return "contextmenu";
	}

	/**
	 * The class name differs from the objName "contextmenu" returned to scripts.
	 */
	@Override
	public String getClassName() {
		return "JSContextmenuValue";
	}

}
