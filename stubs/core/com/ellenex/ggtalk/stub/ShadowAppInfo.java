package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.AppInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native core: the app's settings (storage paths, server time, this device's position). */
@Implements(AppInfo.class)
public class ShadowAppInfo {
    static String sInternalPath;
    static String sExternalPath;
    /** Where this device last was; 0, 0 when unknown. */
    static double sLatitude;
    static double sLongitude;

    /** The core keeps the device's local users in its internal path: a new path is a new device, with none and no login user. */
    @Implementation
    protected static void initNative(String appVersionName, String appBuildNo, String platform,
            String distributionChannelName, String deviceId, String currentLanguage, String internalPath,
            String externalPath) {
        if (!internalPath.equals(sInternalPath)) {
            UserRecord.sLocal.clear();
            if (UserRecord.sCurrent != null) {
                UserRecord.sCurrent.status = 0;
                UserRecord.sCurrent = null;
            }
        }
        sInternalPath = internalPath;
        sExternalPath = externalPath;
    }

    /** Nothing reads the app sex back. */
    @Implementation
    protected static void setAppSexNative(int sexType) {
    }

    /** The topic tab is on (AppInfo.topic_switch_on). */
    @Implementation
    protected static int getSwithTopicNative() {
        return AppInfo.topic_switch_on;
    }

    /** No push service stands behind the server, so the token is not kept. */
    @Implementation
    protected static void setDeviceTokenNative(String deviceToken) {
    }

    /** The server answers in one language. */
    @Implementation
    protected static void setCurrentLanguageNative(String lanuage) {
    }

    @Implementation
    protected static long getCurrentTime() {
        return ChatServer.now();
    }

    /** The device's position is the login user's, which others see as distance. */
    @Implementation
    protected static int setLatitudeNative(double value) {
        sLatitude = value;
        if (UserRecord.current() != null) {
            UserRecord.current().profile.latitude = value;
        }
        return 0;
    }

    @Implementation
    protected static int setLongitudeNative(double value) {
        sLongitude = value;
        if (UserRecord.current() != null) {
            UserRecord.current().profile.longitude = value;
        }
        return 0;
    }
}
