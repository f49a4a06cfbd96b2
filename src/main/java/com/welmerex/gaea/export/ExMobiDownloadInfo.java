/*
 * Carries only the file name of one finished download, as getDownloadInfos fills it.
 */
package com.welmerex.gaea.export;

/**
 * A downloaded file of the client's download manager.
 */
public class ExMobiDownloadInfo {
	public String fileName;
}
