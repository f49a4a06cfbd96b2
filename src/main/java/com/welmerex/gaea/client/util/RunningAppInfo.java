/*
 * An immutable holder of one name, which Utils.queryAllRunningAppInfo fills with each running
 * process's name.
 */
package com.welmerex.gaea.client.util;

/**
 * A package that runs on the device (Utils.queryAllRunningAppInfo).
 */
public class RunningAppInfo {
	private final String pkgName_;

	public RunningAppInfo(String pkgName) {
		pkgName_ = pkgName;
	}

	public String getPkgName() {
		return pkgName_;
	}
}
