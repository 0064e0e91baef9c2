/*
 * Shows a stack of up to five user cards, with the last child drawn on top at full size and each
 * card behind it shrunk and shifted up a step. setUser replaces the list and rebuilds the stack
 * through animShow. Dismissing the top card runs through dismissFirstImage, either from the
 * TinderImage callback onDismissFirstView or by direct call. It drops the top child, loads the
 * next user beneath the rest, re-animates every position and reports the choice through
 * ChooseCallback. nowLocation indexes the user on top and loadLocation the last user given a card;
 * when the top user is the last one, the card is reset and onNonCardChoose fires instead.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.model.User;
import com.ellenex.util.AutoFitProxy;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class TinderStackView extends SkinnableLayout implements TinderImage.Callback {

    /**
     * Cap on cards built at once; larger lists are fed in one card at a time by dismissFirstImage.
     */
    private static final int    MAX_SIZE         = 5;
    public static final int     P_WIDTH          = 842;
    public static final int     P_HEIGHT         = 842;
    public static final int     P_TOPMARGIN      = 228;

    private int mMargin = 0;
    /**
     * Each level down the stack shrinks by this fraction: level 2 is scaled 1 - 2 * 0.05 = 0.9.
     */
    private static final float SCALE_GAP = 0.05f;

    /**
     * Per-level multiplier on mMargin for the upward offset: level 2 moves up by mMargin * 1.0.
     */
    private static final float SCALE_Y = 0.5f;
    private ArrayList<User> mListUsers;
    private ArrayList<View> mViews;
    private int nowLocation = 0;
    private int loadLocation = 0;
    private ChooseCallback mChooseCallback;
    private AutoFitProxy mAutoFitProxy;

    public TinderStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        float scale = ((GGTalkApplication) context.getApplicationContext()).getScaleW();
        // Base step of the upward offset, 20 design units times the app's width scale.
        mMargin = (int) (scale * 20);
        mAutoFitProxy = new AutoFitProxy(context);
        mListUsers = new ArrayList<>();
        init(context);
    }

    public void setChooseCallback(ChooseCallback chooseCallback) {
        mChooseCallback = chooseCallback;
    }

    public void setUser(ArrayList<User> mUser) {
    	// A null or empty list is ignored, so the cards already shown stay.
    	if(mUser==null||mUser.size()==0){
    	}else{
    	    mListUsers.clear();
    	    mListUsers.addAll(mUser);
    	    animShow();
    	}
    }

    private void init(Context context) {
        mViews = new ArrayList<View>();
    }

    /**
     * Builds one TinderImage per user up to MAX_SIZE. Each is inserted at child index 0, so user 0
     * ends up as the last child, drawn on top.
     */
    private void animShow() {
		mViews.clear();
    	int numOfChildToUse = MAX_SIZE;
    	if(mListUsers.size()<MAX_SIZE){
    		numOfChildToUse = mListUsers.size();
    	}
        for (int i = 0; i < numOfChildToUse; i++) {
            TinderImage view = new TinderImage(getContext());
            view.setCallback(this);
            mViews.add(view);
        }

        removeAllViews();
        nowLocation = 0;
        for (int i = 0; i < numOfChildToUse; i++) {
        TinderImage view = (TinderImage) mViews.get(i);
	        // With a single user the only card is made non-clickable, matching how
	        // dismissFirstImage treats the card of the last user.
	        if(numOfChildToUse == 1) view.setClick(false);
	        else view.setClick(true);
	        if(mListUsers!=null){
	        	view.setUser(mListUsers.get(i));
	        	addSubView(view);
	        }
        }
        // The last user given a card; dismissFirstImage continues loading from the next index.
        loadLocation = numOfChildToUse - 1;
        //first card stays at full size
        for (int i = 1; i < numOfChildToUse; i++) {
            View view = mViews.get(i);
            // Level i, counted from the top, gets offset -mMargin * i * 0.5 and scale 1 - i *
            // 0.05; for example level 4 moves up 2 * mMargin and is scaled 0.8.
            scaleAndTran(view, -mMargin * (i * SCALE_Y), 1 - i * SCALE_GAP, 1 - i * SCALE_GAP);
       }
    }

    private void addSubView(View v) {
        // Every card is a square of 842 design units, fitted to the screen width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mAutoFitProxy.getFitWValue(842),mAutoFitProxy.getFitWValue(842));
        // Index 0 puts the new card beneath all existing children.
        addView(v, 0, params);
    }

    private void scaleAndTran(View v, float y, float sx, float sy) {
        // Pivot at the top centre, so cards shrink toward the top edge while keeping their
        // horizontal centre; the change animates over 200 ms.
        ViewHelper.setPivotX(v, mAutoFitProxy.getFitWValue(P_WIDTH) / 2);
        ViewHelper.setPivotY(v, 0);

        ViewPropertyAnimator.animate(v).translationY(y).scaleX(sx).scaleY(sy).setDuration(200);
    }

    /**
     * Returns the first card in mViews that has no parent, or null. mViews holds only the cards
     * built by animShow, not those created later in dismissFirstImage.
     */
    private View getFreeView() {
        int size = mViews.size();
        for (int i = 0; i < size; i++) {
            View v = mViews.get(i);
            if (v.getParent() == null) {
                return v;
            }
        }
        return null;
    }

    public void dismissFirstImage(boolean left) {
    	// The top card shows the last user. The card is reset in place and not removed, and this
    	// happens only when a ChooseCallback is set.
    	if(nowLocation >= mListUsers.size() - 1){
    		//if it's last backcard call back , clean it up for next card
    		if(mChooseCallback != null){
        		mChooseCallback.onNonCardChoose();
            	TinderImage v = (TinderImage) getChildAt(getChildCount() - 1);
            	v.dismissImg();
            	ViewPropertyAnimator.animate(v).translationX(0);
    		}
    		return;
    	}
        int childCount = getChildCount();
        // The top card is the last child.
        removeViewAt(childCount - 1);

        if (loadLocation < (mListUsers.size() - 1)) {
			loadLocation ++;
			TinderImage view = new TinderImage(getContext());
			User user = mListUsers.get(loadLocation);
			//clickable control for last imageview
			if(loadLocation == (mListUsers.size() - 1)) view.setClick(false);
			else view.setClick(true);
			view.setUser(user);
			view.setCallback(this);
			addSubView(view);
			// set init size 
            ViewHelper.setScaleX(view, 0.5f);
            ViewHelper.setScaleY(view, 0.5f);
        }
       
        // maxY comes from the child count before the removal. With 5 cards, one removed and one
        // added, maxY = 2: the top child (i = 4) gets offset 0 and scale 1, and the bottom child
        // (i = 0) gets -2 * mMargin and 0.8.
        float maxY = (childCount - 1) * SCALE_Y;
        childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {
            View v = getChildAt(i);
            scaleAndTran(v, -mMargin * (maxY - i * SCALE_Y), 1 - (childCount - 1 - i) * SCALE_GAP, 1 - (childCount - 1 - i) * SCALE_GAP);
        }
        if (mChooseCallback != null) {
        	// The remaining count excludes the card now on top. For example, with 10 users and
        	// nowLocation 0, it reports 8.
        	mChooseCallback.onChoose(mListUsers.get(nowLocation),left, mListUsers.size()-1 - (nowLocation+1));
        }
        nowLocation ++;
    }
    
    /*
     * slides the top card out, or resets it when it is the last card
     */
    public void animSlideOut(boolean left){
    	// This is the same last-card check as in dismissFirstImage, but the card is reset only if
    	// a child exists.
    	if(nowLocation >= mListUsers.size() - 1){
    		//if it's last backcard call back , clean it up for next card
    		if(mChooseCallback != null){
    			mChooseCallback.onNonCardChoose();
    			if(getChildCount() > 0){
	    			TinderImage card = (TinderImage)getChildAt(getChildCount() - 1);
	    			card.dismissImg();
	    			ViewPropertyAnimator.animate(card).translationX(0);
    			}
    		}
    		return;
    	}
		TinderImage card = (TinderImage)getChildAt(getChildCount() - 1);
		// Only starts the top card's own slide; the stack changes when dismissFirstImage runs.
		if(card!= null) card.animSlideOut(left);
    }

    public interface ChooseCallback {
        public void onChoose(User user, boolean choose, int remaining);
        public void onNonCardChoose();
    }

    @Override
    public void onDismissFirstView(boolean left) {
        // The TinderImage callback enters the same path as a direct dismissal.
        dismissFirstImage(left);

    }
}
