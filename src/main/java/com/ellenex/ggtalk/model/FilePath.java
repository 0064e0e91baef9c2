/*
 * Reads two media directory paths from native code, one for the current user and one general.
 * Unlike the other wrappers it keeps no handle, because its native methods take no arguments.
 */
package com.ellenex.ggtalk.model;

/**
 * 本地资源路径封装类
 * 
 * 
 */
public class FilePath
{
    public String getCurUserMediaPath()
    {
        return getCurUserMediaPathNative();
    }

    public String getMediaPath()
    {
        return getMediaPathNative();
    }

    /*
     * c => java native function define
     */
    private native String getCurUserMediaPathNative();

    private native String getMediaPathNative();
}
