package com.ellenex.ggtalk.adapter;

import android.content.Context;

import com.ellenex.ggtalk.model.Photo;

import java.util.ArrayList;

/**
 * Adapter for PlayingAlbumView; the rows are those of the plain album grid, so it is AlbumAdapter
 * under the name that view uses.
 */
public class PlayingAlbumAdapter extends AlbumAdapter {

	/**
	 * Same rows as AlbumAdapter; the photos list goes to it unchanged.
	 */
	public PlayingAlbumAdapter(Context context, ArrayList<Photo> photos) {
		super(context, photos);
	}
}
