/*
 * Holds one preview image's fields, each empty rather than null by default.
 */
package com.welmerex.gaea.client.html.view.imgpreview;

/**
 * An image of the image preview: its url, title and text.
 */
public class ImgInfo {
	public String src = "";
	public String title = "";
	public String content = "";
}
