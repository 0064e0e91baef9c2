/*
 * Shows an EventViewHolder's view as a dialog in the ContentDialog style. Back presses and outside
 * touches do not close it, so it stays until dismiss is called. On creation the soft keyboard
 * starts hidden and the window resizes for it.
 */
package com.ellenex.ggtalk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ellenex.ggtalk.R;

public class EventDialog extends Dialog{
	
	private EventViewHolder mViewHolder;
	public EventDialog(Context context, EventViewHolder viewHolder) {
		super(context, R.style.ContentDialog);
		mViewHolder = viewHolder;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(mViewHolder.getView()); 
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
	
}
