package com.ellenex.ggtalk.stub;

import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.Photo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/** Stand-in for the native core: an album (handle: its AlbumRecord). */
@Implements(Album.class)
public class ShadowAlbum {
    private static AlbumRecord a(long thiz) {
        return Server.get(thiz);
    }

    @Implementation
    protected ArrayList<Photo> getPhotolistNative(long thiz) {
        ArrayList<Photo> list = new ArrayList<Photo>();
        for (PhotoRecord p : a(thiz).photos) {
            list.add(new Photo(Server.handle(p)));
        }
        return list;
    }

    @Implementation
    protected int getCurrentCountNative(long thiz) {
        return a(thiz).photos.size();
    }

    /** A new photo slot with a local file for the app to fill and upload; not in the album yet. */
    @Implementation
    protected Photo addPhotoNative(long thiz) {
        PhotoRecord p = new PhotoRecord();
        p.localPath = ShadowFilePath.newFile(".jpg");
        return new Photo(Server.handle(p));
    }

    /** The album is picked by album_type: the app sends private photos through the public album. */
    @Implementation
    protected int ReqModifyAlbumNative(int operation, int album_type, Photo photo, long thiz) {
        UserRecord owner = a(thiz).owner;
        AlbumRecord album = album_type == 2 ? owner.privateAlbum : owner.publicAlbum;
        PhotoRecord p = Server.of(photo);
        if (operation == 2) {
            album.photos.remove(p);
        } else if (!album.photos.contains(p)) {
            album.photos.add(p);
        }
        return Server.reply(20011, 0, 0);
    }

    /** A photo being uploaded shows in the album at once, with its upload status. */
    @Implementation
    protected void setUploadStatusNative(long thiz, Photo photo) {
        PhotoRecord p = Server.of(photo);
        if (!a(thiz).photos.contains(p)) {
            a(thiz).photos.add(p);
        }
    }

    @Implementation
    protected void setAlbumTypeNative(long thiz, int value) {
        a(thiz).type = value;
    }
}
