/*
 * Shows an authorization screen for a request arriving with an "appkey" extra. It displays the
 * current login user's head photo and nickname beside an image for the requesting app, fetched
 * from a download URL built from the app version, platform, channel and that key. onCreate runs
 * findView, autoFit and setListner in that order. findView fills the view fields the other two
 * use, and it needs mAutoFit, which is created just before it. The OK button hands off through
 * SkipUtils.viewTexasPokerGame and then closes this screen.
 */
package com.ellenex.ggtalk.ui.login;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SkipUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AuthorizeActivity extends Activity {
	private RoundedImageView mImgHead;
	private ImageView mImgIcon;
	private ImageView mImgOther;
	private ImageView mImgSelf;
	private TextView mTextName;
	private TextView mTextHint;
	private Button mBtnOk;
	private RelativeLayout mLayoutContent;
	private RelativeLayout mLayoutImg;
	private RelativeLayout mLayoutText;

	private AutoFitProxy mAutoFit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String appkey = getIntent().getStringExtra("appkey");

		setContentView(R.layout.activity_authorize);

		mAutoFit = new AutoFitProxy(this);

		findView();
		autoFit();
		setListner();

		// Requires a current login user: the user and its profile are dereferenced with no null
		// check.
		User user = UserManager.shareInstance().getCurrentLoginUser();
		Photo headInfo = user.getUserProfile().getMainHeadPhoto();
		headInfo.setWidth(150);
		ImageLoader.getInstance().displayImage(headInfo.getImgurl(), mImgHead);

		// The query carries the app version, platform, distribution channel, the incoming appkey
		// and a fixed type=1.
		String urlStr = "http://files.example:8080/file/gameimagedownload?ver="
				+ AppInfo.getAppVersion()
				+ "&pt="
				+ AppInfo.getPlatform()
				+ "&ch="
				+ AppInfo.getDistributionChannel()
				+ "&appkey="
				+ appkey+"&type=1";

		// The URL is logged in full under the tag "tag".
		Log.i("tag", ""+urlStr);

		ImageLoader.getInstance().displayImage(urlStr, mImgOther);

		mTextName.setText(user.getUserProfile().getNickname());

	}

	private void findView() {
		mLayoutContent = (RelativeLayout) findViewById(R.id.authorize_root);
		mLayoutImg = (RelativeLayout) findViewById(R.id.authorize_imgroot);
		mLayoutText = (RelativeLayout) findViewById(R.id.authorize_textroot);
		mImgHead = (RoundedImageView) findViewById(R.id.authorize_imghead);
		mImgIcon = (ImageView) findViewById(R.id.authorize_imgicon);
		mImgOther = (ImageView) findViewById(R.id.authorize_imgother);
		mImgSelf = (ImageView) findViewById(R.id.authorize_imgself);
		mTextName = (TextView) findViewById(R.id.authorize_nickname);
		mTextHint = (TextView) findViewById(R.id.authorize_hint);
		mBtnOk = (Button) findViewById(R.id.authorize_btn_ok);

		// The 45-unit radius is scaled against screen width. RoundRectShape takes eight values, an
		// x and y radius for each of the four corners. With null inner arguments it draws a solid
		// rounded rectangle, used as mImgOther's background in the auth_otherimg colour.
		float round = mAutoFit.getFitWValueF(45);
		float[] outerR = new float[] {round, round, round, round, round,
				round, round, round };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable shape = new ShapeDrawable(rr);
		shape.getPaint().setColor(
				this.getResources().getColor(R.color.auth_otherimg));
		mImgOther.setBackgroundDrawable(shape);

	}

	private void autoFit() {
		mAutoFit.autoFitMargin(mImgIcon, 50, 0, 50, 0);

		mAutoFit.autoFitMargin(mTextName, 230, 0, 0, 0);
		mAutoFit.autoFitMargin(mTextHint, 50, 60, 0, 0);

		// The head image gets a negative value (-80) in one margin slot, unlike every other view
		// here.
		mAutoFit.autoFitMargin(mImgHead, 50, -80, 0, 0);

		mAutoFit.autoFitMargin(mBtnOk, 0, 40, 0, 0);

		mAutoFit.autoFitSize(mImgHead, 160, 160, true);
		mAutoFit.autoFitSize(mImgOther, 170, 170, true);
		mAutoFit.autoFitSize(mImgSelf, 170, 170, true);
		mAutoFit.autoFitSize(mLayoutImg, 960, 372, true);
		mAutoFit.autoFitSize(mLayoutText, 960, 428, true);
		mAutoFit.autoFitSize(mBtnOk, 960, 128, true);

		mAutoFit.autoFitTextSize(mTextName, 48);
		mAutoFit.autoFitTextSize(mBtnOk, 48);

		// The hint is split at its first newline. Text before it gets the size fitted from 36, and
		// the newline plus the rest gets the size fitted from 32 and the auth_hintcolor colour.
		// For "Ab\nCd", index is 2 and len is 5, so [0,2) is size 36 and [2,5) is size 32 and
		// coloured. Without a newline, setText is never called and the layout's own text stays.
		int smaller = mAutoFit.getFitWValue(36);
		int bigger = mAutoFit.getFitWValue(32);
		String strAll = this.getString(R.string.AuthorizationLandAsk);
		int index = strAll.indexOf("\n");
		if (index != -1) {

			int len = strAll.length();

			Spannable word = new SpannableString(strAll);
			word.setSpan(new AbsoluteSizeSpan(smaller), 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word.setSpan(new AbsoluteSizeSpan(bigger), index, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			word.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.auth_hintcolor)), index, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mTextHint.setText(word);

		}
	}

	private void setListner() {
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The game screen is opened first, then this activity finishes so Back does not
				// return to the authorization prompt.
				SkipUtils.viewTexasPokerGame(AuthorizeActivity.this);
				finish();
			}
		});

	}

	/**
	 * These lifecycle overrides only call through to super.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
