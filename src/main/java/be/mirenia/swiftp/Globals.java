/*
 * Holds static state shared by the FTP server code: the context that FTPServerService uses for
 * system services and settings, and the folder given to the FTP user as home. setContext and
 * setChrootDir must run before the service starts.
 */
package be.mirenia.swiftp;

import android.content.Context;

import com.welmerex.gaea.client.util.Log;

import java.io.File;

/**
 * The FTP server's shared state: the application context, the folder it serves and its last
 * error.
 */
public class Globals {
	private static Context context_;
	private static File chrootDir_;
	private static String lastError_;

	public static Context getContext() {
		return context_;
	}

	public static void setContext(Context context) {
		context_ = context;
	}

	/**
	 * @return the folder that the server serves as its root
	 */
	public static File getChrootDir() {
		return chrootDir_;
	}

	public static void setChrootDir(File chrootDir) {
		chrootDir_ = chrootDir;
	}

	/**
	 * @param error why the server failed, or null to clear it
	 */
	public static void setLastError(String error) {
		// A non-null error is logged under the "ftp" tag as well as stored; null only clears it.
		lastError_ = error;
		if (error != null) {
			Log.e("ftp", error);
		}
	}
}
