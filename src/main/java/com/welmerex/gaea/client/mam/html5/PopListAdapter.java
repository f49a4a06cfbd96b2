/*
 * Feeds a popup list with menu rows owned by a MamHtml5MainRelayout. The count and the items come
 * straight from that layout, so the adapter keeps no list of its own. getView inflates the row
 * layout, finds its child views by resource name through Utils, and paints them from a Menu: icon,
 * text, text color, divider color and a pressed/focused background. With no layout given, the list
 * is empty.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.Utils;

public class PopListAdapter extends BaseAdapter {
	
	/**
	 * Made once from the constructor's context and reused for every row inflated in getView.
	 */
	private LayoutInflater mInflater;
	private Context mContext = null;
	
	/**
	 * Source of both getCount and getItem; while null, the adapter reports zero rows and null
	 * items.
	 */
	MamHtml5MainRelayout mamHtml5Layout = null;
	
	public PopListAdapter(Context context, MamHtml5MainRelayout lay) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mamHtml5Layout = lay;
		
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(mamHtml5Layout != null){
			count = mamHtml5Layout.getMenuCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if(mamHtml5Layout != null){
			obj = mamHtml5Layout.getItem(position);
		}
		return obj;
	}

	/**
	 * Every row reports id 0, so callers cannot tell rows apart by id and must use the position
	 * instead.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row view is reused as is; only a new row is inflated, with no parent
		// attached.
		if (convertView == null) {
			convertView = mInflater.inflate(Utils.getResourcesIdentifier(this.mContext ,"R.layout.exmobi_mam_html5_pop_listitem"), null);
		}

		ViewHolder holder = null;

		if (holder == null) {

			holder = new ViewHolder();
			// Child ids are looked up by resource name at run time instead of compiled R
			// constants, and the holder is stored as the view's tag.
			holder.icon = (ImageView) convertView
					.findViewById(Utils.getResourcesIdentifier(this.mContext, "R.id.exmobi_mam_html5_listitem_icon"));
			holder.textview = (TextView) convertView.findViewById(Utils.getResourcesIdentifier
					(this.mContext, "R.id.exmobi_mam_html5_listitem_menutextview"));
			holder.lineView = convertView.findViewById(Utils.getResourcesIdentifier
					(this.mContext, "R.id.exmobi_mam_html5_listitem_line"));
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		// Cast is safe only if the layout's getItem returns Menu objects.
		Menu menu = (Menu) getItem(position);

		// A drawable takes priority over a resource id; an id of 0 or less, such as the default
		// -1, means no icon.
		if (menu.menuIconDrawable != null) {
			holder.icon.setBackground(menu.menuIconDrawable);
		} else if (menu.menuIconId > 0) {
			holder.icon.setBackgroundResource(menu.menuIconId);
		}
		holder.textview.setText(menu.menuText);
		if (menu.textColor != 0) {
			holder.textview.setTextColor(menu.textColor);
		}
		// Divider color 0 is ARGB fully transparent, so the else branch also clears a color left
		// on a recycled row.
		if (menu.lineColor != 0) {
			holder.lineView.setBackgroundColor(menu.lineColor);
		} else {
			holder.lineView.setBackgroundColor(0);
		}
		// Only a nonzero background color installs the state list. The first matching entry wins:
		// pressed while the window has focus shows the click color; pressed without focus shows
		// the normal color; selected or focused show the click color; the empty set is the
		// fallback normal color.
		if (menu.menuBgColor != 0) {
            StateListDrawable stalistDrawable = new StateListDrawable();
            int pressed = android.R.attr.state_pressed;
            int window_focused = android.R.attr.state_window_focused;
            int focused = android.R.attr.state_focused;
            int selected = android.R.attr.state_selected;
            stalistDrawable.addState(new int[] { pressed, window_focused},  new ColorDrawable(menu.menuBgClickColor));
            stalistDrawable.addState(new int[] { pressed, -focused}, new ColorDrawable(menu.menuBgColor));
            stalistDrawable.addState(new int[] { selected }, new ColorDrawable(menu.menuBgClickColor));
            stalistDrawable.addState(new int[] { focused }, new ColorDrawable(menu.menuBgClickColor));
            stalistDrawable.addState(new int[] { }, new ColorDrawable(menu.menuBgColor));
			convertView.setBackground(stalistDrawable);
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
        ImageView icon;
        TextView  textview;
        View lineView;
    }
	
	/**
	 * Plain data for one row, filled in elsewhere. A color of 0 means the row keeps its default
	 * color.
	 */
	public static class Menu {
		public Drawable menuIconDrawable = null;
		public Drawable menuClickIconDrawable = null;
		public String menuText = "";
		public int menuIconId = -1;
		public int menuClickIconId = -1;
		public int textColor = 0;
		public int menuBgColor = 0;
		public int menuBgClickColor = 0;
		public int lineColor = 0;
		public String menuId = "";
		public int menuPosition = 0;
		public String callFunction = "";
		public int hometype = 0;
	}
}
