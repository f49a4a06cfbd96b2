/*
 * Lets the user pick photos from the device album and saves them into a target folder. onCreate
 * reads the limits and title-bar styling from the intent extras. setupViews loads the photo rows
 * through PhotoUpUtils into a grid whose PhotoAdapter fetches thumbnails in the background via
 * AsyncImageLoader, matching each result to its cell by a path tag. The selection lives in
 * selectId plus the counter selectNums; the grid checkboxes toggle both, and CameraPreviewActivity
 * results replace them. Confirm copies or rescales each picked file into rootPath on a worker
 * thread, then posts code 2000 so the main-thread handler returns rootPath as "dir" with
 * RESULT_OK.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 本地相册界面
 *
 */
public class CameraAlbumActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener {
	/**
	 * Row maps read by "image_id" and "path"; setupViews hands this same list object to the
	 * adapter and to the preview intent.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private PhotoAdapter photoAdapter;
	private TextView img_back,img_confirm,img_center;
	private ArrayList<String> selectId = new ArrayList<String>();				// 用来装载用户选择了的图片的id
	private GridView imageGridview;
	/**
	 * nums is the selection limit, pwidth the target width for saved copies, and compress the save
	 * quality, which defaults to 100 when absent.
	 */
	private int pwidth,nums,compress;
	/**
	 * Seeded from the "selectnums" extra, so it can count picks made before this screen; the limit
	 * check tests it as well as selectId.size().
	 */
	private int selectNums;
	private String rootPath;
	private Bitmap mBitmap;
	private AsyncImageLoader asyncImageLoader;
	private int leftTextColor,rightTextColor,centerTextColor;
	private int leftFontSize,rightFontSize,centerFontSize;
	private ProgressDialog progressDialog;
	/**
	 * Built on the main thread, so the worker thread posts here to touch the dialog and finish the
	 * activity; 1000 only dismisses the dialog, while 2000 also returns the result.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				break;
			case 2000:
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				// The launching intent itself, with "dir" added, is returned as the result data.
				getIntent().putExtra("dir", rootPath);
				CameraAlbumActivity.this.setResult(Activity.RESULT_OK, getIntent());
				CameraAlbumActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        MobArkAgent.setHardwareAccelerated(this);
		// 禁止截屏
		ActivityUtil.prohibitScreenShot(this);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourcesIdentifier(this, "R.layout.exmobi_camera_album"));
		Bundle bundle = getIntent().getExtras();

		// Bundle.getInt gives 0 for a missing key, so an absent pwidth means no resizing, an
		// absent font size keeps the layout size, and an absent colour sets colour value 0.
		pwidth = bundle.getInt("pwidth");
		compress = bundle.getInt("compress", 100);
		nums = bundle.getInt("nums");
		selectNums = bundle.getInt("selectnums");
		rootPath = bundle.getString("rootpath");
		leftTextColor = bundle.getInt("leftextcolor");
		rightTextColor = bundle.getInt("rightextcolor");
		centerTextColor = bundle.getInt("centertextcolor");
		leftFontSize = bundle.getInt("leftfontsize");
		rightFontSize = bundle.getInt("rightfontsize");
		centerFontSize = bundle.getInt("centerfontsize");
		setupViews();
		changeTitleBarFontColor();
	}

	private void changeTitleBarFontColor() {
		img_back.setTextColor(leftTextColor);
		if (leftFontSize > 0) {
			// Sizes arrive in pixels and go through Utils.changePxToDip before setTextSize; a size
			// of 0 or less leaves the layout's own size.
			img_back.setTextSize(Utils.changePxToDip(leftFontSize));
		}
		img_confirm.setTextColor(rightTextColor);
		if (rightFontSize > 0) {
			img_confirm.setTextSize(Utils.changePxToDip(rightFontSize));
		}
		img_center.setTextColor(centerTextColor);
		if (centerFontSize > 0) {
			img_center.setTextSize(Utils.changePxToDip(centerFontSize));
		}
	}

	private void setupViews() {
		imageGridview = (GridView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_gridView"));
		list = PhotoUpUtils.getColumnData(this);
		photoAdapter = new PhotoAdapter(getApplicationContext(),list);
		imageGridview.setAdapter(photoAdapter);
		imageGridview.setOnItemClickListener(this);

		img_back = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_camera_back"));
		img_back.setOnClickListener(this);
		img_confirm =(TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_camera_confirm"));
		img_center = (TextView) findViewById(Utils.getResourcesIdentifier(this, "R.id.exmobi_camera_center"));
		img_confirm.setOnClickListener(this);
	}
	//GridView item点击事件，打开图片预览
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> hashMap = (HashMap<String, String>) photoAdapter.getItem(position);
		String image_id = hashMap.get("image_id");
		Log.i("selectImageid"+image_id);
		// The preview gets the full list, the tapped position, both counters and the current
		// selection; its answer arrives in onActivityResult under request code 0.
		Intent intent = new Intent(this,CameraPreviewActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("nums", nums);
		intent.putExtra("selectnums", selectNums);
		intent.putExtra("photolist", list);
		intent.putStringArrayListExtra("selectedList", selectId);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each visible cell's two image views have their drawables' callbacks cleared, since those
		// drawables can outlive the views in the soft cache; a cell that does not match the
		// expected structure is logged and skipped.
		int count = imageGridview.getChildCount();
		for (int i = 0; i < count; i++) {
			FrameLayout v = (FrameLayout) imageGridview.getChildAt(i);
			try {
				ImageView img = (ImageView) v.getChildAt(0);
				if(img.getDrawable()!=null){
					img.getDrawable().setCallback(null);
				}
				 img = (ImageView) v.getChildAt(1);
				if(img.getDrawable()!=null){
					img.getDrawable().setCallback(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(mBitmap!=null){
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED leaves the selection as it was.
		switch (resultCode) {
		case RESULT_OK:
			// The preview screen returns the full selection list and count, which replace the local
			// ones.
			selectId = data.getStringArrayListExtra("selectedList");
			selectNums = data.getIntExtra("selectnums", selectNums);
			photoAdapter.notifyDataSetChanged();
			break;
		case RESULT_CANCELED:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key posts code 2000 and so returns rootPath with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Message msg = new Message();
			msg.what = 2000;
			handler.sendMessage(msg);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// View ids are compared against ids looked up by name at click time.
		if(v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_camera_confirm")){
			//编辑图片,处理之后复制到savepath
			if (selectId.size() > 0) {
				// Indeterminate and not cancelable, so the user waits until the handler dismisses
				// it on code 2000.
				progressDialog = ProgressDialog.show(this, ResMng.getResString(
						"exmobi_cameraalbum_save", this), ResMng
						.getResString("exmobi_cameraalbum_wait", this), true, false);
				new Thread() {
					public void run() {
						//遍历选中的图片
						for (int i = 0; i < selectId.size(); i++) {
							String path = PhotoUpUtils.getPhotoPathById(CameraAlbumActivity.this,selectId.get(i));
							if (path != null) {
								File file = new File(path);
								if (file.exists()) {
									//图片名称为时间戳.jpg
									StringBuilder sb = new StringBuilder();
									SimpleDateFormat sdf1 = new SimpleDateFormat(
											"yyyyMMddHHmmssSSS");
									String tempDate = sdf1.format(new java.util.Date(System.currentTimeMillis() + i)); // each pick its own
									sb.append(rootPath);
									// The file name is a millisecond timestamp plus the last 8
									// characters of the IMSI, or of the IMEI if no IMSI is
									// available, or nothing if neither is longer than 8
									// characters; the i-th pick's time is i ms on, so that picks
									// copied in the same millisecond keep their own names.
									if (Global.getGlobal().imsi_ != null && Global.getGlobal().imsi_.length() > 8) {
										// With a 15-character IMSI, substring(7) keeps its last 8
										// characters, giving a name such as <17-digit stamp>_<8
										// chars>.jpg.
										tempDate = tempDate + "_" + Global.getGlobal().imsi_.substring(Global.getGlobal().imsi_.length() - 8) + ".jpg";
										sb.append(tempDate);
									} else if (Global.getGlobal().imei_ != null && Global.getGlobal().imei_.length() > 8) {
										tempDate = tempDate + "_" + Global.getGlobal().imei_.substring(Global.getGlobal().imei_.length() - 8) + ".jpg";
										sb.append(tempDate);
									} else {
										tempDate = tempDate + ".jpg";
										sb.append(tempDate);
									}
									String dpath = sb.toString();
									// With pwidth 0 or less and compress from 1 to 99, the image
									// is re-encoded at width 0 with that quality; any other
									// compress gives a plain copy. With pwidth above 0, it is
									// scaled to pwidth. A failed scale falls back to copying the
									// original.
									if (pwidth <= 0) {
										// 没有传递参数
										if (compress > 0 && compress < 100) {
											boolean isSuccess = DrawableUtil.scaleAndSaveBitmapByWidth(path,0,compress,dpath,true);
											if (!isSuccess) {
												FileUtils.copyFile(path, dpath);
											}
										}else{
											//还是原来的操作
											FileUtils.copyFile(path, dpath);
										}
									}else {
										boolean isSuccess = DrawableUtil.scaleAndSaveBitmapByWidth(path, pwidth,
												compress, dpath, true);
										if (!isSuccess) {
											FileUtils.copyFile(path, dpath);
										}
									}
								}
							}
						}
						Log.i("file copy end");
						// The finishing work is handed to the main-thread handler, which is the
						// only place the dialog is dismissed.
						Message msg = new Message();
						msg.what = 2000;
						handler.sendMessage(msg);
					};
				}.start();
			}else {
				// With nothing selected, no files are written and the screen returns rootPath at
				// once.
				Message msg = new Message();
				msg.what = 2000;
				handler.sendMessage(msg);
			}
		}else if (v.getId() == Utils.getResourcesIdentifier(this, "R.id.exmobi_camera_back")) {
			finish();
		}
	}

	/**
	 * The constructor creates the activity's asyncImageLoader, so that field is usable only after
	 * an adapter has been built.
	 */
	class PhotoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> photolist;

