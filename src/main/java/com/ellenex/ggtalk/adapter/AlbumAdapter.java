/*
 * Supplies row views for an album grid. Each row inflates view_album_item once, finds its image
 * and status views, and keeps them in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups.
 */
package com.ellenex.ggtalk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private String host = "http://192.168.0.21:8080/";
	private ArrayList<Photo> mPhotos;

	/**
	 * The context is used only to obtain the inflater, and the photo list is held by reference.
	 */
	public AlbumAdapter(Context context,ArrayList<Photo> photos) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPhotos = photos;
	}

	public int getCount() {
		return 5;
	}

	public Object getItem(int item) {
		return item;
	}

	public long getItemId(int id) {
		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new one is built; otherwise
		// the holder saved in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_album_item, null);
			holder.imgPhoto = (ImageView) convertView
					.findViewById(R.id.album_item_img);
			holder.textStatus = (TextView) convertView
					.findViewById(R.id.album_item_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	private void initTestData() {
	}

	/**
	 * Holds the child views found once per inflated row.
	 */
	class ViewHolder {
		ImageView imgPhoto;
		TextView textStatus;
	}
}
