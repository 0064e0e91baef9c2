/*
 * Shows the ways to earn coins: a seven-tile consecutive-login reward grid, a platform-binding
 * panel, and an invite section with a QR code share, a copyable link and click statistics.
 * onCreate reads the login gift list from GiftManager, asks it for invite data with this activity
 * as listener, and builds the views with findView, autofit, initData and setListener in that
 * order. It then writes each gift into its day tile. The invite data comes back through excute
 * under code 10025, which fills the link and the click counters. onResume reapplies the themed
 * icons and backgrounds.
 */
package com.ellenex.ggtalk.ui.personal;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.GiftManager;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.InviteReg;
import com.ellenex.ggtalk.model.LoginGift;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.QZoneUtil;
import com.ellenex.util.TextUtil;
import com.ellenex.util.WeiXinUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

public class GFreeGetActivity extends BaseActivity implements INotificationListener {
	private UMSocialService mController;
	/**
	 * Applied to the share config in onCreate only when non-null at that point.
	 */
	UMSsoHandler ssoHandler;

	private TextView mTextContinueLogin;
	private View mViewScroll;
	private LinearLayout mViewLoginDaysRoot;

	private RelativeLayout mViewDay1;
	private TextView mTextDay1;
	private TextView mTextValue1;
	private RelativeLayout mViewDay2;
	private TextView mTextDay2;
	private TextView mTextValue2;
	private RelativeLayout mViewDay3;
	private TextView mTextDay3;
	private TextView mTextValue3;
	private RelativeLayout mViewDay4;
	private TextView mTextDay4;
	private TextView mTextValue4;
	private RelativeLayout mViewDay5;
	private TextView mTextDay5;
	private TextView mTextValue5;
	private RelativeLayout mViewDay6;
	private TextView mTextDay6;
	private TextView mTextValue6;
	private RelativeLayout mViewDay7;
	private TextView mTextDay7;
	private TextView mTextValue7;

	private TextView mTextBindPlatform;
	private LinearLayout mViewBindPlatform;
	private ImageView mImgWeiXin;
	private TextView mTextBindWechat;
	private View mLine1;
	private ImageView mImgWeibo;
	private TextView mTextBindWeibo;

	private TextView mTextInviteReg;
	private View mViewCode;
	private View mViewClick;

	private TextView mTextSharing;
	private ImageView mImgCodeIcon;
	private ImageView mImgCodeContent;
	private LinearLayout mViewInvite;
	private TextView mTextCodeTitle;

	private TextView mTextUrlCopy;
	private TextView mTextUrlTitle;
	private View mLine2;
	private ImageView mImgUrlIcon;

	private TextView mTextClickTitle;
	private TextView mTextClickValue;
	private View mLine3;
	private View mViewClickData;
	private TextView mTextClickObtainedTitle;
	private TextView mTextClickObtainedValue;
	private TextView mTextClickSoonTitle;
	private TextView mTextClickSoonValue;


