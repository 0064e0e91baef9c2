package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (not served): a share to QZone. */
public class QZoneShareContent extends BaseShareContent {
}
