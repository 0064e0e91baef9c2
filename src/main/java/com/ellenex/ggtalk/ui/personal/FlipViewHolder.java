package com.ellenex.ggtalk.ui.personal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Utils;

/**
 * Holder for a card that slides in over the Find grid (find_vistor, find_freshradar in frag_find):
 * the user's avatar, a notice line and the base info. mUser is the user the card shows, opened on
 * a tap; subclasses word the notice.
 */
public class FlipViewHolder {
	public User mUser;
	public ImageView mImgHead;
	public TextView mTextTitle;
	public TextView mTextInfo;

	/**
	 * Sizes are in design units that AutoFitProxy scales; the avatar is 150 by 150.
	 */
	public FlipViewHolder(AutoFitProxy autoFitProxy, View view) {
		mImgHead = (ImageView) view.findViewById(R.id.flipview_head);
		mTextTitle = (TextView) view.findViewById(R.id.flipview_title);
		mTextInfo = (TextView) view.findViewById(R.id.flipview_info);
		autoFitProxy.autoFitPadding(view, 30, 20, 30, 20);
		autoFitProxy.autoFitSize(mImgHead, 150, 150, true);
		autoFitProxy.autoFitMargin(new View[]{mTextTitle, mTextInfo}, 30, 0, 0, 0);
		autoFitProxy.autoFitTextSize(mTextTitle, 40);
		autoFitProxy.autoFitTextSize(mTextInfo, 32);
	}

	/**
	 * Fills the avatar and base info only; the title line is left to subclasses.
	 */
	public void setData(Context context, User user) {
		mUser = user;
		UserProfile profile = user.getUserProfile();
		Photo photo = profile.getMainHeadPhoto();
		// The photo is sized to the 150 by 150 avatar before its URL is taken.
		photo.setWidth(150);
		photo.setHeight(150);
		Utils.showImageUrl(photo.getImgurl(), mImgHead);
		mTextInfo.setText(StringUtil.getBaseInfo(context, profile.getRole(), profile.getAge(),
				profile.getHeight(), profile.getWeight()));
	}
}
