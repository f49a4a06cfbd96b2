/*
 * A plain record of one picture: its id and paths, a selection flag and the decoded image.
 */
package com.welmerex.gaea.client.html.activity.photoupload;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/**
 * A picture of the device in the photo-upload grid.
 */
public class ImageItem implements Serializable {
	/**
	 * A fixed value keeps serialized items readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
	/**
	 * The picture once decoded; it is not sent with the item.
	 */
	public transient SoftReference<Bitmap> imgCache;
}
