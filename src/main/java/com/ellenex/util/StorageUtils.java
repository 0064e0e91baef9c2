/*
 * Helpers for external storage: mount checks, a free-space check against a 10 MiB (10485760-byte)
 * floor, and a fixed app folder under the storage root. They also load a bitmap from a path,
 * format sizes for display and delete files recursively. All methods are static and keep no state
 * apart from paths fixed when the class loads.
 */
package com.ellenex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

public class StorageUtils {

	/**
	 * Both paths are built once, at class load, from the external storage directory, and both end
	 * with a slash.
	 */
	public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String FILE_ROOT = SDCARD_ROOT + "testDM/";
	private static final long LOW_STORAGE_THRESHOLD = 10485760L;

	public static boolean isExists(File file) {
		return file != null && file.exists();
	}

	/**
	 * 检查SD卡是否可写
	 * 
	 * @return Boolean
	 */
	public static boolean isSdCardWrittenable() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 得到SD卡的可用容量
	 * 
	 * @return long
	 */
	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(storageDirectory);
			// Both factors are widened to long before multiplying, so large cards do not overflow
			// int. Any RuntimeException from StatFs yields 0, which makes checkAvailableStorage
			// return false.
			long availableSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
			return availableSize;
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	/**
	 * 检测SD卡的可用容量是否达到最小值
	 * 
	 * @return boolean
	 */
	public static boolean checkAvailableStorage() {
		return getAvailableStorage() >= LOW_STORAGE_THRESHOLD;
	}

	/**
	 * 判断SD卡是否存在,挂载
	 * 
	 * @return boolean
	 */
	public static boolean isSDCardPresent() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static void mkdir() throws IOException {
		File file = new File(FILE_ROOT);
		if (!file.exists() || !file.isDirectory()) {
			// mkdir creates only the last path segment and its result is ignored, so the method
			// returns normally even if the folder was not made.
			file.mkdir();
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * @return String 1MB以上显示单位为MB，1KB以上显示单位为KB，否则显示为B
	 */
	public static String size(long size) {
		String finalSize = "";
		// Integer division picks the unit. 1572864 gives 1.5MB via the #.## format, 2047 gives 1KB
		// because KB values are truncated, and 500 gives 500B.
		if ((size / (1024 * 1024)) > 0) {// 如果当前Byte的值大于等于1048576
			float tmpSize = (float) size / (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			finalSize = df.format(tmpSize) + "MB";
		} else if ((size / 1024) > 0) {// 如果当前Byte的值大于等于1024 但小于1048576
			finalSize = (size / 1024) + "KB";
		} else
			// 如果当前Byte的值小于1024
			finalSize = size + "B";
		return finalSize;
	}

	/**
	 * 递归调用步骤: 1、当在试图删除一个目录之前，递归删除其中的内容 2、判断所有文件是否被删除
	 * 
	 * @param file
	 * @return boolean
	 */
	public static boolean delete(File file) {
		if (file == null) {
			return true;
		}
		if (file.exists()) {
			boolean result = true;
			if (file.isDirectory()) {
				for (File f : file.listFiles()) {
					// The &= keeps the result false once any child fails, yet deletion still tries
					// the rest. A null input counts as success and a missing file as failure.
					result &= delete(f);
				}
				result &= file.delete();
			}
			if (file.isFile()) {
				result &= file.delete();
			}
			return result;
		} else {
			return false;
		}
	}

}
