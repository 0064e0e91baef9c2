/*
 * Binds the event-detail dialog layout by looking up the title, content, go button and delete
 * icon. The go and delete clicks are routed to the Callback that EventViewHolder stores, and text
 * sizes, margins and padding are set through AutoFitProxy. The callback is checked on each click,
 * so clicks made before setCallback do nothing.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class EventDetailHolder extends EventViewHolder {

	public TextView mTextTitle;
	public TextView mTextContent;
	public Button mBtnGo;
	private View mView;
	public ImageView mImgDelete;
	public EventDetailHolder(Context context, View view) {
		super(context, view);
		mView = view;
		mTextTitle = (TextView) view.findViewById(R.id.dialog_eventdetail_title);
		// Fake bold draws the title's glyphs heavier through the Paint, without needing a bold
		// typeface.
		mTextTitle.getPaint().setFakeBoldText(true);
		mTextContent = (TextView) view.findViewById(R.id.dialog_eventdetail_content);
		mBtnGo = (Button) view.findViewById(R.id.dialog_eventdetail_go);
		mImgDelete = (ImageView) view.findViewById(R.id.dialog_eventdetail_delete);
		
		mImgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mCallback is read at click time, so setCallback may be called after
				// construction.
				if (mCallback != null){
					mCallback.onClickDelete();
				}
			}
		});
		
		mBtnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null){
					mCallback.onClickNext();
				}
			}
		});
		
		mBtnGo.getPaint().setFakeBoldText(true);
		AutoFitProxy fit = new AutoFitProxy(context);
		fit.autoFitTextSize(mBtnGo, 40);
		
		fit.autoFitTextSize(mTextTitle, 50);
		fit.autoFitTextSize(mTextContent, 40);
		
		fit.autoFitMargin(mBtnGo, 0, 0, 0, 10);
		fit.autoFitMargin(mTextTitle, 0, 30, 0, 30);
		fit.autoFitPadding(mBtnGo, 10, 10, 10, 10);
		fit.autoFitPadding(mImgDelete, 0, 10, 10, 0);
		fit.autoFitPadding(mTextContent, 50, 50, 50, 50);
		fit.autoFitSize(mImgDelete, 70, 70,true);
	}
	
	@Override
	public View getView() {
		return mView;
	}
 
}
