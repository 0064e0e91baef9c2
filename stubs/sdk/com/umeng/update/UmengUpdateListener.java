package com.umeng.update;

/** Stand-in for the Umeng update SDK (not served): the update check's answer. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
