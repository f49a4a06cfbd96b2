package com.welmerex.gaea.export.mediachooser;

/**
 * One video of the media chooser's grid.
 */
public class MediaModel {
	/**
	 * The video file's path.
	 */
	public String url;
	/**
	 * Whether the video is checked.
	 */
	public boolean status;
	/**
	 * The duration as the grid shows it, such as "01:05".
	 */
	public String duration;
}
