/*
 * Holds search filter settings in a native object. Each setter forwards one value to the object
 * behind mNativePtr and returns nothing, so the Java side never stores or reads back a setting.
 * shareInstance lazily wraps a handle from newInstanceNative on its first call and returns that
 * same wrapper afterwards. The public constructor can still wrap other handles. GuysHall's search
 * requests take an instance of this class as their filter argument.
 */
package com.ellenex.ggtalk.model;

public class FilterFactor {
    private long mNativePtr;

    /**
     * Shared wrapper, null until the first call to shareInstance.
     */
    private static FilterFactor m_shareInstance = null;

    /**
     * The first call creates the native object, and later calls return the same wrapper. Settings
     * made through it therefore stay in effect across searches until they are overwritten.
     */
    public static FilterFactor shareInstance() {
        if (m_shareInstance == null) {
            m_shareInstance = new FilterFactor(newInstanceNative());
        }
        return m_shareInstance;
    }

    public FilterFactor(long NativePtr) {
        mNativePtr = NativePtr;
    }

    public void setRole(int value) {
        setRoleNative(mNativePtr, value);
    }

    public void setFilterRole(int value) {
        setFilterRoleNative(mNativePtr, value);
    }

    public void setSortFeature(int value) {
        setSortFeatureNative(mNativePtr, value);
    }

    public void setOnlineOnly(boolean value) {
        setOnlineOnlyNative(mNativePtr, value);
    }

    /**
     * Height, weight and age bounds each take two separate calls. Nothing in this class checks
     * that the small value stays at or below the big one.
     */
    public void setHeightBig(int value) {
        setHeightBigNative(mNativePtr, value);
    }

    public void setHeightSmall(int value) {
        setHeightSmallNative(mNativePtr, value);
    }

    public void setWeightBig(int value) {
        setWeightBigNative(mNativePtr, value);
    }

    public void setWeightSmall(int value) {
        setWeightSmallNative(mNativePtr, value);
    }

    public void setAgeBig(int value) {
        setAgeBigNative(mNativePtr, value);
    }

    public void setAgeSmall(int value) {
        setAgeSmallNative(mNativePtr, value);
    }

    /**
     * Takes a long, unlike the int-valued numeric setters.
     */
    public void setLableId(long value) {
        setLableIdNative(mNativePtr, value);
    }

    public void setIsImage(boolean value) {
        setIsImageNative(mNativePtr, value);
    }

    /*
     * c => java native function define
     */
    private native void setRoleNative(long ptr, int value);

    private native void setFilterRoleNative(long ptr, int value);

    private native void setSortFeatureNative(long ptr, int value);

    private native void setOnlineOnlyNative(long ptr, boolean value);

    private native void setHeightBigNative(long ptr, int value);

    private native void setHeightSmallNative(long ptr, int value);

    private native void setWeightBigNative(long ptr, int value);

    private native void setWeightSmallNative(long ptr, int value);

    private native void setAgeBigNative(long ptr, int value);

    private native void setAgeSmallNative(long ptr, int value);

    private native void setLableIdNative(long ptr, long value);

    private static native long newInstanceNative();

    private native void setIsImageNative(long ptr, boolean value);
}