	/**
	 * Shared source of the login gift list and of the invite data that excute reads.
	 */
	private GiftManager mGiftMgn;
	private ArrayList<LoginGift> mLoginGift;
	/**
	 * Streak length from the current user's account, set in findView; it decides which day tiles
	 * are selected.
	 */
	private int mLoginContinuousDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gfreeget);

		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		if (ssoHandler != null) {
			mController.getConfig().setSsoHandler(ssoHandler);
		}

		mGiftMgn = GiftManager.shareInstance();
		mLoginGift = mGiftMgn.getLoginGiftList();
		// Passes this activity as the listener, so the answer is handled in excute, which pulls
		// the data back from mGiftMgn.getInviteReg().
		mGiftMgn.reqInviteReg(this);

		// findView must run first because autofit, initData, setListener and the loop below all
		// use the fields it assigns.
		findView();
		autofit();
		initData();
		setListener();

		// Each gift goes to the tile matching its login day. Days outside 1 to 7 are dropped, a
		// repeated day overwrites the earlier one, and a day missing from the list leaves its tile
		// with the layout text.
		for (LoginGift lGift : mLoginGift) {
			int gift = lGift.getLoginGift();
			int days = lGift.getLoginDays();
			String str = getString(R.string.ByDay, days);
			// Finds where the day number sits in the formatted label, so only that one character
			// is enlarged. For a label such as "Day 3", begin is 4 and end is 5.
			int beign = str.indexOf(days + "");
			CharSequence text = getSpannable(str, beign, beign + 1);

			if (days == 1) {
				mTextDay1.setText(text);
				mTextValue1.setText("+" + gift);
			} else if (days == 2) {
				mTextDay2.setText(text);
				mTextValue2.setText("+" + gift);
			} else if (days == 3) {
				mTextDay3.setText(text);
				mTextValue3.setText("+" + gift);
			} else if (days == 4) {
				mTextDay4.setText(text);
				mTextValue4.setText("+" + gift);
			} else if (days == 5) {
				mTextDay5.setText(text);
				mTextValue5.setText("+" + gift);
			} else if (days == 6) {
				mTextDay6.setText(text);
				mTextValue6.setText("+" + gift);
			} else if (days == 7) {
				mTextDay7.setText(text);
				mTextValue7.setText("+" + gift);
			}
		}

	}

	/**
	 * Returns str sized in three bands: text before begin at 35, the [begin, end) range at 50, and
	 * any remainder at 35. All sizes are scaled through mAutoFitProxy.getFitWValue.
	 */
	private Spannable getSpannable(String str, int begin, int end) {
		Spannable wordToSpan = new SpannableString(str);
		wordToSpan.setSpan(
				new AbsoluteSizeSpan(mAutoFitProxy.getFitWValue(35)), 0, begin,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordToSpan.setSpan(new AbsoluteSizeSpan(mAutoFitProxy.getFitWValue(50)), begin,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Skips the trailing span when the number ends the string, which would otherwise cover an
		// empty range.
		if (end < wordToSpan.length()) {
			wordToSpan.setSpan(
					new AbsoluteSizeSpan(mAutoFitProxy.getFitWValue(35)), end,
					wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return wordToSpan;
	}

	private void findView() {
		// mTitleBar belongs to the base activity; its left button closes the screen through
		// finishAnim.
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.gfreeget_titlebar);
		mTitleBar.getTitleBar().updateTitleText(getString(R.string.FreeGCoins));
		mTitleBar.getTitleBar().setLeftOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finishAnim();
					}
				});

		mTextContinueLogin = (TextView) findViewById(R.id.gfreeget_txt_continuelogin);
		mViewScroll = findViewById(R.id.gfreeget_scrollview);
		mViewLoginDaysRoot = (LinearLayout) findViewById(R.id.gfreeget_logginroot);

		mViewDay1 = (RelativeLayout) findViewById(R.id.gfreeget_root_day1);
		mViewDay2 = (RelativeLayout) findViewById(R.id.gfreeget_root_day2);
		mViewDay3 = (RelativeLayout) findViewById(R.id.gfreeget_root_day3);
		mViewDay4 = (RelativeLayout) findViewById(R.id.gfreeget_root_day4);
		mViewDay5 = (RelativeLayout) findViewById(R.id.gfreeget_root_day5);
		mViewDay6 = (RelativeLayout) findViewById(R.id.gfreeget_root_day6);
		mViewDay7 = (RelativeLayout) findViewById(R.id.gfreeget_root_day7);
		User user = UserManager.shareInstance().getCurrentLoginUser();
		mLoginContinuousDays =  user.getAccount().getKeepLoginTimes();

		// The state drawable is set on all seven tiles before their selected flags, so the flags
		// decide how each tile looks.
		mThemeManager.setStateDrawable(new View[] { mViewDay1, mViewDay2,
				mViewDay3, mViewDay4, mViewDay5, mViewDay6, mViewDay7 }, "bg_img_continuelogin" , -1, 0);
		// Tile n is selected once the streak reaches n. A streak of 3 selects days 1 to 3, 0
		// selects none, and 7 or more selects all seven.
		mViewDay1.setSelected(mLoginContinuousDays > 0);
		mViewDay2.setSelected(mLoginContinuousDays > 1);
		mViewDay3.setSelected(mLoginContinuousDays > 2);
		mViewDay4.setSelected(mLoginContinuousDays > 3);
		mViewDay5.setSelected(mLoginContinuousDays > 4);
		mViewDay6.setSelected(mLoginContinuousDays > 5);
		mViewDay7.setSelected(mLoginContinuousDays > 6);

		mTextDay1 = (TextView) findViewById(R.id.gfreeget_txt_day1);
		mTextDay2 = (TextView) findViewById(R.id.gfreeget_txt_day2);
		mTextDay3 = (TextView) findViewById(R.id.gfreeget_txt_day3);
		mTextDay4 = (TextView) findViewById(R.id.gfreeget_txt_day4);
		mTextDay5 = (TextView) findViewById(R.id.gfreeget_txt_day5);
		mTextDay6 = (TextView) findViewById(R.id.gfreeget_txt_day6);
		mTextDay7 = (TextView) findViewById(R.id.gfreeget_txt_day7);
		mTextValue1 = (TextView) findViewById(R.id.gfreeget_txt_value1);
		mTextValue2 = (TextView) findViewById(R.id.gfreeget_txt_value2);
		mTextValue3 = (TextView) findViewById(R.id.gfreeget_txt_value3);
		mTextValue4 = (TextView) findViewById(R.id.gfreeget_txt_value4);
		mTextValue5 = (TextView) findViewById(R.id.gfreeget_txt_value5);
		mTextValue6 = (TextView) findViewById(R.id.gfreeget_txt_value6);
		mTextValue7 = (TextView) findViewById(R.id.gfreeget_txt_value7);

		mTextBindPlatform = (TextView) findViewById(R.id.gfreeget_txt_bindplatform);
		mViewBindPlatform = (LinearLayout) findViewById(R.id.gfreeget_bindpform);
		mImgWeiXin = (ImageView) findViewById(R.id.gfreeget_img_weixin);
		mLine1 = findViewById(R.id.gfreeget_line1);
		mTextBindWechat = (TextView) findViewById(R.id.gfreeget_txt_bindwechat);
		mTextBindWeibo = (TextView) findViewById(R.id.gfreeget_txt_bindweibo);
		mImgWeibo = (ImageView) findViewById(R.id.gfreeget_img_weibo);

		mTextInviteReg = (TextView) findViewById(R.id.gfreeget_txt_invitergist);
		mViewCode = findViewById(R.id.gfreeget_code);
		mViewClick = findViewById(R.id.gfreeget_click);
		mTextSharing = (TextView) findViewById(R.id.gfreeget_code_sharing);
		mImgCodeIcon = (ImageView) findViewById(R.id.gfreeget_code_icon);
		mImgCodeContent = (ImageView) findViewById(R.id.gfreeget_code_content);
		mViewInvite = (LinearLayout) findViewById(R.id.gfreeget_invite);
		mTextCodeTitle = (TextView) findViewById(R.id.gfreeget_code_title);
		mTextUrlCopy = (TextView) findViewById(R.id.gfreeget_copyurl_copy);
		mTextUrlTitle = (TextView) findViewById(R.id.gfreeget_copyurl_title);
		mLine2 = findViewById(R.id.gfreeget_line2);
		mImgUrlIcon = (ImageView) findViewById(R.id.gfreeget_copyurl_icon);

		mTextClickTitle = (TextView) findViewById(R.id.gfreeget_click_title);
		mTextClickValue = (TextView) findViewById(R.id.gfreeget_click_value);
		mLine3 = findViewById(R.id.gfreeget_line3);
		mViewClickData = findViewById(R.id.gfreeget_clickdata);
		mTextClickObtainedTitle = (TextView) findViewById(R.id.gfreeget_click_obtainedtitle);
		mTextClickObtainedValue = (TextView) findViewById(R.id.gfreeget_click_obtainedvalue);
		mTextClickSoonTitle = (TextView) findViewById(R.id.gfreeget_click_soontitle);
		// Shows 0 as a placeholder until excute formats the same string with the real new-gift
		// amount.
		mTextClickSoonTitle.setText(getString(R.string.gfreeget_getsoon, 0));
		mTextClickSoonValue = (TextView) findViewById(R.id.gfreeget_click_soonvalue);
	}

	/**
	 * Every number here is a design-unit value that mAutoFitProxy scales to the screen. Fake bold
	 * is set on the paint of the three section headers.
	 */
	private void autofit() {
		mAutoFitProxy.autoFitTextSize(mTextContinueLogin, 55);
		mTextContinueLogin.getPaint().setFakeBoldText(true);
		mAutoFitProxy.autoFitPadding(mTextContinueLogin, 50, 34, 0, 10);
		mAutoFitProxy.autoFitMargin(mViewScroll, 0, 150, 0, 0);
		mAutoFitProxy.autoFitPadding(mViewLoginDaysRoot, 0, 0, 0, 18);
		mAutoFitProxy.autoFitPadding(new View[] { mViewDay1, mViewDay2,
				mViewDay3, mViewDay4, mViewDay5, mViewDay6, mViewDay7 }, 0, 50,
				0, 0);
		// All seven day tiles get the same 236 by 236 square size.
		mAutoFitProxy.autoFitSize(new View[] { mViewDay1, mViewDay2, mViewDay3,
				mViewDay4, mViewDay5, mViewDay6, mViewDay7 }, 236, 236, true);
		// Day 1 and day 5 take 50 as their first margin value while the other tiles take 10. Days
		// 5 to 7 also share the 18 last value.
		mAutoFitProxy.autoFitMargin(mViewDay1, 50, 18, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewDay2, 10, 18, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewDay3, 10, 18, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewDay4, 10, 18, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewDay5, 50, 10, 0, 18);
		mAutoFitProxy.autoFitMargin(mViewDay6, 10, 10, 0, 18);
		mAutoFitProxy.autoFitMargin(mViewDay7, 10, 10, 0, 18);
		mAutoFitProxy.autoFitTextSize(new TextView[] { mTextValue1, mTextValue2,
				mTextValue3, mTextValue4, mTextValue5, mTextValue6, mTextValue7 }, 35);

		mAutoFitProxy.autoFitTextSize(mTextBindPlatform, 55);
		mTextBindPlatform.getPaint().setFakeBoldText(true);
		mAutoFitProxy.autoFitMargin(mTextBindPlatform, 50, 34, 0, 10);
		mAutoFitProxy.autoFitPadding(mViewBindPlatform, 50, 28, 0, 28);
		mAutoFitProxy.autoFitSize(mImgWeiXin, 101, 101, true);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextBindWechat, 16);
		mAutoFitProxy.autoFitCompoundDrawablePadding(mTextBindWeibo, 16);
		mAutoFitProxy.autoFitMargin(mTextBindWechat, 30, 0, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextBindWeibo, 30, 0, 0, 0);
		mAutoFitProxy.autoFitTextSize(new TextView[] { mTextBindWechat,
				mTextBindWeibo }, 50);
		mAutoFitProxy.autoFitSize(mLine1, 894, 3, true);
		mAutoFitProxy.autoFitMargin(mLine1, 132, 28, 0, 28);

		mAutoFitProxy.autoFitTextSize(mTextInviteReg, 55);
		mTextInviteReg.getPaint().setFakeBoldText(true);
		mAutoFitProxy.autoFitMargin(mTextInviteReg, 50, 34, 0, 10);
		mAutoFitProxy.autoFitMargin(mViewCode, 0, 28, 0, 0);
		mAutoFitProxy.autoFitMargin(mViewClick, 0, 28, 0, 0);
		mAutoFitProxy.autoFitMargin(mTextSharing, 0, 0, 55, 0);
		// The QR code image is the largest element, at 600 by 600 units.
		mAutoFitProxy.autoFitSize(mImgCodeContent, 600, 600, true);
		mAutoFitProxy.autoFitSize(mImgCodeIcon, 101, 101, true);
		mAutoFitProxy.autoFitMargin(mImgCodeIcon, 54, 28, 0, 0);
		mAutoFitProxy.autoFitTextSize(mTextSharing, 50);
		mAutoFitProxy.autoFitTextSize(mTextUrlCopy, 50);
		mAutoFitProxy.autoFitMargin(mTextUrlCopy, 0, 0, 50, 0);
		mAutoFitProxy.autoFitMargin(mTextCodeTitle, 30, 0, 0, 0);
		mAutoFitProxy.autoFitTextSize(mTextCodeTitle, 45);
		mAutoFitProxy.autoFitMargin(mTextUrlTitle, 30, 0, 20, 0);
		mAutoFitProxy.autoFitTextSize(mTextUrlTitle, 50);
		mAutoFitProxy.autoFitSize(mImgUrlIcon, 101, 101, true);
		mAutoFitProxy.autoFitMargin(mImgUrlIcon, 54, 34, 0, 0);
		mAutoFitProxy.autoFitHeight(mLine2, 3);
		mAutoFitProxy.autoFitMargin(mLine2, 0, 56, 0, 68);

		mAutoFitProxy.autoFitMargin(mTextClickTitle, 0, 0, 0, 34);
		mAutoFitProxy.autoFitTextSize(mTextClickTitle, 54);
		mAutoFitProxy.autoFitTextSize(mTextClickValue, 72);
		mAutoFitProxy.autoFitMargin(mLine3, 0, 56, 0, 68);
		mAutoFitProxy.autoFitHeight(mLine3, 3);
		mAutoFitProxy.autoFitPadding(mViewClickData, 54, 0, 54, 54);
		mAutoFitProxy.autoFitTextSize(mTextClickObtainedTitle, 54);
		mAutoFitProxy.autoFitTextSize(mTextClickObtainedValue, 54);
		mAutoFitProxy.autoFitMargin(mTextClickObtainedValue, 0, 0, 0, 34);
		mAutoFitProxy.autoFitTextSize(mTextClickSoonTitle, 54);
		mAutoFitProxy.autoFitTextSize(mTextClickSoonValue, 54);
	}

	/**
	 * The title joins two labels with "/", matching the "total/today" format that excute writes
	 * into mTextClickValue.
	 */
	private void initData() {
		mTextClickTitle.setText(getString(R.string.gfreeget_accumulatedclicks)
				+ "/" + getString(R.string.gfreeget_addedclicks));
	}

	private void setListener() {
		// The whole share setup is rebuilt on every tap: WeChat and QZone registration, invite
		// text, QR image, Sina SSO handler and media. Then openShare shows the panel with the five
		// listed platforms.
		mTextSharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiXinUtil.addWXPlatform(GFreeGetActivity.this);
				QZoneUtil.addQQZonePlatform(GFreeGetActivity.this);
				mController.setShareContent(getString(R.string.InviteContent));

				UMImage img;
				// Shares the bundled QR code drawable, not the image shown in mImgCodeContent.
				img = new UMImage(GFreeGetActivity.this, R.drawable.quick_response_code);
				mController.setShareImage(img);
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController
						.setShareMedia(WeiXinUtil.addWXContent(GFreeGetActivity.this));
				mController
						.setShareMedia(WeiXinUtil.addWXFriend(GFreeGetActivity.this));
				mController.setShareMedia(QZoneUtil.getContent(GFreeGetActivity.this));
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.DOUBAN);
				// When sharing starts, the listener turns off the application's need-lock flag.
				mController.openShare(GFreeGetActivity.this, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						((GGTalkApplication)getApplication()).setNeedLock(false);
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int stCode,
							SocializeEntity eMsg) {

					}

				});

			}
		});
		mTextUrlCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies whatever mTextUrlTitle holds. That is the invite link only after excute
				// has run; before then it is the layout's text.
				TextUtil.copyToClipboard(GFreeGetActivity.this, mTextUrlTitle);
			}
		});
	}

	/**
	 * Acts only on a successful notification with code 10025; errors and other codes change
	 * nothing. It returns 0 in every case. For example, totalClick 120 and todayClick 5 show
	 * "120/5", and willGift 30 shows "+30".
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription,
			int seq, long arg, Object data) {
		if(errcode == 0){
			switch (notificationCode) {
			case 10025:
				InviteReg inviteReg = mGiftMgn.getInviteReg();
				mTextUrlTitle.setText(inviteReg.getInviteUrl());
				mTextClickValue.setText(inviteReg.getTotalClick() + "/"
						+ inviteReg.getTodayClick());
				mTextClickObtainedValue.setText(inviteReg.getGainGift() + "");
				// Replaces the 0 placeholder set in findView with the invite record's new-gift
				// amount.
				mTextClickSoonTitle.setText(getString(R.string.gfreeget_getsoon,
						inviteReg.getNewGift()));
				mTextClickSoonValue.setText("+" + inviteReg.getWillGift() + "");
				break;
			}
		}

		return 0;
	}

	/**
	 * The themed drawables are reapplied on every resume, not once in onCreate. The binding texts
	 * pass "" and the click values pass null for the slots that take no icon; each of them gets
	 * the gold icon in the third slot.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mThemeManager.setScrDrawable(mImgWeibo, "ic_free_weibo");
		mThemeManager.setScrDrawable(mImgWeiXin, "ic_free_weixin");
		mThemeManager.setScrDrawable(mImgUrlIcon, "ic_free_copy");
		mThemeManager.setScrDrawable(mImgCodeIcon, "ic_free_code");
		mThemeManager.setScrDrawable(mTextBindWechat, "", "", "ic_charge_gold",
				"");
		mThemeManager.setScrDrawable(mTextBindWeibo, "", "", "ic_charge_gold",
				"");
		mThemeManager.setScrDrawable(mTextClickObtainedValue, null, null,
				"ic_charge_gold", null);
		mThemeManager.setScrDrawable(mTextClickSoonValue, null, null,
				"ic_charge_gold", null);
		// The binding panel and the invite panel share the same themed background.
		mThemeManager.setBackgroundDrawable(mViewBindPlatform, "bg_danhangwenben");
		mThemeManager.setBackgroundDrawable(mViewInvite, "bg_danhangwenben");
	}
}
