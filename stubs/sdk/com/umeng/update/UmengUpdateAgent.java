package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update SDK (not served): the update service, which can't be had, is the
 * offer a run sets; the check answers 0 with it when it is newer than the app, else 1 (none).
 */
public class UmengUpdateAgent {
	private static UmengUpdateListener sListener;
	private static UpdateResponse sOffer;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setDefault() {
	}

	/** The update service's side: offers this update to later checks (null withdraws it). */
	public static void offer(UpdateResponse response) {
		sOffer = response;
	}

	/**
	 * Answers at once on the calling thread, unlike the Umeng SDK, which asks its server in the
	 * background.
	 */
	public static void update(Context context) {
		UpdateResponse offer = sOffer;
		boolean newer = false;
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			newer = offer != null && offer.version != null && offer.version.compareTo(current) > 0;
		} catch (Exception e) {
			// no version to compare with
		}
		if (sListener != null) {
			sListener.onUpdateReturned(newer ? 0 : 1, newer ? offer : null);
		}
	}
}
