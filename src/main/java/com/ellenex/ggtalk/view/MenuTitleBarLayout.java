/*
 * Provides a title bar with a left text, a width-limited centered title and a right area. The
 * right area is a ViewFlipper that switches between its child 0 and a loading animation on
 * mImgRight. Sizes, paddings and text sizes go through AutoFitProxy. Callers customise the bar
 * through setters or by taking its views directly. When the intercept flag is set, the bar takes
 * every touch from its children.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.nineoldandroids.view.ViewHelper;

/**
 * 标题栏
 *
 */
public class MenuTitleBarLayout extends SkinnableRelativelayout {

    /**
     * Design sizes handed to AutoFitProxy. The left text gets P_TEXT_PADDING on the left and
     * P_TEXT_RIGHT on the right, the right text the mirror of that, and P_OPREATE is the height of
     * the opreate view.
     */
    public static final int P_TEXT_LEFT = 100;
    public static final int P_TEXT_RIGHT = 100;
    public static final int P_TEXT_PADDING = 50;
    public static final int P_OPREATE = 150;
    public static final int P_NOTIFY = 100;
    private TextView mTextLeft;
    private TextView mTextTitle;
    private TextView mTextRight;
    private ViewFlipper mFlipperRight;
    private ImageView mImgArrow;
    private ImageView mImgRight;
    private AutoFitProxy mAutoFitProxy;
    private AnimationDrawable mAnimDrawable;

    /**
     * Its background can be replaced through setOpreateBackgound.
     */
    private View mViewOpreate;
    /**
     * The background layer whose alpha setBgAlpha changes, separate from the layout's own
     * background color.
     */
    private View mViewBg;

    public MenuTitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mAutoFitProxy = new AutoFitProxy(context);
        // Starts transparent; updateSkin later replaces this with the titlebar_bg color.
        setBackgroundColor(Color.TRANSPARENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_titlebar, this);
        mViewOpreate = view.findViewById(R.id.titlebar_opreate);
        mAutoFitProxy.autoFitHeight(mViewOpreate, P_OPREATE);
        mViewBg = view.findViewById(R.id.titlebar_bg);

        mViewBg.setBackgroundResource(R.drawable.bg_title);

        mTextLeft = (TextView) view.findViewById(R.id.titlebar_leftitem);
        mTextTitle = (TextView) view.findViewById(R.id.titlebar_title);
        mImgArrow = (ImageView) view.findViewById(R.id.titlebar_arrow);
        mFlipperRight = (ViewFlipper) view.findViewById(R.id.titlebar_rightitem);
        mTextRight = (TextView) view.findViewById(R.id.titlebar_rightitem_txt);
        mImgRight = (ImageView) view.findViewById(R.id.titlebar_rightitem_img);
        mAutoFitProxy.autoFitPadding(mTextLeft, P_TEXT_PADDING, 0, P_TEXT_RIGHT, 0);
        mAutoFitProxy.autoFitPadding(mTextRight, P_TEXT_RIGHT, 0, P_TEXT_PADDING, 0);
        mAutoFitProxy.autoFitMaxWidth(mTextTitle, 600);

        mAutoFitProxy.autoFitTextSize(mTextLeft, 46);
        mAutoFitProxy.autoFitTextSize(mTextTitle, 52);
        mAutoFitProxy.autoFitTextSize(mTextRight, 46);

        mAutoFitProxy.autoFitCompoundDrawablePadding(mTextLeft, 10);
        mAutoFitProxy.autoFitCompoundDrawablePadding(mTextTitle, 10);
        mAutoFitProxy.autoFitCompoundDrawablePadding(mTextRight, 10);

        mAutoFitProxy.autoFitSize(mImgRight, 130, 130, true);
    }

    /**
     * Shows flipper child 1 and starts mImgRight's background animation. The drawable is cached on
     * the first call and reused after that, so the background must be an AnimationDrawable.
     */
    public void showLoading() {
        mFlipperRight.setDisplayedChild(1);
        if (mAnimDrawable == null) {
            mAnimDrawable = (AnimationDrawable) mImgRight.getBackground();
        }

        mAnimDrawable.start();
    }

    /**
     * If showLoading never ran, there is no animation to stop and only the flipper is reset to
     * child 0.
     */
    public void finishLoading() {
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
        }

        mFlipperRight.setDisplayedChild(0);
    }

    public void setOpreateBackgound(int drawable) {
        mViewOpreate.setBackgroundResource(drawable);
    }

    /**
     * Adds no behaviour and only delegates to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * While intercept is true, every touch from ACTION_DOWN on goes to this layout. The child text
     * views get none, so their click listeners do not fire.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return intercept;
    }

    public boolean isIntercept() {
        return intercept;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    /**
     * Children receive touches normally until setIntercept(true) is called.
     */
    private boolean intercept = false;

    @Override
    public void updateSkin() {
        super.updateSkin();
        // Setting the skin color replaces the transparent background set in init.
        setBackgroundColor(getContext().getResources().getColor(R.color.titlebar_bg));
    }


    /**
     * The getters hand out the inner views for changes the setters below do not cover.
     */
    public TextView getTextLeft() {
        return mTextLeft;
    }

    public TextView getTextTitle() {
        return mTextTitle;
    }

    public TextView getTextRight() {
        return mTextRight;
    }

    public ImageView getImageArrow() {
        return mImgArrow;
    }

    public void setLeftVisibility(int visibility) {
        mTextLeft.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        mTextTitle.setVisibility(visibility);
    }

    public void setRightVisibility(int visibility) {
        mTextRight.setVisibility(visibility);
    }

    public void updateLeftText(String str) {
        mTextLeft.setText(str);
    }

    public void updateTitleText(String str) {
        mTextTitle.setText(str);
    }

    public void updateRightText(String str) {
        mTextRight.setText(str);
    }

    public void setLeftClickable(boolean clickable) {
        mTextLeft.setClickable(clickable);
    }

    public void setTitleClickable(boolean clickable) {
        mTextTitle.setClickable(clickable);
    }

    public void setRightClickable(boolean clickable) {
        mTextRight.setClickable(clickable);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        mTextLeft.setOnClickListener(listener);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        mTextTitle.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        mTextRight.setOnClickListener(listener);
    }

    /**
     * The int overloads pass the values through AutoFitProxy.autoFitCompundDrawable. The Drawable
     * overloads set the drawables directly at their intrinsic bounds, with no fitting.
     */
    public void setLeftDrawable(int left, int top, int right, int bottom) {
        mAutoFitProxy.autoFitCompundDrawable(mTextLeft, left, top, right, bottom);
    }

    public void setLeftDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mTextLeft.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setTitleDrawable(int left, int top, int right, int bottom) {
        mAutoFitProxy.autoFitCompundDrawable(mTextTitle, left, top, right, bottom);
    }

    public void setTitleDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mTextTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setRightDrawable(int left, int top, int right, int bottom) {
        mAutoFitProxy.autoFitCompundDrawable(mTextRight, left, top, right, bottom);
    }

    public void setRightDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        mTextRight.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Changes only the background layer's alpha, through nineoldandroids ViewHelper, so the texts
     * keep full opacity.
     */
    public void setBgAlpha(float alpha) {
        ViewHelper.setAlpha(mViewBg, alpha);
    }

}
