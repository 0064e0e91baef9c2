package com.umeng.update;

/** Stand-in for the Umeng update SDK (not served): an update the update service offers. */
public class UpdateResponse {
	public String version;
	public String updateLog;
	public String path;
}
