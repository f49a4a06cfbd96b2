/*
 * Shows a folder's pictures as a row of square thumbnails that ends in an add button, all sized to
 * the control's height. paint builds the row once and afterwards only moves it. pick starts one of
 * two pickers and records this control in waiting_. onActivityResult then copies any grid picks
 * into the folder, rebuilds the row and runs the change script. Thumbnails, preview positions and
 * the script all read the same sorted listing from getFolder and getPictures.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.CameraPreviewActivity;
import com.welmerex.gaea.client.html.activity.photoupload.AlbumBimp;
import com.welmerex.gaea.client.html.activity.photoupload.AlbumHelper;
import com.welmerex.gaea.client.html.activity.photoupload.ImageGridActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.NativeArray;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The photo-upload control (tag photoupload): the pictures in its folder (path) as a strip of
 * thumbnails and an add button. Add opens the photo-upload grid (ImageGridActivity), or with
 * picker="local" the local album (CameraAlbumActivity), for at most maxnum pictures in all; the
 * picks go into the folder and the onchange script gets the folder's pictures. A tap on a
 * thumbnail previews the folder (CameraPreviewActivity).
 */
public class PhotoUpLoadView extends View {
	/**
	 * Request codes for startActivityForResult. onActivityResult copies files only for
	 * REQUEST_GRID, because the local album is given rootpath and writes into the folder itself.
	 */
	public static final int REQUEST_GRID = 1910;
	public static final int REQUEST_ALBUM = 1911;
	/**
	 * The control whose picker shows; the page activity hands it the picker's result.
	 */
	public static PhotoUpLoadView waiting_;
	/**
	 * Created on the first paint, when a Context is first available, and kept from then on; while
	 * it is null the control has never been painted.
	 */
	private LinearLayout strip_;

	/**
	 * A file of the folder; the pictures show in the order of their names (the time they came).
	 */
	public static class FileWrapper implements Comparable<FileWrapper> {
		private final File file_;

		public FileWrapper(File file) {
			file_ = file;
		}

		public File getFile() {
			return file_;
		}

		@Override
		public int compareTo(FileWrapper other) {
			// Plain String order of names. The copied names start with a fixed-width 17-digit
			// stamp, so a later batch sorts after an earlier one.
			return file_.getName().compareTo(other.file_.getName());
		}
	}

	public PhotoUpLoadView(Element element) {
		super(element);
	}

	/**
	 * @return the control's folder, ending with "/"
	 */
	public String getFolder() {
		String path = Utils.getFilePath(getAppId(), getAttributes().getAttribute_Str(2803, "photoupload"),
				getPage().pageLocation_);
		// The trailing slash lets callers append a file name directly, as onActivityResult does.
		return path.endsWith("/") ? path : path + "/";
	}

	/**
	 * @return the paths of the pictures in the folder, in FileWrapper order
	 */
	public ArrayList<String> getPictures() {
		// listFiles gives null when the folder does not exist or is not a directory. The list is
		// then empty, so a new control shows only the add button.
		File[] files = new File(getFolder()).listFiles();
		ArrayList<String> paths = new ArrayList<String>();
		if (files != null) {
			FileWrapper[] sorted = new FileWrapper[files.length];
			for (int i = 0; i < files.length; i++) {
				sorted[i] = new FileWrapper(files[i]);
			}
			Arrays.sort(sorted);
			for (FileWrapper file : sorted) {
				paths.add(file.getFile().getPath());
			}
		}
		return paths;
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(80);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		// viewRc must be set before refresh, because refresh takes the cell size from its height.
		viewRc.copy(alloc);
		if (strip_ == null) {
			strip_ = new LinearLayout(context);
			refresh();
		}
		// Runs on every paint, so the row follows the control whenever the page paints it
		// somewhere else.
		placeNativeView(strip_, alloc);
	}

