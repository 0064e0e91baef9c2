/*
 * Binds the event-prompt dialog layout, which has one text, a go button and a delete icon. Go and
 * delete clicks reach EventViewHolder's Callback only when one is set. Sizes, margins and text
 * sizes come from AutoFitProxy, and getView returns the view given to the constructor so
 * EventDialog can show it.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class EventPromptHolder extends EventViewHolder {

	private View mView;
	public TextView mTextView;
	public Button mBtnGo;
	public ImageView mImgDelete;
	public EventPromptHolder(Context context, View view) {
		super(context, view);
		mView = view;
		mTextView = (TextView) view.findViewById(R.id.dialog_eventprompt_content);
		mBtnGo = (Button) view.findViewById(R.id.dialog_eventprompt_go);
		mImgDelete = (ImageView) view.findViewById(R.id.dialog_eventprompt_delete);
		
		mBtnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null){
					mCallback.onClickNext();
				}
				
			}
		});
		
		mImgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null){
					mCallback.onClickDelete();
				}
				
			}
		});
		
		AutoFitProxy fit = new AutoFitProxy(context);
		fit.autoFitTextSize(mTextView, 50);
		fit.autoFitTextSize(mBtnGo, 45);
		
		fit.autoFitMargin(mTextView, 0, 30, 0, 30);
		fit.autoFitPadding(mImgDelete, 0, 10, 10, 0);
		fit.autoFitMargin(mBtnGo, 0, 0, 0, 10);
		// Unlike EventDetailHolder, both calls pass false as the last autoFitSize argument.
		fit.autoFitSize(mImgDelete, 70,70, false);
		fit.autoFitSize(mBtnGo, 300,100, false);
	}
	
	@Override
	public View getView() {
		return mView;
	}

}
