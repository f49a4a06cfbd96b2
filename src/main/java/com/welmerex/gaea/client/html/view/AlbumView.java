/*
 * Shows an album's photos as a horizontal row of square thumbnails and starts the photo viewer
 * when one is tapped. The constructor gathers the photo children into a list once. paint builds
 * the row of image views on its first call and only places the row afterwards. open pushes this
 * view onto ParamStack and passes the list in an intent bundle, handleEvent rebroadcasts the same
 * list so an open viewer can refresh, and dispose removes the row.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.PhotoActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.ParamStack;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

import android.support.v4.content.LocalBroadcastManager;

/**
 * The album control (tag album): its photos, child elements photo (id, title the caption, icon,
 * src the original), show as a strip of icons; a tap opens the big-picture viewer (PhotoActivity)
 * at that photo. An original that the viewer downloads comes back here, and the open viewer's
 * list is refreshed.
 */
public class AlbumView extends View {
	/**
	 * Filled only in the constructor. Its order is the thumbnail order and the index given to the
	 * viewer.
	 */
	private final ArrayList<PhotoActivity.Photo> photos_ = new ArrayList<PhotoActivity.Photo>();
	private LinearLayout strip_;

	public AlbumView(Element element) {
		super(element);
		for (int i = 0; i < element.getElementCount(); i++) {
			Element e = element.getElement(i);
			if (e.name_.equals("photo")) {
				PhotoActivity.Photo photo = new PhotoActivity.Photo();
				// A photo without an id gets its position among the photos; for example, the third
				// photo gets "2".
				photo.photoId = e.attributes_.getAttribute_Str(228, String.valueOf(photos_.size()));
				photo.photoCaption = e.attributes_.getAttribute_Str(382, "");
				photo.photoIcon = getUrlPath(e.attributes_.getAttribute_Str(1202, ""));
				photo.photoSrc = getUrlPath(e.attributes_.getAttribute_Str(2801, ""));
				// Any path beginning with http, https included, is flagged as a network image.
				photo.isIconNetImage = photo.photoIcon.startsWith("http");
				photo.isSrcNetImage = photo.photoSrc.startsWith("http");
				photos_.add(photo);
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 keeps the base width, and any other axis asks for a fixed 80 dp height.
		return axis == 0 ? super.getPreferredSpan(axis, context) : Utils.changeDipToPx(80);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, EventObj.DrawViewEvent drawEvent) {
		viewRc.copy(alloc);
		// The row is built only once. A later paint with a different height keeps the first
		// thumbnail size and only moves the row.
		if (strip_ == null) {
			strip_ = new LinearLayout(context);
			for (int i = 0; i < photos_.size(); i++) {
				Drawable icon = FileUtils.getDrawable(photos_.get(i).photoIcon, context);
				ImageView view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.CENTER_CROP);
				view.setBackgroundColor(Color.LTGRAY);
				// When the icon cannot be loaded, the original src image is shown instead.
				view.setImageDrawable(icon != null ? icon : FileUtils.getDrawable(photos_.get(i).photoSrc, context));
				// The loop counter is copied because the listener must capture a final value.
				final int index = i;
				view.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						open(index);
					}
				});
				// Each thumbnail is a square as tall as the allotted rectangle; for example, a
				// height of 80 px gives 80 by 80 px thumbnails with 4 dp between them.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(alloc.height_, alloc.height_);
				params.rightMargin = Utils.changeDipToPx(4);
				strip_.addView(view, params);
			}
		}
		placeNativeView(strip_, alloc);
	}

	/**
	 * Opens the big-picture viewer at the photo; the viewer takes this control from ParamStack.
	 */
	public void open(int index) {
		// The push comes before startActivity, so this control is already on the stack when the
		// viewer starts.
		ParamStack.pushObj(this);
		Intent intent = new Intent(getPage().getContext(), PhotoActivity.class);
		intent.putExtra("bundle", bundle(index));
		getPage().getContext().startActivity(intent);
	}

	private Bundle bundle(int index) {
		Bundle bundle = new Bundle();
		// The whole photo list goes to the viewer, together with the start index and its fixed
		// colours and font size.
		bundle.putParcelableArrayList("photoList", photos_);
		bundle.putInt("index", index);
		bundle.putInt("preBgColor", Color.BLACK);
		bundle.putInt("preFontColor", Color.WHITE);
		bundle.putInt("preFontSize", 16);
		bundle.putString("defaultIcon", "");
		bundle.putString("preBgImg", "");
		return bundle;
	}

	/**
	 * An original that the viewer asked for (ConnentURLEvent) is in the album cache: the open
	 * viewer reloads its list.
	 */
	@Override
	public boolean handleEvent(EventObj event) {
		if (!(event instanceof ConnentURLEvent)) {
			return false;
		}
		// The action is the viewer's class name. Only receivers registered for it on the local
		// broadcast manager get the refresh, and its bundle names index 0.
		Intent refresh = new Intent("com.welmerex.gaea.client.html.activity.PhotoActivity");
		refresh.putExtra("bundle", bundle(0));
		LocalBroadcastManager.getInstance(getPage().getContext()).sendBroadcast(refresh);
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		// strip_ is still null here when paint never ran.
		removeNativeView(strip_);
	}
}
