/*
 * Backs UserProfile's native accessors under Robolectric: each method looks up the ProfileRecord
 * for the handle through Server.get and reads or writes one field of it, so whatever the app sets
 * is what the test server's records show. distance gives the haversine great-circle distance in
 * kilometres on a 6371 km sphere, and 0 when either position is exactly 0,0.
 */
package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.UserProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native core: a user's profile (handle: its ProfileRecord). */
@Implements(UserProfile.class)
public class ShadowUserProfile {
    private static ProfileRecord p(long ptr) {
        return Server.get(ptr);
    }

    /** Kilometres from this device to where the profile's user was, 0 when either is unknown. */
    static double distance(ProfileRecord p) {
        double lat = ShadowAppInfo.sLatitude;
        double lng = ShadowAppInfo.sLongitude;
        if ((lat == 0 && lng == 0) || (p.latitude == 0 && p.longitude == 0)) {
            return 0;
        }
        double a = Math.pow(Math.sin(Math.toRadians(p.latitude - lat) / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(p.latitude))
                * Math.pow(Math.sin(Math.toRadians(p.longitude - lng) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    @Implementation
    protected int getRoleNative(long ptr) {
        return p(ptr).role;
    }

    @Implementation
    protected void setRoleNative(long ptr, int role) {
        p(ptr).role = role;
    }

    @Implementation
    protected int getHeightNative(long ptr) {
        return p(ptr).height;
    }

    @Implementation
    protected void setHeightNative(long ptr, int height) {
        p(ptr).height = height;
    }

    @Implementation
    protected int getWeightNative(long ptr) {
        return p(ptr).weight;
    }

    @Implementation
    protected void setWeightNative(long ptr, int weight) {
        p(ptr).weight = weight;
    }

    @Implementation
    protected int getAgeNative(long ptr) {
        return p(ptr).age;
    }

    @Implementation
    protected void setAgeNative(long ptr, int age) {
        p(ptr).age = age;
    }

    @Implementation
    protected String getSignatureNative(long ptr) {
        return p(ptr).signature;
    }

    @Implementation
    protected long setSignatureNative(long ptr, String signature) {
        p(ptr).signature = signature;
        return 0;
    }

    @Implementation
    protected String getNicknameNative(long ptr) {
        return p(ptr).nickname;
    }

    @Implementation
    protected void setNicknameNative(long ptr, String nickname) {
        p(ptr).nickname = nickname;
    }

    /** The head photos: the main one, when there is one. */
    @Implementation
    protected ArrayList<Photo> getHeadPhotoNative(long ptr) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        if (!p(ptr).mainHeadPhoto.fileid.isEmpty()) {
            list.add(new Photo(Server.handle(p(ptr).mainHeadPhoto)));
        }
        return list;
    }

    @Implementation
    protected long getMainHeadPhotoNative(long ptr) {
        return Server.handle(p(ptr).mainHeadPhoto);
    }

    @Implementation
    protected void setMainHeadPhotoNative(long nativePtr, Photo mainPhoto) {
        p(nativePtr).mainHeadPhoto = Server.of(mainPhoto);
    }

    /** A new photo slot with a local file for the app to fill and upload. */
    @Implementation
    protected Photo addHeadPhotoNative(long ptr) {
        PhotoRecord photo = new PhotoRecord();
        photo.localPath = ShadowFilePath.newFile(".jpg");
        return new Photo(Server.handle(photo));
    }

    @Implementation
    protected double getDistanceNative(long ptr) {
        return distance(p(ptr));
    }

    @Implementation
    protected String getEmailNative(long ptr) {
        return p(ptr).email;
    }

    @Implementation
    protected void setEmailNative(long ptr, String email) {
        p(ptr).email = email;
    }

    @Implementation
    protected String getWeixinNative(long ptr) {
        return p(ptr).weixin;
    }

    @Implementation
    protected void setWeixinNative(long ptr, String weixin) {
        p(ptr).weixin = weixin;
    }

    @Implementation
    protected String getWeiboNative(long ptr) {
        return p(ptr).weibo;
    }

    @Implementation
    protected void setWeiboNative(long ptr, String Weibo) {
        p(ptr).weibo = Weibo;
    }

    @Implementation
    protected long getCharacteristicNative(long ptr) {
        return p(ptr).characteristic;
    }

    @Implementation
    protected void setCharacteristicNative(long ptr, long characteristic) {
        p(ptr).characteristic = characteristic;
    }

    @Implementation
    protected String getHomepageNative(long ptr) {
        return p(ptr).homepage;
    }

    @Implementation
    protected String getJobNative(long ptr) {
        return p(ptr).job;
    }

    @Implementation
    protected void setJobNative(long ptr, String signature) {
        p(ptr).job = signature;
    }

    @Implementation
    protected int getConstellationNative(long ptr) {
        return p(ptr).constellation;
    }

    @Implementation
    protected void setConstellationNative(long ptr, int constellation) {
        p(ptr).constellation = constellation;
    }

    @Implementation
    protected int getFreshBeautyManFlagNative(long ptr) {
        return p(ptr).freshBeautyManFlag;
    }

    @Implementation
    protected int getBlueVipNative(long ptr) {
        return p(ptr).blueVip;
    }

    @Implementation
    protected String getBlueVNameNative(long ptr) {
        return p(ptr).blueVName;
    }

    @Implementation
    protected boolean isSingleNative(long ptr) {
        return p(ptr).single;
    }

    @Implementation
    protected boolean isMarryNative(long ptr) {
        return p(ptr).married;
    }

    @Implementation
    protected void setIsSingleNative(long ptr, boolean isSingle) {
        p(ptr).single = isSingle;
    }

    @Implementation
    protected void setIsMarryNative(long ptr, boolean isMarry) {
        p(ptr).married = isMarry;
    }
}
