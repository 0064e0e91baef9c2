package com.umeng.socialize.sso;

/** Stand-in for the Umeng social SDK (not served): a platform's sign-in handler. */
public class UMSsoHandler {
}
