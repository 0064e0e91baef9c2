package com.amap.api.location;

/** Stand-in for AMap's location error (see AMapLocation): 0 means the fix is good. */
public class AMapLocException extends Exception {
	/**
	 * Always 0 in this stub, unlike AMap, which reports the code of the failure.
	 */
	public int getErrorCode() {
		return 0;
	}
}
