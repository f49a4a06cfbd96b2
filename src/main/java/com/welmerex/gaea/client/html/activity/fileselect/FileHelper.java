/*
 * Maps a file suffix to an icon by scanning a table in which each row starts with a kind name
 * followed by the suffixes of that kind. The first row that lists the suffix wins, and its kind
 * name becomes part of the drawable's name.
 */
package com.welmerex.gaea.client.html.activity.fileselect;

import android.content.Context;

import com.welmerex.gaea.client.util.Utils;

import java.util.Locale;

/**
 * The icons of the file chooser's rows, by the file's suffix: the kinds of the download manager.
 */
public class FileHelper {
	/**
	 * Index 0 of each row is the kind that names the drawable and is never compared as a suffix,
	 * which is why the match loop starts at 1.
	 */
	private static final String[][] KINDS = { { "pic", "png", "bmp", "jpeg", "jpg", "gif", "tif" },
			{ "zip", "rar", "zip" }, { "doc", "doc", "docx" }, { "excel", "xls", "xlsx" },
			{ "txt", "txt", "xml", "html" }, { "pdf", "pdf" }, { "ppt", "ppt", "pptx" },
			{ "audio", "mp3", "wav", "wave", "ape", "amr", "aac", "mid" },
			{ "video", "mp4", "avi", "rmvb", "rm", "mkv", "mpg", "3gp", "vob", "mpeg", "mov", "flv" } };

	/**
	 * @return the drawable of the suffix's kind (exmobi_common_pic …), exmobi_common_unkown for
	 *         another suffix
	 */
	public static int getImageBySuffix(Context context, String suffix) {
		// Lower-cased with a fixed locale so that "JPG" matches "jpg" on every device. For
		// example, "PDF" resolves to exmobi_common_pdf. The suffix must not be null.
		String ext = suffix.toLowerCase(Locale.US);
		for (String[] kind : KINDS) {
			for (int i = 1; i < kind.length; i++) {
				if (kind[i].equals(ext)) {
					return Utils.getResourcesIdentifier(context, "R.drawable.exmobi_common_" + kind[0]);
				}
			}
		}
		return Utils.getResourcesIdentifier(context, "R.drawable.exmobi_common_unkown");
	}
}
