/*
 * Grid adapter showing six transition icons, using either the open set or the close set chosen at
 * construction. Each position maps to the same index in a normal array and a highlighted array.
 * getView draws the highlighted icon for selectPosition and the normal one everywhere else, and
 * stores both ids in the cell's ViewHolder. The icon id tables are resolved through
 * GaeaMain.getContext() in field initializers, which run before the constructor body, so that
 * context must already be set when an adapter is created.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Utils;

public class SwitchAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * -1 means no cell is highlighted. setSelectPosition stores any value without a range check,
	 * and a value outside 0..5 matches no cell.
	 */
	int selectPosition = -1;
	boolean isOpen = true;

	Integer[] openimages = {
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideleft"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideright"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidetbottom"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidettop"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_fadein"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_zoomout") };

	/**
	 * Mirror of openimages by position: left and right swap, bottom and top swap, fade-in becomes
	 * fade-out and zoom-out becomes zoom-in. So position 0 shows slide-left when opening and
	 * slide-right when closing.
	 */
	Integer[] closeimages = {
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideright"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideleft"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidettop"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidetbottom"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_fadeout"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_zoomin") };

	/**
	 * Highlighted counterparts, indexed like openimages and closeimages; all four arrays must keep
	 * the same length and order, because getView indexes them by the same position.
	 */
	Integer[] selectOpenImages = {
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideleft_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideright_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidebottom_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidetop_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_fadein_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_zoomout_click") };

	Integer[] selectCloseImages = {
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideright_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slideleft_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidetop_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_slidebottom_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_fadeout_click"),
			Utils.getResourcesIdentifier(GaeaMain.getContext(),
					"R.drawable.exmobi_icon_zoomin_click") };

	public SwitchAdapter(Context c, boolean isopen) {
		mContext = c;
		isOpen = isopen;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setSelectPosition(int posi) {
		selectPosition = posi;
	}

	/**
	 * Taken from the intrinsic width of the first open icon, whatever the value of isOpen.
	 */
	public int getImageWidth() {
		return mContext.getResources()
				.getDrawable(openimages[0].intValue()).getIntrinsicWidth();
	}

	public int getCount() {
		// Both sets hold six entries, so the count is 6 either way.
		return isOpen ? openimages.length : closeimages.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Each item is its own position; no data object backs a cell.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View contentView, ViewGroup arg2) {

		SwitchAdapter.ViewHolder holder;
		// Icons are set on every call, so a recycled view shows the icon and selection state of
		// the position it is now bound to.
		if (contentView == null) {
			holder = new SwitchAdapter.ViewHolder();
			contentView = mInflater.inflate(
					Utils.getResourcesIdentifier(mContext,
							"R.layout.exmobi_gridview_item"), null);
			holder.mImg = (ImageView) contentView.findViewById(Utils
					.getResourcesIdentifier(mContext, "R.id.exmobi_mImage"));
			holder.mImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			contentView.setTag(holder);
		} else {
			holder = (SwitchAdapter.ViewHolder) contentView.getTag();
		}

		// Example: with selectPosition 2 and isOpen false, cell 2 gets slidetop_click while the
		// other cells get their plain close icons.
		if (selectPosition == arg0) {
			holder.mImg
					.setBackgroundResource(isOpen ? selectOpenImages[arg0]
							: selectCloseImages[arg0]);
		} else {
			holder.mImg.setBackgroundResource(isOpen ? openimages[arg0]
					: closeimages[arg0]);
		}
		// The holder keeps both ids for the bound position, so code holding the view can switch
		// between the normal and highlighted icons without the arrays.
		holder.imgDrawableId = isOpen ? openimages[arg0] : closeimages[arg0];
		holder.imgClickDrawableId = isOpen ? selectOpenImages[arg0]
				: selectCloseImages[arg0];

		return contentView;

	}

	/**
	 * Per-cell state attached as the view tag; isClick starts false when the holder is created,
	 * and getView leaves it untouched.
	 */
	public static class ViewHolder {
		public ImageView mImg;
		public int imgDrawableId;
		public int imgClickDrawableId;
		public boolean isClick = false;
	}
}
