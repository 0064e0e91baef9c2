/*
 * Supplies the child views for a ViewSwitcher. Each call inflates view_roundedimage as a
 * RoundedImageView, stretches it to fill its FrameLayout parent and starts it with the temp
 * drawable.
 */
package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.RoundedImageView;

public class RoundedImageFactory implements ViewSwitcher.ViewFactory {

	private Context mContext;
	
	public RoundedImageFactory(Context ctx) {
		mContext = ctx;
	}

	@Override
	public View makeView() {
		// The cast needs the root of view_roundedimage to be a RoundedImageView.
		RoundedImageView v = (RoundedImageView)LayoutInflater.from(mContext).inflate(R.layout.view_roundedimage, null);
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		v.setImageResource(R.drawable.temp);
		return v;
	}

}
