/*
 * Album view that shows a private album in the RecyclerView inherited from AlbumBaseView. Each
 * refresh builds a new OtherPriAlbumAdapter for the given Album, sets its share flag and installs
 * it.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ellenex.ggtalk.adapter.OtherPriAlbumAdapter;
import com.ellenex.ggtalk.model.Album;

public class PrivateAlbumView extends AlbumBaseView {

    private OtherPriAlbumAdapter mAlbumAdapter;
    private Album mAlbum;

    public PrivateAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public void refreshAlbum(Album album){
        refreshAlbum(album,false);
    }

    /**
     * Replaces the previous adapter entirely instead of updating it. The one-argument form passes
     * isShare as false.
     */
    public void refreshAlbum(Album album, boolean isShare){
        mAlbum=album;
        mAlbumAdapter=new OtherPriAlbumAdapter(getContext(), mAlbum);
        mAlbumAdapter.setShare(isShare);
        mRecyclerView.setAdapter(mAlbumAdapter);
    }
}
