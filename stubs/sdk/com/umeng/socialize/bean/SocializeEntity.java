package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (not served): the shared entity a post reports. */
public class SocializeEntity {
}
