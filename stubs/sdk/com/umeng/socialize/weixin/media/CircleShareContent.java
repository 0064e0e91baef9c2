package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** Stand-in for the Umeng social SDK (not served): a share to the WeChat moments. */
public class CircleShareContent extends BaseShareContent {
}