		public PhotoAdapter(Context c, ArrayList<HashMap<String, String>> photolist) {
			mInflater = LayoutInflater.from(c);
			this.photolist = photolist;
			asyncImageLoader = new AsyncImageLoader();
		}

		public int getCount() {
			return photolist.size();
		}

		public Object getItem(int position) {
			return photolist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.layout.exmobi_camera_album_item"), null);
				// Column count is the screen width over 100 dp in pixels, and the cell height is
				// the width left after 10 dp per column, divided by that count. For example, 1080
				// px at density 3 gives 3 columns and (1080-90)/3 = 330 px.
				int nums = (int)(Global.getGlobal().getScreenWidth()/(100*Global.getGlobal().density));
    			int columnwidth = (int)((Global.getGlobal().getScreenWidth() -nums*10*Global.getGlobal().density) / nums);
    			convertView.setLayoutParams(new AbsListView.LayoutParams(
    					AbsListView.LayoutParams.FILL_PARENT, columnwidth));
				holder.img = (ImageView)convertView.findViewById(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.id.exmobi_photoImageView"));
				holder.cBox = (ImageView) convertView.findViewById(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.id.exmobi_photoCheckBox"));
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final String path = photolist.get(position).get("path");
			final String imageId =photolist.get(position).get("image_id");
			// The path tag lets the load callback find the cell still showing this path; a
			// recycled view re-tagged with another path no longer matches and keeps its newer
			// image.
			holder.img.setTag(path);
			Drawable cachedImage = asyncImageLoader.loadDrawable(path,imageId, new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) imageGridview.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			});
			// A null return means a background load has started, so a loading placeholder is shown
			// until the callback replaces it.
			if (cachedImage == null) {
				holder.img.setImageResource(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.drawable.exmobi_camera_loading"));
			}else {
			holder.img.setImageDrawable(cachedImage);
			}
			if(selectId.contains(imageId)){
				holder.cBox.setImageResource(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.drawable.exmobi_photo_album_selected"));
			}else{
				holder.cBox.setImageResource(Utils.getResourcesIdentifier(CameraAlbumActivity.this, "R.drawable.exmobi_photo_album_noselect"));
			}
			holder.cBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//checkBox勾选
					if (selectId.contains(imageId)) {
						selectId.remove(imageId);
						selectNums--;
					}else {
						//未勾选
						if(selectId.size() >=nums ||selectNums >=nums){
							Toast.makeText(CameraAlbumActivity.this,
									ResMng.getResString("exmobi_cameraalbum_canselect",CameraAlbumActivity.this)+nums+
									ResMng.getResString("exmobi_cameraalbum_image",CameraAlbumActivity.this),
									Toast.LENGTH_LONG).show();
							return;
						}
						selectNums++;
						//添加进去
						selectId.add(imageId);
					}
					// Redraws every cell so the checkbox icons follow the new selection.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			public ImageView img;
			public ImageView cBox;
		}

	}
	/**
	 * 自定义图片异步加载类
	 */
	class AsyncImageLoader {
		/**
		 * Keyed by file path; soft references let the collector reclaim thumbnails under memory
		 * pressure, after which the next request loads them again.
		 */
		private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
		public AsyncImageLoader() {

		}

		/**
		 * Returns a cached drawable while its reference still holds. Otherwise it starts one
		 * thread per call and returns null, delivering the result through a handler created on the
		 * calling thread. A path requested twice before its first load finishes is loaded twice.
		 */
		public Drawable loadDrawable(final String imageUrl,final String imgID, final ImageCallback imageCallback) {
			// 如果缓存过就从缓存中取出数据
			synchronized (imageCache) {
				if (imageCache.containsKey(imageUrl)) {
					SoftReference<Drawable> softReference = imageCache.get(imageUrl);
					Drawable drawable = softReference.get();
					if (drawable != null) {
						return drawable;
					}
				}
			}

			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			};

			new Thread() {
				public void run() {
					Drawable drawable = loadImageFromUrl(imageUrl,imgID);
					synchronized (imageCache) {
						// Every result is cached, including a drawable that wraps no bitmap.
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}
			}.start();

			return null;
		}

		/**
		 * Tries the MediaStore micro thumbnail for the id first; out-of-memory there is logged and
		 * falls through. If no thumbnail comes back, the original file is decoded in two passes:
		 * bounds only, then with a sample size from PhotoUpUtils.computeSampleSize.
		 */
		public Drawable loadImageFromUrl(String path,String id) {
			Bitmap mBitmap = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			ContentResolver cr = getContentResolver();
			try {
				mBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr,Long.parseLong(id),MediaStore.Images.Thumbnails.MICRO_KIND, opts);
			} catch (OutOfMemoryError e) {
				Log.e("=====加载图片失败内存溢出====");
			}
			if (mBitmap == null) {
				Log.e("加载原图 path="+path+" id ="+id);
				try {
					// 缩略图取不到时按采样率解码原图
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1, 10000);
					opts.inJustDecodeBounds = false;
					FileInputStream is = new FileInputStream(path);
					mBitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
					is.close();
				} catch (Exception e) {
					Log.e("=====加载图片失败====");
					e.printStackTrace();
				}
			}
			// When both attempts fail, mBitmap stays null and the returned drawable wraps no
			// bitmap.
			Drawable drawable = new BitmapDrawable(mBitmap);
			return drawable;
		}
	}
	/**
	 * 回调接口
	 */
	interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
