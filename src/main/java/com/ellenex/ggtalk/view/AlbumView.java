/*
 * An album strip built on a GridView that lays out as a single row. The column count equals the
 * photo count, and the grid width is that count times a scaled cell width. The styleable type
 * attribute chooses between the public and private album titles. Clicking a cell whose photo type
 * is -1 starts photo capture into tempFile; clicking any other cell opens PhotoManagerFragment.
 * Both branches use mFragment, so setFragment must be called before the first click. refreshAlbum
 * resizes the grid and refreshes the adapter one second later.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.AlbumAdapter;
import com.ellenex.ggtalk.model.Album;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.personal.PhotoManagerFragment;
import com.ellenex.util.PhotoUtil;
import com.ellenex.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

public class AlbumView extends LinearLayout implements INotificationListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private GridView mGridView;
	private ArrayList<Photo> mPhotos;
	private AlbumAdapter mAlbumAdapter;
	private TextView textTitle;

	private Album mAlbum;
	private int type; // 用来区分传递进来的title

	private float defautSize;
	private int grid_left = 35;
	private int grid_hspace = 16;

	private Photo photoAdd;

	/** 拍照临时文件 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(), PhotoUtil.getPhotoFileName());

	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AlbumView);
			// Reads attribute index 0 of the styleable; when it is absent the default 0 selects
			// the public album title.
			type = a.getInt(0, 0);
			a.recycle();
		}
		init(context);
	}

	public void init(Context context) {
		this.mContext = context;

		mPhotos = new ArrayList<Photo>();
		mAlbumAdapter = new AlbumAdapter(mContext, mPhotos);
		// The cast requires the view's context to be an Activity; any other context throws
		// ClassCastException.
		float scaleWidth = ScreenUtil.getWidthScale(((Activity) getContext()).getWindowManager());
		// The cell width includes the horizontal gap, e.g. a scale of 0.5 gives (220 + 16) * 0.5 =
		// 118 px.
		defautSize = (AlbumBaseView.GRID_WIDTH + grid_hspace) * scaleWidth;

		mInflater = LayoutInflater.from(context);

		// Inflated without a parent and added at full size below.
		View album = mInflater.inflate(R.layout.view_album, null, false);
		textTitle = (TextView) album.findViewById(R.id.album_text_title);
		if (type == 0) {
			textTitle.setText(context.getString(R.string.PublicAlbum));
		} else {
			textTitle.setText(context.getString(R.string.PrivateAlbum));
		}

		mGridView = (GridView) album.findViewById(R.id.album_gridview);
		mGridView.setAdapter(mAlbumAdapter);
		mGridView.setColumnWidth((int) defautSize);

		mGridView.setPadding((int) (grid_left * scaleWidth), 0, 0, 0);
		mGridView.setHorizontalSpacing((int) (grid_hspace * scaleWidth));

		album.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(album);

		setListener();

	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, so the
	 * adapter refresh runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mAlbumAdapter.notifyDataSetChanged();
		}

	};

	private Fragment mFragment;

	public void setFragment(Fragment frag) {
		mFragment = frag;
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes mPhotos directly, which works because the adapter was built
				// on this same list.
				Photo photo = mPhotos.get(arg2);

				// Type -1 marks the add cell.
				if (photo.getType() == -1) {
					PhotoUtil.chooseGeneratePhoto((Activity) getContext(), mFragment, arg1, tempFile);
				} else {
					PhotoManagerFragment frag = new PhotoManagerFragment();
					frag.show(mFragment.getFragmentManager(), "PhotoManagerFragment");
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public void refreshAlbum(UserManager userManager) {
		// Always takes the public album of the current login user.
		mAlbum = userManager.getCurrentLoginUser().getPublicAlbum();

		for (int i = 0; i < 5; i++) {
		}
		// The add cell is appended once, only while fewer than 10 photos are held.
		if (mPhotos.size() < 10 && !mPhotos.contains(photoAdd)) {
			mPhotos.add(photoAdd);
		}
		// Each cell takes defautSize, e.g. 3 cells at 118 px make a 354 px grid; with one column
		// per photo, all cells fit on one row.
		mGridView.getLayoutParams().width = (int) (mPhotos.size() * defautSize);
		mGridView.setNumColumns(mPhotos.size());

		// Each call queues another refresh after the layout changes above.
		handler.sendEmptyMessageDelayed(0, 1000);// 延迟1秒刷新
	}

	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {
		return 0;
	}
}
