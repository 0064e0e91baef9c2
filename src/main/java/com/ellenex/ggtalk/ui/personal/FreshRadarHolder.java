package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.view.View;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;

/**
 * Card for the fresh newcomer found by the radar, shown over the Find grid.
 */
public class FreshRadarHolder extends FlipViewHolder {

	public FreshRadarHolder(AutoFitProxy autoFitProxy, View view) {
		super(autoFitProxy, view);
	}

	@Override
	public void setData(Context context, User user) {
		// The superclass fills avatar and info; this adds the title line naming the newcomer.
		super.setData(context, user);
		mTextTitle.setText(context.getString(R.string.FreshRadarNote,
				StringUtil.getNickName(context, user.getUserProfile().getNickname())));
	}
}
