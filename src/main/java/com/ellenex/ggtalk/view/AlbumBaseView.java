/*
 * A horizontal album strip. It inflates view_album into itself, sets up its RecyclerView to scroll
 * horizontally, and scales sizes, margins and text through AutoFitProxy. init must run before
 * setTitle, setMsgNum or refreshAlbum, because those methods use the views it looks up.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class AlbumBaseView extends LinearLayout {

	/**
	 * GRID_WIDTH 宽度 GRID_HSPACE 水平间隔 (gridview)
	 */
	public static final int GRID_WIDTH = 220;
	public static final int GRID_HSPACE = 16;
	/**
	 * Left margin of the list, in the same design units that AutoFitProxy scales.
	 */
	public static final int GRID_LEFT = 35;
	public static final int P_HEIGHT = 356;

	private LayoutInflater mInflater;
	private AutoFitProxy mAutoFitProxy;

	/**Album相关元素*/
	private TextView mTextTitle, mTextMsgNum;
	public RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private View mViewTitle;
	private String mTitle;//名称

	public AlbumBaseView(Context context) {
		super(context);
	}

	public AlbumBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mAutoFitProxy = new AutoFitProxy(context);
		mInflater = LayoutInflater.from(context);
		// With attachToRoot set to true, inflate returns the root, so v is this layout and the
		// next line sets this view's own layout params.
		View v = mInflater.inflate(R.layout.view_album, this, true);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewTitle = v.findViewById(R.id.album_title);
		mTextTitle = (TextView)v.findViewById(R.id.album_text_title);
		mTextMsgNum = (TextView)v.findViewById(R.id.album_text_msgnum);
		mRecyclerView = (RecyclerView)v.findViewById(R.id.album_recyclerview);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(context);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The whole view and the list both get the same scaled height of GRID_WIDTH design units.
		mAutoFitProxy.autoFitHeight(v, GRID_WIDTH);
		mAutoFitProxy.autoFitHeight(mRecyclerView, GRID_WIDTH);
		mAutoFitProxy.autoFitMargin(mRecyclerView, GRID_LEFT, 0, 0, 0);

		mAutoFitProxy.autoFitInfoTitle(mViewTitle);
		mAutoFitProxy.autoFitTextSize(mTextTitle, 42);
		mAutoFitProxy.autoFitTextSize(mTextMsgNum, 33);
		mAutoFitProxy.autoFitPadding(mTextMsgNum, 12, 2, 12, 2);
		mAutoFitProxy.autoFitMargin(mTextMsgNum, 5, 0, 0, 0);
	}

	public void setFragment(Fragment frag) {
	}

	/**@params title Album名称*/
	public void setTitle(String title) {
		mTextTitle.setText(title);
		mTitle = title;
	}
	/**@params msgnum 消息数*/
	public void setMsgNum(int msgnum) {
		// A count of zero or less hides the badge with INVISIBLE, which keeps its space in the
		// layout so the title does not move; the text is still set, so 0 becomes a hidden "0".
		if (msgnum > 0) {
			mTextMsgNum.setVisibility(View.VISIBLE);
		} else {
			mTextMsgNum.setVisibility(View.INVISIBLE);
		}
		mTextMsgNum.setText(msgnum + "");
	}

	/**@params adapter Album相册列表适配器*/
	public void refreshAlbum(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
		// Any earlier adapter is replaced.
		mRecyclerView.setAdapter(adapter);
	}
}
