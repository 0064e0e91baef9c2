/*
 * A title bar that inflates view_titlebar_voice. It has two tab labels that act as a left/right
 * switch, a text item on each side and a count badge on the right item. A tab click swaps the
 * selected state and text colours, then reports to Callback. setCallback at once selects the left
 * tab and calls clickLeftGroup. Sizes and paddings are given in design units and scaled by
 * AutoFitProxy.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class VoiceTitleBarLayout extends SkinnableRelativelayout {

	/**
	 * Height of the operate area in design units.
	 */
	public static final int P_OPREATE = 150;

	private TextView mMenuLeft;
	private TextView mMenuRight;
	private TextView mTextLeft;
	private TextView mTextRight;
	private View mViewOpreate;
	private AutoFitProxy mAutoFitProxy;
	private Callback mCallback;
	private BadgeView mBadgeRight;
	private int mColorSelected;
	private int mColorNormal;

	public static interface Callback {
		void clickLeftGroup();

		void clickRightGroup();

		void clickLeftText();

		void clickRightText();
	}

	public VoiceTitleBarLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The left tab is marked selected and clickLeftGroup fires right away, so the caller receives
	 * the initial selection as soon as it registers.
	 */
	public void setCallback(Callback callback) {
		this.mCallback = callback;
		this.mMenuLeft.setSelected(true);
		if (null != this.mCallback) {
			this.mCallback.clickLeftGroup();
		}
	}

	private void init(Context context) {
		mAutoFitProxy = new AutoFitProxy(context);
		findView(context);
		autoFit();
		setListener();
	}

	private void findView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this as root, the layout is attached to this view and the returned view is this, so
		// the lookups below search the inflated children.
		View childView = inflater.inflate(R.layout.view_titlebar_voice, this);
		mViewOpreate = childView.findViewById(R.id.titlebar_voice_opreate);
		mViewOpreate.setBackgroundResource(R.drawable.bg_title);
		mMenuLeft = (TextView) childView.findViewById(R.id.titlebar_voice_type_left);
		mMenuRight = (TextView) childView.findViewById(R.id.titlebar_voice_type_right);
		mTextLeft = (TextView) childView.findViewById(R.id.titlebar_voice_leftitem);
		mTextRight = (TextView) childView.findViewById(R.id.titlebar_voice_my);

		mBadgeRight = new BadgeView(context, mTextRight);
		mBadgeRight.setBadgePosition(2);

		mColorNormal = getResources().getColor(R.color.character_item_checked);// Title_NormalColor
		mColorSelected = getResources().getColor(R.color.character_titlebar_bg);// Title_SelectColor
	}

	private void autoFit() {
		mAutoFitProxy.autoFitTextSize(mMenuLeft, 52.0f);
		mAutoFitProxy.autoFitTextSize(mMenuRight, 52.0f);
		mAutoFitProxy.autoFitHeight(mViewOpreate, P_OPREATE);
		mAutoFitProxy.autoFitPadding(mTextRight, 0, 0, 48, 0);
		mAutoFitProxy.autoFitTextSize(mTextRight, 46.0f);
		mAutoFitProxy.autoFitTextSize(mBadgeRight, 33.0f);
		// Each tab is a 300 x 90 design-unit box.
		mAutoFitProxy.autoFitSize(mMenuLeft, 300, 90, true);
		mAutoFitProxy.autoFitSize(mMenuRight, 300, 90, true);
		mAutoFitProxy.autoFitPadding(mTextLeft, 48, 0, 0, 0);
		mAutoFitProxy.autoFitTextSize(mTextLeft, 46.0f);
	}

	private void setListener() {
		mTextLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != mCallback) {
					mCallback.clickLeftText();
				}
			}
		});
		mTextRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != mCallback) {
					mCallback.clickRightText();
				}
			}
		});

		// Each tab listener updates both tabs, so exactly one stays selected after a click.
		mMenuLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuLeft.setSelected(true);
				mMenuRight.setSelected(false);
				mMenuLeft.setTextColor(mColorSelected);
				mMenuRight.setTextColor(mColorNormal);
				if (null != mCallback) {
					mCallback.clickLeftGroup();
				}
			}
		});

		mMenuRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuLeft.setSelected(false);
				mMenuRight.setSelected(true);
				mMenuLeft.setTextColor(mColorNormal);
				mMenuRight.setTextColor(mColorSelected);
				if (null != mCallback) {
					mCallback.clickRightGroup();
				}
			}
		});
	}

	public void setCount(int count) {
		// Zero or negative counts hide the badge. Counts over 99 are shown as "99+"; for example,
		// 150 shows "99+" and 7 shows "7".
		if (count <= 0) {
			mBadgeRight.hide(true);// 正常状态
		} else {
			if (count > 99) {
				mBadgeRight.setText("99+");
			} else {
				mBadgeRight.setText("" + count);
			}

			mBadgeRight.show(true);
		}

	}

	public void setOpreateBackgound(int resId) {
		mViewOpreate.setBackgroundResource(resId);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void updateSkin() {
		super.updateSkin();
		// Reapplies the title bar background from resources after the parent skin update.
		this.setBackgroundColor(getContext().getResources().getColor(R.color.titlebar_bg));
	}

	private boolean intercept = false;

	public void showTextLeft(int visibility) {
		mTextLeft.setVisibility(visibility);
	}

	public void showTextRight(int visibility) {
		mTextRight.setVisibility(visibility);
	}

	public TextView getTextRight() {
		return mTextRight;
	}

	public void setRightRbText(String text) {
		mMenuRight.setText(text);

	}

	public void setLeftRbText(String text) {
		mMenuLeft.setText(text);

	}

	public void updateRightText(String str) {
		mTextRight.setText(str);
	}

	public void setRightClickable(boolean clickable){
		mTextRight.setClickable(clickable);
	}
	
	public void setRightOnClickListener(OnClickListener listener){
		// This replaces the listener set in setListener, so clickRightText stops firing.
		mTextRight.setOnClickListener(listener);
	}
}
