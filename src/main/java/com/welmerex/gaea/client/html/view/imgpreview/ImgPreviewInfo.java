/*
 * PhotoPreview overwrites these defaults from its element's attributes. A field keeps the value
 * shown here when its attribute is absent.
 */
package com.welmerex.gaea.client.html.view.imgpreview;

/**
 * The settings of an image preview: the image shown first (from 1), "0" in download hides the
 * save button, the background colour, the text under the images and its link, type "news" shows
 * each image's title and text, the charset of the image requests, and "0" in cache also clears
 * the disk cache on exit.
 */
public class ImgPreviewInfo {
	/**
	 * One-based. PhotoPreview passes 1 to parseToInt as the fallback.
	 */
	public int index = 1;
	public String download = "1";
	public String bgColor = "";
	public String pageText = "";
	public String pageHref = "";
	public String type = "";
	public String charset = "UTF-8";
	public String cache = "1";
}
