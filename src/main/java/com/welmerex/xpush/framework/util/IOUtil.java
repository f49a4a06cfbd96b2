/*
 * Reads a whole file into memory in 4 KB chunks and decodes it as UTF-8, closing the stream even
 * when reading fails.
 */
package com.welmerex.xpush.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * File helpers of the push client.
 */
public class IOUtil {

	/**
	 * @return the file's text, read as UTF-8
	 */
	public static String readTextFile(String path) throws Exception {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read gives -1 at the end of the file, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
