/*
 * Grid adapter whose rows are AlbumBimp.dataList, filled from the list passed to the constructor.
 * Items whose path is already in AlbumBimp.selectbmp are marked as selected. getView sizes each
 * cell from the screen width and loads thumbnails through BitmapCache, setting the bitmap only if
 * the cell still shows the same path. Tapping an image opens CameraPreviewActivity for a result.
 * Tapping the check mark toggles selection against the AlbumBimp.nums limit, reports the new count
 * through textcallback, and posts message 0 to the handler when a selection is refused.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	public TextCallback textcallback = null;
	final String TAG = getClass().getSimpleName();

	private Handler mHandler;
	Activity act;
		
	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler){
		this.act = act;
		// The shared list is emptied first, then items are marked by matching imagePath against
		// the selection. Items with no match keep their current isSelected value.
		AlbumBimp.dataList.clear();
		if( list.size() > 0 && AlbumBimp.selectbmp.size() > 0 ) {
			for( ImageItem temp1 : list ) {
				for( ImageItem temp2 : AlbumBimp.selectbmp ) {
					if( temp1.imagePath.equals(temp2.imagePath)) {
						temp1.isSelected = true;
					}
				}
			}
		}
		AlbumBimp.dataList.addAll(list);
		cache=new BitmapCache();
		this.mHandler = mHandler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	BitmapCache cache;
	/**
	 * By the time a bitmap arrives, the ImageView may have been recycled for another position. The
	 * bitmap is set only if the first extra parameter equals the view's current tag, which getView
	 * sets to the item's imagePath.
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback(){

		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			if( imageView==null || bitmap==null ){
				Log.e(TAG, "callback, bmp null");
				return;
			}

			String url = (String)params[0];
			String filePath = (String)imageView.getTag();	
			if( (url != null) && (url.equals(filePath)) ){
				imageView.setImageBitmap(bitmap);
			}else{
				Log.e(TAG, "callback, bmp not match");
			}
		}
	};

	public interface TextCallback {
		public void onListen(int count);
	}

	/**
	 * The count comes from the shared AlbumBimp.dataList, not from the constructor's argument.
	 */
	public int getCount() {
		int count = 0;
		if( AlbumBimp.dataList != null ) {
			count = AlbumBimp.dataList.size();
		}
		return count;
	}

	public Object getItem(int position) {

		// Callers read AlbumBimp.dataList directly rather than going through getItem.
		return null;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final Holder holder;
		if (convertView == null) {

			holder = new Holder();

			convertView = View.inflate(act, Utils.getResourcesIdentifier(act, "R.layout.exmobi_photoupload_item_image_grid"), null);

			// Example: width 1080 px at density 3 gives columnCount = 1080/300 = 3 and columnwidth
			// = (1080 - 3*10*3)/3 = 330. That value becomes each cell's height.
			int columnCount = (int)(Global.getGlobal().getScreenWidth() / (100 * Global.getGlobal().density));
			int columnwidth = (int)((Global.getGlobal().getScreenWidth() - (columnCount * 10 * Global.getGlobal().density)) / columnCount);
			// set grid view item.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					columnwidth);

			convertView.setLayoutParams(params);

			holder.iv = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_photoImageView"));

			holder.selected = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(act, "R.id.exmobi_photoCheckBox"));

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.selected.getLayoutParams();
			holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = AlbumBimp.dataList.get(position);
		// The tag is set before displayBmp, so the load callback can compare against it.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath, callback);
		if (item.isSelected) {
			holder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_selected"));
		} else {
			holder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
		}
		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The preview receives the position and both counters. Request code 0 is handled
				// by ImageGridActivity.onActivityResult.
				Intent intent = new Intent(act, CameraPreviewActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("nums", AlbumBimp.nums);
				intent.putExtra("selectnums", AlbumBimp.selectNums);
				act.startActivityForResult(intent, 0);
			}
		});

		final Holder finalHolder = holder;
		holder.selected.setOnClickListener(new View.OnClickListener() {
			// 选择
			@Override
			public void onClick(View v) {
				String path = AlbumBimp.dataList.get(position).imagePath;
				// Both the list size and selectNums must be below nums. Example with nums=3 and
				// two selected: a tap adds a third item. A further tap on an unselected item falls
				// through to the limit branch.
				if (AlbumBimp.selectbmp.size() < AlbumBimp.nums && AlbumBimp.selectNums < AlbumBimp.nums) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						boolean has = false;
						for (ImageItem bimp : AlbumBimp.selectbmp) {
							if (bimp != null && bimp.imagePath != null && bimp.imagePath.equals(path)) {
								has = true;
								break;
							}
						}

						// A path that is already selected leaves the icon, selectbmp and
						// selectNums unchanged.
						if (has) {
							return;
						}
						finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_selected"));
						AlbumBimp.selectbmp.add(item);
						AlbumBimp.selectNums += 1;

						if (textcallback != null)
							textcallback.onListen(AlbumBimp.selectbmp.size());
					} else if (!item.isSelected) {
						finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
						AlbumBimp.selectNums -= 1;
						// The loop breaks right after remove, so the for-each never advances over
						// the modified list.
						for (ImageItem bimp : AlbumBimp.selectbmp) {
							if (bimp != null && bimp.imagePath != null && bimp.imagePath.equals(path)) {
								AlbumBimp.selectbmp.remove(bimp);
								break;
							}
						}
						if (textcallback != null)
							textcallback.onListen(AlbumBimp.selectbmp.size());
					}
				} else if (AlbumBimp.selectbmp.size() >= AlbumBimp.nums) {
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						finalHolder.selected.setImageResource(Utils.getResourcesIdentifier(act, "R.drawable.exmobi_photo_album_noselect"));
						AlbumBimp.selectNums -= 1;
						for (ImageItem bimp : AlbumBimp.selectbmp) {
							if (bimp != null && bimp.imagePath != null && bimp.imagePath.equals(path)) {
								AlbumBimp.selectbmp.remove(bimp);
								break;
							}
						}
						if (textcallback != null)
							textcallback.onListen(AlbumBimp.selectbmp.size());
					}
					else {
						Message message = Message.obtain(mHandler, 0);
						message.sendToTarget();
					}
				} else if (AlbumBimp.selectNums >= AlbumBimp.nums) {
					Message message = Message.obtain(mHandler, 0);
					message.sendToTarget();
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached in the recycled cell's tag, so getView skips findViewById for reused views.
	 */
	class Holder {
		private ImageView iv;
		private ImageView selected;
	}
}
