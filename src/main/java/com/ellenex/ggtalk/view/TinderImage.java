/*
 * Card view showing a user's photo, nickname, base info and flower count, which the user drags
 * sideways. The GestureDetector's onScroll moves the card with the finger and shows the like or
 * unlike overlay. On lift, onTouchEvent either slides the card off when it has moved past half its
 * width, or springs it back. When the slide-out animation ends, a sound plays and
 * Callback.onDismissFirstView receives the direction. A confirmed single tap opens OtherActivity
 * for the shown user unless setClick(false) was called.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.model.Wallet;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TinderImage extends SkinnableLayout{
	private ImageView mImgPhoto;
	private ImageView mImgLike;
	private ImageView mImgUnlike;
	private TextView mTextInfo;
	private TextView mTextName;
	private TextView mTextFlower;
	private User mUser;
	private View mViewInfo;
	/**
	 * Offset from the gesture's first touch to the current finger position, applied as the card's
	 * translation. It is reset to 0 on lift.
	 */
	private float mGap;
	private GestureDetector mGestureDetector;
	private Callback mCallBack;
	private AutoFitProxy mAutoFitProxy;
	private boolean isClick = true;
	
	public TinderImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TinderImage(Context context) {
		super(context);
		init(context);
	}
	
	public void setClick(boolean isClick){
		this.isClick = isClick;
	}
	
	public void setCallback(Callback callback){
		this.mCallBack = callback;
	}
	
	public void removeCallback(){
		this.mCallBack = null;
	}
	
	/**
	 * Only non-null parts are applied. A missing profile, photo or wallet leaves whatever text or
	 * image the views already showed.
	 */
	public void setUser(User user){
		this.mUser = user;
		if(mUser!=null){
			UserProfile userProfile = mUser.getUserProfile();
			if(userProfile!=null){
				setName(userProfile.getNickname());
				int role = userProfile.getRole();
				int age = userProfile.getAge();
				int height = userProfile.getHeight();
				float weight = userProfile.getWeight();
				setInfo(StringUtil.getBaseInfo(getContext(), role, age, height, weight));
				Photo photo = userProfile.getMainHeadPhoto();
				if(photo!=null){
					photo.setWidth(300);
					photo.setHeight(300);
					String iconUrl = photo.getImgurl();
					if (iconUrl==null||iconUrl.equals("")) {
						iconUrl = "drawable://2130838048";
					}
					setPhoto(iconUrl);
				}
			}
			Wallet wallet = mUser.getWallet();
			if(wallet!=null){
				// Concatenating with an empty string turns the flower count into the text shown.
				setFlower(wallet.getFlowers()+"");
			}
		}
	}
	
	private void init(Context context){
		mAutoFitProxy = new AutoFitProxy(context);
		mGestureDetector = new GestureDetector(getContext(), new TinderGestrueListener());
		// Passing this as the root attaches the layout's children to this view and returns this
		// view, so the lookups below search this card.
		View v = LayoutInflater.from(context).inflate(R.layout.view_tinderimage, this);
		mImgLike = (ImageView) v.findViewById(R.id.tinderimage_img_like);
		mImgUnlike = (ImageView) v.findViewById(R.id.tinderimage_img_unlike);
		mImgPhoto = (ImageView) v.findViewById(R.id.tinderimage_photo);
		
		mTextFlower = (TextView) v.findViewById(R.id.tinderimage_flower);
		mTextInfo = (TextView) v.findViewById(R.id.tinderimage_info);
		mTextName = (TextView) v.findViewById(R.id.tinderimage_name);
		mViewInfo = v.findViewById(R.id.tinderimage_inforoot);
		
		setLongClickable(true);
		
		mAutoFitProxy.autoFitPadding(mTextName, 10, 0, 0, 10);
		mAutoFitProxy.autoFitPadding(mTextInfo, 10, 0, 0, 10);
		mAutoFitProxy.autoFitPadding(mTextFlower, 0, 0, 10, 10);
		
		mAutoFitProxy.autoFitTextSize(mTextName, 42f);
		mAutoFitProxy.autoFitTextSize(mTextInfo, 42f);
		mAutoFitProxy.autoFitTextSize(mTextFlower, 42f);
		
		mAutoFitProxy.autoFitHeight(mViewInfo, 132);
		mAutoFitProxy.autoFitSize(mImgLike,240, 240,true);
		mAutoFitProxy.autoFitSize(mImgUnlike, 240, 240, true);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping the callback on detach means a slide-out animation that ends afterwards does
		// not notify the owner, because onAnimationEnd checks for null.
		removeCallback();
	}
	
	private void setPhoto(String url){
		ImageLoader.getInstance().displayImage(url, mImgPhoto);
	}
	
	private void setName(String name){
		// A null or empty name falls back to the default.
		if (name == null || name.isEmpty()) {
			name = getContext().getString(R.string.NickDefault);
		}
		mTextName.setText(name);
	}
	
	private void setInfo(String info){
		mTextInfo.setText(info);
	}
	
	private void setFlower(String flower){
		mTextFlower.setText(flower);
	}
	
	/**
	 * These three methods keep at most one overlay visible: like, unlike, or neither.
	 */
	public void showLikeImg(){
		mImgUnlike.setVisibility(View.INVISIBLE);
		mImgLike.setVisibility(View.VISIBLE);
	}
	
	public void showUnLikeImg(){
		mImgUnlike.setVisibility(View.VISIBLE);
		mImgLike.setVisibility(View.INVISIBLE);
	}
	
	public void dismissImg(){
		mImgUnlike.setVisibility(View.INVISIBLE);
		mImgLike.setVisibility(View.INVISIBLE);
	}
	
	public void animSlideOut(final boolean left){
		// Moves the card by twice its width so it leaves the screen fully. Example: a 300-wide
		// card slides to -600 when left is true and to 600 otherwise, over 200 ms.
		TranslateAnimation anim = new TranslateAnimation(0, left?-2*getWidth():2*getWidth(), 0 ,0);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (getContext()!=null) {
					AudioUtil.playAudio(getContext(), "flip_info.mp3");
				}
				if (mCallBack!=null) {
					mCallBack.onDismissFirstView(left);
				}
			}
		});
		startAnimation(anim);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN and MOVE go only to the detector. UP settles the card first and then also goes to
		// the detector. Other actions, such as cancel, get the default View handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			return mGestureDetector.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
			float gap = ViewHelper.getTranslationX(this);
			float moveWidth = this.getWidth();
			// Example: a card 300 wide at translation -180 passes the 150 threshold and slides out
			// left; at translation 100 it springs back to 0.
			if (Math.abs(gap)>moveWidth/2) {//触发滑出动画
				if (gap<0) {
					animSlideOut(true);
				}else if (gap>0) {
					animSlideOut(false);
				}
			}else {
				ViewPropertyAnimator.animate(this).translationX(0);
				dismissImg();
			}
			mGap=0;
			// UP is still fed to the detector so that it can complete a tap and call
			// onSingleTapConfirmed.
			return mGestureDetector.onTouchEvent(event);
		default:
			return super.onTouchEvent(event);
		}
	}
	
	public interface Callback{
		void onDismissFirstView(boolean left);
	}
	
	class TinderGestrueListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true here makes onTouchEvent consume ACTION_DOWN, so the view keeps
			// receiving the MOVE and UP events of the gesture.
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// The gap is measured from the gesture's start, not from distanceX, so the translation
			// is set absolutely. The overlay is chosen from the translation before this update:
			// right of the origin shows like, left shows unlike.
			mGap=e2.getX()-e1.getX();
			if (ViewHelper.getTranslationX(TinderImage.this)>0) {
				showLikeImg();
			}else if (ViewHelper.getTranslationX(TinderImage.this)<0) {
				showUnLikeImg();
			}
			ViewHelper.setTranslationX(TinderImage.this, mGap);
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// While clicking is disabled, taps are still consumed but open nothing.
			if (!isClick) {
				return true;
			}
			Intent it = new Intent(getContext(), OtherActivity.class);
			it.putExtra("User", mUser);
			getContext().startActivity(it);
			((Activity)getContext()).overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			return true;
		}
	}
}
