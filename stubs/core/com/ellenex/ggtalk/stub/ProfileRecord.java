package com.ellenex.ggtalk.stub;

/**
 * Stand-in for the native core: a user's profile (the UserProfile wrapper's handle), as the app
 * sets it, and the main head photo (always there; an empty file id means none).
 */
public class ProfileRecord {
    public int role;
    public int height;
    /** Tenths of a kilogram. */
    public int weight;
    public int age;
    public int constellation;
    public long characteristic;
    public String nickname = "";
    public String signature = "";
    public String email = "";
    public String weixin = "";
    public String weibo = "";
    public String job = "";
    public String homepage = "";
    public boolean single;
    public boolean married;
    public int freshBeautyManFlag;
    public int blueVip;
    public String blueVName = "";
    /** Where the user was last reported; 0, 0 when unknown. */
    public double latitude;
    public double longitude;
    public PhotoRecord mainHeadPhoto = new PhotoRecord();
}
