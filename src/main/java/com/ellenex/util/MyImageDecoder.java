package com.ellenex.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * 图片解码器
 *
 * <p>
 * An image too big for the memory left is not decoded: the loader then shows its failure image
 * instead of the app crashing.
 */
public class MyImageDecoder extends BaseImageDecoder {

	/**
	 * loggingEnabled is handed straight to BaseImageDecoder.
	 */
	public MyImageDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}

	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
		// Only OutOfMemoryError is caught; an IOException from reading the image still reaches the
		// caller.
		try {
			return super.decode(decodingInfo);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
