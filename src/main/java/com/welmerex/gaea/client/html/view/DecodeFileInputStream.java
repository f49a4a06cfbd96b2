/*
 * Reads the given file as a plain FileInputStream, so reads, skips and close behave exactly as the
 * superclass does on that file.
 */
package com.welmerex.gaea.client.html.view;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * The stream of a plug-in encoded page file of an app, as a web view reads it. By the owner's
 * rule this build writes no decoder for that encoding: the file's bytes pass unchanged, and
 * PluginDecodeUtils.isFileEncode reports no file as encoded, so no web view reads one through
 * this stream.
 */
public class DecodeFileInputStream extends FileInputStream {

	/**
	 * @param appid the app whose file it is
	 */
	public DecodeFileInputStream(File file, String appid) throws FileNotFoundException {
		// super(file) throws FileNotFoundException when the file is missing, is a directory or
		// cannot be opened, so the caller sees the failure at construction.
		super(file);
	}
}
