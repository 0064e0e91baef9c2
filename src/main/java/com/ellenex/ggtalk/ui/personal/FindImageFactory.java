package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ellenex.ggtalk.R;

/**
 * Supplies ViewSwitcher children for the Find grid: plain image views filling the FrameLayout,
 * preset with a placeholder drawable. The square-cornered twin of RoundedImageFactory.
 */
public class FindImageFactory implements ViewSwitcher.ViewFactory {

	private Context mContext;

	public FindImageFactory(Context ctx) {
		mContext = ctx;
	}

	@Override
	public View makeView() {
		ImageView v = new ImageView(mContext);
		// Fills the switcher, which lays out its children as a FrameLayout.
		v.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		v.setImageResource(R.drawable.temp);
		return v;
	}

}
