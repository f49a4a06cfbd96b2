/*
 * Shows a full-screen, swipeable preview of the pictures listed in the shared AlbumBimp.dataList,
 * which onCreate fills from a directory given as "path" or from a caller's photo list, and in the
 * second case lets the user tick pictures up to a limit. A background thread turns dataList into
 * placeholder ImageMessage entries, and a main-thread handler then attaches the adapter and hides
 * the progress dialog. Each gallery selection starts a 500 ms debounce, after which the selected
 * picture and its two neighbours are decoded on a three-thread pool, while decoded pictures
 * outside that window are recycled through ImageManager's static cache. Leaving returns the ticks
 * to the caller, or resets AlbumBimp in directory mode.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.html.activity.photoupload.AlbumBimp;
import com.welmerex.gaea.client.html.activity.photoupload.ImageItem;
import com.welmerex.gaea.client.html.view.PhotoUpLoadView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomGallery;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraPreviewActivity extends Activity implements
		OnItemSelectedListener {

	/**
	 * Created only inside mHandler, once imageList has been built; refreshAdapter relies on it
	 * being set by the time any image loads.
	 */
	ImageAdapter imageAdapter;
	/**
	 * Debounce delay in milliseconds: images load only if the selection is still unchanged after
	 * this long.
	 */
	private static final int TIME_OUT_DISPLAY = 500;

	/**
	 * Marker values stored in ImageMessage.isNull, where ISTRUE means no bitmap is decoded yet;
	 * they are compared with equals, so ImageManager's own copies of the same text match too.
	 */
	public static String ISFALSE = "ISFALSE";
	public static String ISTRUE = "ISTRUE";

	private ImageView backImage;
	private ImageView selectImage;
	private ImageView delImage;
	Gallery gallery;
	private TextView gallery_total;

	/**
	 * Holds one entry per dataList item, by the same index; the background thread in onCreate
	 * replaces it, and onDestroy sets it to null.
	 */
	ArrayList<ImageMessage> imageList = new ArrayList<ImageMessage>();
	/**
	 * Index whose neighbourhood was last loaded; starting at -1 means the first selection always
	 * triggers a load.
	 */
	int showingIndex = -1;
	/**
	 * Latest gallery position, which is also the dataList index the tick click handler acts on.
	 */
	private int toShowIndex = 0;
	private Handler mHandler;
	/**
	 * A non-empty value means directory mode; null means select mode, which enables the tick
	 * control.
	 */
	private String rootPath = null;
	/**
	 * Start position from the "position" extra; -1 leaves the gallery at its default item.
	 */
	private int selectedPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobArkAgent.setHardwareAccelerated(this);
		ActivityUtil.prohibitScreenShot(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Global.isPAD){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_camera_preview"));
		try{
			// With a "path" extra, AlbumBimp.dataList becomes every file in that directory, in the
			// order FileWrapper sorts to. Any failure, including missing extras, leaves the list as
			// it was.
			rootPath = getIntent().getExtras().getString("path");
			if (rootPath != null && rootPath.length() > 0) {
				File list = new File(rootPath);
				if (list.exists() && list.isDirectory()) {
					File[] files = list.listFiles(new FilenameFilter() {

						public boolean accept(File file, String name) {
							return true;
						}
					});
					PhotoUpLoadView.FileWrapper[] needSort = new PhotoUpLoadView.FileWrapper[files.length];

					for (int i = 0; i < files.length; i++) {
						needSort[i] = new PhotoUpLoadView.FileWrapper(files[i]);
					}

					Arrays.sort(needSort);
					// Clearing happens only after listing and sorting succeed, so an exception
					// before this point leaves the previous dataList untouched.
					AlbumBimp.dataList.clear();

					for (int i = 0; i < files.length; i++) {
						files[i] = needSort[i].getFile();
					}

					for (int i = 0; i < files.length; i++) {
						String absolutePath = files[i].getAbsolutePath();
						ImageItem imageUrl = new ImageItem();
						imageUrl.imagePath = absolutePath;
						AlbumBimp.dataList.add(imageUrl);
					}
				}
			}
		}catch(Exception e){
			
		}
		// From the local album, the pictures, ticks and limits come as extras.
		ArrayList<HashMap<String, String>> photos = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("photolist");
		if (rootPath == null && photos != null) {
			ArrayList<String> ticked = getIntent().getStringArrayListExtra("selectedList");
			AlbumBimp.dataList.clear();
			AlbumBimp.selectbmp.clear();
			for (HashMap<String, String> photo : photos) {
				ImageItem item = new ImageItem();
				item.imageId = photo.get("image_id");
				item.imagePath = photo.get("path");
				// An item counts as ticked when its image id is among the caller's ids, and ticked
				// items also go into selectbmp, so both lists start out consistent.
				item.isSelected = ticked.contains(item.imageId);
				AlbumBimp.dataList.add(item);
				if (item.isSelected) {
					AlbumBimp.selectbmp.add(item);
				}
			}
			// nums is the tick limit and selectNums the current count; with nums at 0, every tap
			// on an unticked picture shows the limit toast.
			AlbumBimp.nums = getIntent().getIntExtra("nums", 0);
			AlbumBimp.selectNums = getIntent().getIntExtra("selectnums", 0);
		}
		selectedPosition = getIntent().getIntExtra("position", -1);
		setupViews();
		showDialog(0);
		// Created on the main thread, so handleMessage runs there; it must be assigned before the
		// loader thread starts, because that thread posts to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (imageList != null && imageList.size() == 0) {
					delImage.setVisibility(View.GONE);
				}
				imageAdapter = new ImageAdapter(CameraPreviewActivity.this);
				gallery.setAdapter(imageAdapter);
				if (selectedPosition >= 0) {
					gallery.setSelection(selectedPosition);
				}
				// dismissDialog throws IllegalArgumentException if dialog 0 was never shown, and
				// that case is ignored.
				try {
					dismissDialog(0);
					removeDialog(0);
				} catch (IllegalArgumentException e) {
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// Builds the placeholders off the UI thread; imageList is assigned before the
				// message is sent, so the handler sees the new list.
				imageList = getAllImageMessage();
				mHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * The delete control stays hidden in both modes; the tick control exists only in select mode.
	 */
	private void setupViews() {

		selectImage = (ImageView) findViewById(Utils.getResourcesIdentifier(CameraPreviewActivity.this, "R.id.exmobi_selectimage"));
		delImage = (ImageView) findViewById(Utils.getResourcesIdentifier(CameraPreviewActivity.this, "R.id.exmobi_delimage"));
		if (rootPath == null) {
			delImage.setVisibility(View.GONE);
			selectImage.setVisibility(View.VISIBLE);
			selectImage.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					ImageItem bimp1 = AlbumBimp.dataList.get(toShowIndex);
					String path = AlbumBimp.dataList.get(toShowIndex).imagePath;
					boolean isset = false;
					// Below the limit a tap toggles the tick: ticking adds the item unless its
					// path is already in selectbmp and then increments selectNums, while unticking
					// decrements selectNums and removes the entry with the same path. If selectbmp
					// is below nums but selectNums is not, neither branch runs and the tap changes
					// nothing.
					if (AlbumBimp.selectbmp.size() < AlbumBimp.nums
							&& AlbumBimp.selectNums < AlbumBimp.nums) {
						bimp1.isSelected = !bimp1.isSelected;
						ImageItem bimp = null;
						if (bimp1.isSelected) {

							Iterator<ImageItem> itera = AlbumBimp.selectbmp
									.iterator();
							while (itera.hasNext()) {
								bimp = itera.next();
								if (bimp != null && bimp.imagePath != null) {
									if (bimp.imagePath.equals(path)) {
										isset = true;
										break;
									}
								}
							}
							if (!isset) {
								selectImage
										.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
												"R.drawable.exmobi_photo_preview_selected"));
								AlbumBimp.selectbmp.add(bimp1);
								AlbumBimp.selectNums = AlbumBimp.selectNums + 1;
							}
						} else if (bimp1.isSelected == false) {
							selectImage
									.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
											"R.drawable.exmobi_photo_preview_noselect"));
							AlbumBimp.selectNums = AlbumBimp.selectNums - 1;
							Iterator<ImageItem> itera = AlbumBimp.selectbmp
									.iterator();
							while (itera.hasNext()) {
								bimp = itera.next();
								if (bimp != null && bimp.imagePath != null) {
									if (bimp.imagePath.equals(path)) {
										isset = true;
										break;
									}
								}
							}

							if (isset) {
								// Removes the entry whose path matched, which may be a different
								// ImageItem object from bimp1.
								AlbumBimp.selectbmp.remove(bimp);
							}
						}
					} else if (AlbumBimp.selectbmp.size() >= AlbumBimp.nums) {
						if (bimp1.isSelected) {
							bimp1.isSelected = !bimp1.isSelected;
							selectImage
									.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
											"R.drawable.exmobi_photo_preview_noselect"));
							AlbumBimp.selectNums = AlbumBimp.selectNums - 1;

							Iterator<ImageItem> itera = AlbumBimp.selectbmp
									.iterator();
							ImageItem bimp = null;
							while (itera.hasNext()) {
								bimp = itera.next();
								if (bimp != null && bimp.imagePath != null) {
									if (bimp.imagePath.equals(path)) {
										isset = true;
										break;
									}
								}
							}

							if (isset) {
								AlbumBimp.selectbmp.remove(bimp);
							}
						} else {
							Toast.makeText(
									CameraPreviewActivity.this,
									ResMng.getResString("exmobi_cameraalbum_canselect",CameraPreviewActivity.this) + AlbumBimp.nums
											+ ResMng.getResString("exmobi_cameraalbum_image",CameraPreviewActivity.this),
									Toast.LENGTH_LONG).show();
						}

					}
				}
			});
		} else {
			delImage.setVisibility(View.GONE);
			selectImage.setVisibility(View.GONE);
		}
		backImage = (ImageView) findViewById(Utils.getResourcesIdentifier(CameraPreviewActivity.this, "R.id.exmobi_preview_back"));
		backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The on-screen back control and the hardware back key both end in back().
				back();
			}
		});
		gallery = (CustomGallery) findViewById(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
				"R.id.exmobi_gallery"));
		gallery.setOnItemSelectedListener(this);
		gallery_total = (TextView) findViewById(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
				"R.id.exmobi_gallery_total"));
	}

	/**
	 * The window is toShowIndex±1, clamped to the list: with 5 images, index 0 gives 0..1 and
	 * index 4 gives 3..4. Entries outside the window are recycled first, then each window index is
	 * decoded as a task on three pooled threads; shutdown lets the queued tasks finish while
	 * accepting no new ones.
	 */
	public void addImage(int i) {
		int fromIndex = toShowIndex - 1;
		int endIndex = toShowIndex + 1;
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		if (endIndex >= imageList.size()) {
			endIndex = imageList.size() - 1;
		}
		imageList = ImageManager.clearImage(imageList, fromIndex, endIndex);

		ExecutorService fixedThreadPool = Executors
				.newFixedThreadPool(3);
		for (int j = fromIndex; j <= endIndex; j++) {
			Thread t1 = new MyThread(j);
			fixedThreadPool.execute(t1);
		}
		fixedThreadPool.shutdown();
	}

	/**
	 * Copies each dataList item's id and path in order and marks it ISTRUE, so every slot first
	 * shows the loading drawable; a null dataList yields an empty list.
	 */
	public ArrayList<ImageMessage> getAllImageMessage() {
		ArrayList<ImageMessage> imgList = new ArrayList<ImageMessage>();
		ImageMessage imgMessage = null;
		for (int i = 0; AlbumBimp.dataList != null && i < AlbumBimp.dataList.size(); i++) {
			imgMessage = new ImageMessage();
			imgMessage.setId(AlbumBimp.dataList.get(i).imageId);
			imgMessage.setPath(AlbumBimp.dataList.get(i).imagePath);
			imgMessage.setIsNull(ISTRUE);
			imgList.add(imgMessage);
		}
		return imgList;
	}

	/**
	 * Reads the activity's current imageList on every call, so it reflects whatever MyThread or
	 * clearImage have changed since the last refresh.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		public int getCount() {
			return imageList != null ? imageList.size() : 0;
		}

		public Object getItem(int position) {
			// With no list, the position itself is returned, boxed as an Integer.
			return imageList != null ? imageList.get(position) : position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setAdjustViewBounds(true);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				imageView = (ImageView) convertView;
			}
			// Placeholders show the centered loading drawable, and decoded entries show their
			// bitmap fitted to the view.
			if (imageList.get(position).getIsNull()
					.equals(CameraPreviewActivity.ISTRUE)) {
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				imageView.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
						"R.drawable.exmobi_camera_loading"));
			} else {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setImageBitmap(imageList.get(position).getImage());
			}
			return imageView;
		}
	}

	/**
	 * Runs as a pool task for one index: it decodes only while the entry is still a placeholder,
	 * then always asks the adapter to redraw.
	 */
	class MyThread extends Thread {
		int index;

		public MyThread(int i) {
			index = i;
		}

		public void run() {
			if (imageList != null) {
				ImageMessage mess = imageList.get(index);
				if (mess != null
						&& mess.getIsNull().equals(
								CameraPreviewActivity.ISTRUE)) {
					// A failed decode returns null, yet the marker still becomes ISFALSE, so
					// getView then sets a null bitmap for that slot.
					mess.setImage(ImageManager.getImage(imageList.get(index)
							.getPath()));
					mess.setIsNull(CameraPreviewActivity.ISFALSE);
				}
				refreshAdapter();
			}
		}
	}

	/**
	 * notifyDataSetChanged has to run on the UI thread, and the pool threads call this method.
	 */
	private void refreshAdapter(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				imageAdapter.notifyDataSetChanged();
				
			}
			
		});
	}

	/**
	 * One gallery slot: the path to decode, the image id, the bitmap once loaded, and the isNull
	 * marker saying which of the two getView draws.
	 */
	class ImageMessage implements Serializable {
		public String isNull;
		public String id;
		public String path;
		public Bitmap image;


		public String getIsNull() {
			return isNull;
		}


		public void setIsNull(String isNull) {
			this.isNull = isNull;
		}


		public String getId() {
			return id;
		}


		public void setId(String id) {
			this.id = id;
		}


		public String getPath() {
			return path;
		}


		public void setPath(String path) {
			this.path = path;
		}


		public Bitmap getImage() {
			return image;
		}


		public void setImage(Bitmap image) {
			this.image = image;
		}


		public long getSerialVersionUID() {
			long serialversionuid = 1L;
			return serialversionuid;
		}

		private static final long serialVersionUID = 1L;

	}

	/**
	 * Static bitmap cache keyed by path, shared by every instance of this activity; entries leave
	 * it only through clearBitmap, which also recycles them, or through clear.
	 */
	static class ImageManager {
		public static ConcurrentHashMap<String, Bitmap> imageMap = new ConcurrentHashMap<String, Bitmap>();
		public static String ISFALSE = "ISFALSE";
		public static String ISTRUE = "ISTRUE";
		static int index = 0;

		public static void clear() {
			try {
				if (imageMap.size() > 0) {
					imageMap.clear();
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Passes the screen width and height to PhotoUpUtils.getBitmapByPath. Because
		 * ConcurrentHashMap rejects null values, a null decode throws inside addImage, is caught
		 * here, and null is returned.
		 */
		public static Bitmap getImage(String uri) {
			try {

				Bitmap bitmap = PhotoUpUtils.getBitmapByPath(new File(uri).getAbsolutePath(),
						Global.getGlobal().getScreenWidth(), Global.getGlobal().getScreenHeight());
				addImage(uri, bitmap);
				return bitmap;

			} catch (Exception e) {
			}
			return null;

		}

		public static void addImage(String uri, Bitmap bitmap) {
			imageMap.put(uri.toString(), bitmap);
		}

		/**
		 * Acts only on a cached bitmap that is not yet recycled: it recycles it, then removes its
		 * key.
		 */
		private static void clearBitmap(String uri) {
			if (imageMap.get(uri) != null && !imageMap.get(uri).isRecycled()) {
				System.out.println("remove image:" + uri);
				imageMap.get(uri).recycle();
				imageMap.remove(uri);
			}
		}

		/**
		 * Resets every loaded entry outside the window to a placeholder and recycles its cached
		 * bitmap; with 6 entries and window 2..4, entries 0, 1 and 5 are reset. An out-of-range
		 * window changes nothing, and the same list object is returned.
		 */
		public static ArrayList<ImageMessage> clearImage(
				ArrayList<ImageMessage> imageList, int fromIndex, int endIndex) {
			if (fromIndex >= 0 && endIndex < imageList.size()) {
				int i = 0;
				for (; i < fromIndex; i++) {
					if (imageList.get(i).getIsNull().equals(ISFALSE)) {
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
				}
				for (i = endIndex + 1; i < imageList.size(); i++) {
					if (imageList.get(i).getIsNull().equals(ISFALSE)) {
						imageList.get(i).setIsNull(ISTRUE);
						clearBitmap(imageList.get(i).getPath().toString());
						imageList.get(i).setImage(null);
					}
				}
			}
			return imageList;
		}

	}

	/**
	 * dHeight receives the selected position. Each selection starts a thread that sleeps 500 ms
	 * and posts only if toShowIndex is unchanged, so a quick swipe 2→3→4 loads only around 4.
	 */
	public void onItemSelected(AdapterView<?> parent, View v, int dHeight,
			long dWidth) {
		if (dHeight >= 0) {
			toShowIndex = dHeight;
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Skips reloading when the debounce settles on the index already loaded.
					if (showingIndex != toShowIndex) {
						showingIndex = toShowIndex;
						if (imageList != null && toShowIndex<imageList.size()) {
							addImage(toShowIndex);
						}
					}
				}
			};
			// Load images only once the selection has stayed on the same item for TIME_OUT_DISPLAY ms
			Thread th = new Thread() {
				@Override
				public void run() {
					int myIndex = toShowIndex;
					try {
						sleep(TIME_OUT_DISPLAY);
						if (myIndex == toShowIndex) {
							handler.sendEmptyMessage(0);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			th.start();
			// Shows a one-based counter, for example "3/10" for position 2 of 10 images.
			gallery_total.setText((dHeight + 1) + "/" + imageList.size());

			ImageItem bimp1 = null;
			if (AlbumBimp.dataList!= null && AlbumBimp.dataList.size() > dHeight) {
				bimp1 = AlbumBimp.dataList.get(dHeight);
			}
			ImageItem bimp = null;
			boolean isset = false;
			if (AlbumBimp.selectbmp.size() > 0) {
				Iterator<ImageItem> itera = AlbumBimp.selectbmp
						.iterator();

				while (itera.hasNext()) {
					bimp = itera.next();
					if (bimp != null && bimp1 != null && bimp.imagePath != null) {
						if (bimp.imagePath.equals(bimp1.imagePath)) {
							isset = true;
							break;
						}
					}
				}
			}
			// The tick icon shows whether the selected item's path appears in selectbmp.
			if (isset) {
				selectImage
						.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
								"R.drawable.exmobi_photo_preview_selected"));
			} else {
				selectImage
						.setImageResource(Utils.getResourcesIdentifier(CameraPreviewActivity.this,
								"R.drawable.exmobi_photo_preview_noselect"));
			}
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles each cached bitmap this list refers to before the list is dropped.
		for (int i = 0; i < imageList.size(); i++) {
			try {
				ImageManager.clearBitmap(imageList.get(i).getPath());
			} catch (ArrayIndexOutOfBoundsException e) {

			}

		}
		if(imageList != null){
			imageList.clear();
			imageList = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consuming the back key on key down leaves its action to onKeyUp.
			returnValue = true;
			break;
		default:
			returnValue = false;
			break;
		}
		return returnValue;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			returnValue = true;
			break;
		default:
			returnValue = false;
			break;
		}
		return returnValue;
	}
	
	
	/**
	 * In directory mode dataList was filled from that directory, so AlbumBimp is reset before
	 * leaving; in select mode the ticks and their count go back to the caller.
	 */
	private void back(){
		if (rootPath != null && rootPath.length() > 0) {
			AlbumBimp.destroy(true);
		} else {
			ArrayList<String> ticked = new ArrayList<String>();
			for (ImageItem item : AlbumBimp.selectbmp) {
				ticked.add(item.imageId);
			}
			// Returns the incoming intent itself, so its other extras go back too, with
			// selectedList replaced by the ids now ticked and selectnums by the current count.
			setResult(RESULT_OK, getIntent().putStringArrayListExtra("selectedList", ticked).putExtra("selectnums", AlbumBimp.selectNums));
		}
		finish();
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		switch (id) {
		case 0:

			progressDialog = new ProgressDialog(this);

			progressDialog.setMessage(ResMng.getResString("exmobi_camerapreview_loading",this));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);

			break;
		default:
			break;
		}

		return progressDialog;
	}

}
