package com.umeng.socialize.sso;

/** Stand-in for the Umeng social SDK (not served): Sina Weibo's sign-in, a service that can't be had. */
public class SinaSsoHandler extends UMSsoHandler {
}
