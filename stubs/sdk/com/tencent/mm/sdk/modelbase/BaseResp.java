package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's response (not served): the error code of a WeChat request. */
public abstract class BaseResp {
	public int errCode;
}
