/*
 * Picks a BitmapFactory inSampleSize from bounds already read into options, a pixel-count cap and
 * a minimum side.
 */
package com.ellenex.util;

import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * 计算图片的采样率(2 的幂), 使解码后的图片不超过限制
	 *
	 * @param options 已用 inJustDecodeBounds 读出宽高
	 * @param minSideLength 最短边的下限, -1 表示不限
	 * @param maxNumOfPixels 像素总数的上限, -1 表示不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Up to 8 it rounds up to a power of two (3 gives 4); above 8, to a multiple of 8 (9 gives
		// 16).
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// 4000x3000 with a 3,000,000-pixel cap gives ceil(sqrt(4)) = 2.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
				Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel cap wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
