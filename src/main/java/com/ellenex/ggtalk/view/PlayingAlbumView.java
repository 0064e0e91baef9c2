/*
 * Album view whose init creates an empty photo list, wraps it in a PlayingAlbumAdapter and sets
 * the title from a string resource. refreshAlbum logs a message and tells the adapter its data
 * changed.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.PlayingAlbumAdapter;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.Photo;

import java.util.ArrayList;

public class PlayingAlbumView extends AlbumBaseView {
	private static final String TAG = "PlayingAlbumView";

	private PlayingAlbumAdapter playingAdapter;
	private ArrayList<Photo> photos;

	public PlayingAlbumView(Context context) {
		super(context);
	}

	public PlayingAlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * photos and playingAdapter exist only after this runs, so refreshAlbum depends on it having
	 * been called.
	 */
	@Override
	public void init(Context context) {
		super.init(context);
		photos = new ArrayList<Photo>();		
		playingAdapter = new PlayingAlbumAdapter(context, photos);
		setTitle(context.getString(R.string.MyApp));
	}

	public void refreshAlbum(Album album) {
		Log.e(TAG, "refreshAlbum");
		for (int i = 0; i < 5; i++) {
		}
		// Tells views bound to the adapter that its data changed so that they redraw.
		playingAdapter.notifyDataSetChanged();
	}

}
