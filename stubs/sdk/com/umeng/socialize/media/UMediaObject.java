package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (not served): what a share can carry. */
public interface UMediaObject {
}