	private void refresh() {
		Context context = strip_.getContext();
		// Cells are square. With a painted height of 200 px, each thumbnail and the add button are
		// 200 x 200, and each bitmap is requested at that size.
		int size = viewRc.height_ > 0 ? viewRc.height_ : Utils.changeDipToPx(80);
		strip_.removeAllViews();
		ArrayList<String> pictures = getPictures();
		for (int i = 0; i < pictures.size(); i++) {
			ImageView thumbnail = new ImageView(context);
			thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbnail.setImageBitmap(PhotoUpUtils.getBitmapByPath(pictures.get(i), size, size));
			final int position = i;
			thumbnail.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					preview(position);
				}
			});
			strip_.addView(thumbnail, new LinearLayout.LayoutParams(size, size));
		}
		TextView add = new TextView(context);
		add.setText("+");
		add.setTextSize(32);
		add.setGravity(Gravity.CENTER);
		add.setTextColor(Color.DKGRAY);
		add.setBackgroundColor(Color.LTGRAY);
		add.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				pick();
			}
		});
		strip_.addView(add, new LinearLayout.LayoutParams(size, size));
	}

	/**
	 * Opens the picker for the pictures that the folder still has room for.
	 */
	public void pick() {
		Activity activity = (Activity) getPage().getContext();
		int max = Utils.parseToInt(getAttributes().getAttribute_Str(2804, ""), 9);
		int count = getPictures().size();
		Intent intent;
		int request;
		if ("local".equals(getAttributes().getAttribute_Str(2807, ""))) {
			intent = new Intent(activity, CameraAlbumActivity.class);
			intent.putExtra("pwidth", Utils.parseToInt(getAttributes().getAttribute_Str(2805, ""), 0));
			intent.putExtra("compress", Utils.parseToInt(getAttributes().getAttribute_Str(2806, ""), 100));
			intent.putExtra("nums", max);
			intent.putExtra("selectnums", count);
			intent.putExtra("rootpath", getFolder());
			request = REQUEST_ALBUM;
		} else {
			// The grid reads its limits from static AlbumBimp fields. With a limit of 9 and 4
			// pictures in the folder, nums is 5. selectbmp is emptied so that picks from an
			// earlier session are not copied again.
			AlbumBimp.nums = max - count;
			AlbumBimp.selectNums = 0;
			AlbumBimp.selectbmp.clear();
			AlbumHelper helper = AlbumHelper.getHelper();
			helper.init(activity);
			intent = new Intent(activity, ImageGridActivity.class);
			intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, helper.getImagesList());
			intent.putExtra("type", "0");
			request = REQUEST_GRID;
		}
		intent.putExtra("leftextcolor", Color.WHITE);
		intent.putExtra("rightextcolor", Color.WHITE);
		intent.putExtra("centertextcolor", Color.WHITE);
		// Set just before the picker starts. onActivityResult and dispose clear it, and a later
		// pick by another control replaces it.
		waiting_ = this;
		activity.startActivityForResult(intent, request);
	}

	/**
	 * Previews the folder's pictures from the one at the position.
	 */
	public void preview(int position) {
		Intent intent = new Intent(getPage().getContext(), CameraPreviewActivity.class);
		intent.putExtra("path", getFolder());
		intent.putExtra("position", position);
		getPage().getContext().startActivity(intent);
	}

	/**
	 * Takes the picker's result: the grid's picks (AlbumBimp.selectbmp) are copied into the
	 * folder, the local album has put its own there.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		waiting_ = null;
		if (requestCode == REQUEST_GRID) {
			String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
			for (int i = 0; i < AlbumBimp.selectbmp.size(); i++) {
				String from = AlbumBimp.selectbmp.get(i).imagePath;
				int dot = from.lastIndexOf('.');
				// The extension is kept only when the last dot comes after the last slash.
				// /a/p.png gives .png, while /a.b/photo has its dot in a folder name and gets
				// .jpg.
				FileUtils.copyFile(from, getFolder() + stamp + "_" + i + (dot > from.lastIndexOf('/') ? from.substring(dot) : ".jpg"));
			}
			AlbumBimp.selectbmp.clear();
			AlbumBimp.selectNums = 0;
		}
		// refresh needs strip_ for its Context, so a control that was never painted skips it but
		// still runs the script. resultCode is not checked, so this step follows every result.
		if (strip_ != null) {
			refresh();
		}
		// The script gets every path in the folder, old and new, as one array in sorted order.
		runScript(2002, new NativeArray(getPictures()));
	}

	@Override
	public void dispose() {
		super.dispose();
		removeNativeView(strip_);
		// Only this control's claim is cleared, so a pick still pending for another control keeps
		// its receiver.
		if (waiting_ == this) {
			waiting_ = null;
		}
	}
}
