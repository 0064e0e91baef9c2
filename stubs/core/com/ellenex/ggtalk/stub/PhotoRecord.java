package com.ellenex.ggtalk.stub;

/**
 * Stand-in for the native core: one photo (the Photo wrapper's handle). It holds the file id the
 * app set after its own upload, the local file, type, status and the size last asked for; its URL
 * points at the stand-in file server. Albums, profiles, chat images and topics hold these.
 */
public class PhotoRecord {
    /** The download path the app's own code names on the file server. */
    public static final String DOWNLOAD = "http://file.example:8080/file/download4?fid=";

    public String fileid = "";
    /** Set by the app (setImgurl); null means the URL is made from the file id. */
    public String imgurl;
    public String localPath;
    public int type;
    public int status;
    public int width;
    public int height;

    /** The URL at the width set last, "" without a file. */
    public String url() {
        if (imgurl != null) {
            return imgurl;
        }
        return fileid.isEmpty() ? "" : DOWNLOAD + fileid + "&w=" + width;
    }

    /** The receiver's own copy of a photo sent in a chat. */
    public PhotoRecord copy() {
        PhotoRecord p = new PhotoRecord();
        p.fileid = fileid;
        p.type = type;
        p.status = status;
        return p;
    }
}
