package com.ellenex.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;

/**
 * 拍照或从图库选照片, 由 TakePhotoProxy 完成
 */
public class PhotoUtil {

	public static String getPhotoFileName() {
		return TakePhotoProxy.getPhotoFileName();
	}

	/**
	 * 拍照或从图库中选
	 *
	 * <p>
	 * TakePhotoProxy writes the capture to its own file in the external cache, so temp is not
	 * written.
	 */
	public static void chooseGeneratePhoto(Activity activity, Fragment fragment, View view, File temp) {
		// A new proxy is built on every call, so nothing is kept from one choice to the next.
		new TakePhotoProxy(activity, fragment, TakePhotoProxy.PHOTO_PUBLIC, null).chooseGeneratePhoto(view);
	}
}
