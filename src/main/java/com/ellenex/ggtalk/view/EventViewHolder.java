/*
 * Base class for dialog content holders: subclasses supply their view through getView, and the
 * click Callback is stored here for them to call.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.View;

public abstract class EventViewHolder {

	public Context mContext;
	/**
	 * The view argument is not kept here; each subclass stores its own.
	 */
	public EventViewHolder(Context context, View view) {
		mContext = context;
	}
	public abstract View getView();
	
	public Callback mCallback;
	public interface Callback{
		void onClickNext();
		void onClickDelete();
	}
	
	public void setCallback(Callback callback){
		mCallback = callback;
	}
}
