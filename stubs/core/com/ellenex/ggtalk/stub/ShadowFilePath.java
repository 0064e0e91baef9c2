package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.FilePath;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/** Stand-in for the native core: where the login user's media files go on this device. */
@Implements(FilePath.class)
public class ShadowFilePath {
    private static int sNextFile;

    @Implementation
    protected String getCurUserMediaPathNative() {
        return mediaPath();
    }

    /** External storage if there is one, else internal; one folder per login user (0 before login). */
    static String mediaPath() {
        String base = ShadowAppInfo.sExternalPath != null ? ShadowAppInfo.sExternalPath : ShadowAppInfo.sInternalPath;
        UserRecord u = UserRecord.current();
        return base + File.separator + "media" + File.separator + (u == null ? 0 : u.userid);
    }

    /** A new file name in the media folder; the folder is not made. */
    static String newFile(String ext) {
        return mediaPath() + File.separator + "file" + File.separator + (++sNextFile) + "_" + ChatServer.now() + ext;
    }
}
