/*
 * Lists fixed root paths that MainApp scans for writable storage when external storage isn't
 * mounted.
 */
package com.renrevik;

/**
 * 定义一些外部存储路径
 *
 */
public final class StoragePaths {

	public static final String[] PATHS = new String[] {
		"/mnt/",
		"/emmc/"
	};

}
