/*
 * Sums file lengths under a path in megabytes; a missing or unlistable directory adds 0, as
 * listFiles returns null.
 */
package com.ellenex.util;

import java.io.File;

public class FileSizeUtil {

	/**
	 * 文件夹(含子文件夹)的大小, 单位 MB; 不存在时为 0
	 */
	public static double getFolderSize(File file) {
		return getSize(file) / (1024.0 * 1024.0);
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
