package com.ellenex.ggtalk.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native core: one of a user's albums (the Album wrapper's handle): type 1
 * public, 2 private, 3 temp (chat images), and its photos.
 */
public class AlbumRecord {
    public final UserRecord owner;
    public int type;
    public final List<PhotoRecord> photos = new ArrayList<PhotoRecord>();

    public AlbumRecord(UserRecord owner, int type) {
        this.owner = owner;
        this.type = type;
    }
}
