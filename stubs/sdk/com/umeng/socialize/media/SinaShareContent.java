package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (not served): a share to Sina Weibo. */
public class SinaShareContent extends BaseShareContent {
}
