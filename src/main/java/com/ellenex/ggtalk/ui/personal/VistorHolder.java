package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.view.View;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;

/**
 * Card for the newest visitor, shown over the Find grid when a visit is pushed.
 */
public class VistorHolder extends FlipViewHolder {

	public VistorHolder(AutoFitProxy autoFitProxy, View view) {
		super(autoFitProxy, view);
	}

	@Override
	public void setData(Context context, User user) {
		// The parent binds the shared card fields first; only the title is replaced here, with the
		// visitor's nickname set into the note.
		super.setData(context, user);
		mTextTitle.setText(context.getString(R.string.VistorCardNote,
				StringUtil.getNickName(context, user.getUserProfile().getNickname())));
	}
}
