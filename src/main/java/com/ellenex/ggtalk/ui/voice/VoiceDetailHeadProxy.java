/*
 * Builds the header view for a voice detail screen: a rounded user photo, admin, read and voice
 * count blocks, VIP, fresh and badge icons, and a "call me" area. The view is inflated in
 * findView, sized in autoFit, and wired in setListener, which reads mImgHead and mViewCallMe and
 * so needs findView to have run before it. Callers then fill the header through the setters. They
 * receive the "call me" click through Callback; a tap on the photo opens the user's page through
 * SkipUtils.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.ggtalk.view.util.ContentPopupViewProxy;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.TextUtil;
import com.ellenex.util.Utils;

public class VoiceDetailHeadProxy extends ContentPopupViewProxy {

    private View mView;
    public View mViewCallMe;
    public TextView mTextCallMe;
    public ImageView mImgBadge;

    private RelativeLayout mLayoutAdmin;
    private RelativeLayout mLayoutRead;
    private RelativeLayout mLayoutVoice;
    private RelativeLayout mLayoutHead;
    public RoundedImageView mImgHead;

    public TextView mHintAdmin;
    public TextView mHintRead;
    public TextView mHintVoice;
    public TextView mTextAdmin;
    public TextView mTextRead;
    public TextView mTextVoice;
    public ImageView mImgVip;
    public ImageView mImgFresh;

    public static final int HEIGHT = 170;

    private Callback mCallback;

    private User mUser;

    /**
     * setListener runs last in the constructor, so the views it wires must already have been
     * assigned by findView.
     */
    public VoiceDetailHeadProxy(Activity context, User user) {
        super(context);
        mUser = user;
        setListener();
    }

    @Override
    protected void findView() {
        // Inflating with a null root drops the root's layout attributes, so layout params are set
        // explicitly just below. They are AbsListView params, the type an AbsListView uses for its
        // child views.
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_voicedetail_head, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(params);

        mViewCallMe = mView.findViewById(R.id.voicedetail_head_callme);
        mTextCallMe = (TextView) mView.findViewById(R.id.voicedetail_head_text_callme);

        mImgBadge = (ImageView) mView.findViewById(R.id.voicedetail_head_img_badge);

        mLayoutAdmin = (RelativeLayout) mView.findViewById(R.id.voicedetail_head_admin);
        mLayoutRead = (RelativeLayout) mView.findViewById(R.id.voicedetail_head_read);
        mLayoutVoice = (RelativeLayout) mView.findViewById(R.id.voicedetail_head_voice);

        mLayoutHead = (RelativeLayout) mView.findViewById(R.id.voicedetail_head_headroot);
        mImgHead = (RoundedImageView) mView.findViewById(R.id.voicedetail_head_headphoto);

        mHintAdmin = (TextView) mView.findViewById(R.id.voicedetail_head_text_adminhint);
        mHintRead = (TextView) mView.findViewById(R.id.voicedetail_head_text_readhint);
        mHintVoice = (TextView) mView.findViewById(R.id.voicedetail_head_text_voicehint);

        mTextAdmin = (TextView) mView.findViewById(R.id.voicedetail_head_text_admin);
        mTextRead = (TextView) mView.findViewById(R.id.voicedetail_head_text_read);
        mTextVoice = (TextView) mView.findViewById(R.id.voicedetail_head_text_voice);

        mImgVip = (ImageView) mView.findViewById(R.id.voicedetail_head_vip);
        mImgFresh = (ImageView) mView.findViewById(R.id.voicedetail_head_fresh);

        // The fresh and VIP icons come from mThemeManager by name rather than from the layout.
        mThemeManager.setScrDrawable(mImgFresh, "ic_freshguy");
        mThemeManager.setScrDrawable(mImgVip, "ic_find_vip");

    }

    @Override
    protected void autoFit() {

        mAutoFitProxy.autoFitMargin(mLayoutHead, 34, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mLayoutAdmin, 15, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextAdmin, 0, 13, 0, 0);
        mAutoFitProxy.autoFitCompoundDrawablePadding(mTextAdmin, 5);
        mAutoFitProxy.autoFitMargin(mTextRead, 0, 13, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextVoice, 0, 13, 0, 0);

        mAutoFitProxy.autoFitSize(mImgBadge, 15, 15, true);
        mAutoFitProxy.autoFitSize(mImgVip, 60, 60, true);

        // HEIGHT (170) serves as the call-me width, the root and head-layout heights, and both
        // sides of the head image. Changing the constant resizes all of these together.
        mAutoFitProxy.autoFitWidth(mViewCallMe, VoiceDetailHeadProxy.HEIGHT);

        mAutoFitProxy.autoFitHeight(mView, VoiceDetailHeadProxy.HEIGHT);

        // The admin block is given 300, wider than the 200 used for the read and voice blocks.
        mAutoFitProxy.autoFitWidth(mLayoutAdmin, 300);
        mAutoFitProxy.autoFitWidth(mLayoutRead, 200);
        mAutoFitProxy.autoFitWidth(mLayoutVoice, 200);

        mAutoFitProxy.autoFitHeight(mLayoutHead, VoiceDetailHeadProxy.HEIGHT);
        mAutoFitProxy.autoFitSize(mImgHead, VoiceDetailHeadProxy.HEIGHT, VoiceDetailHeadProxy.HEIGHT, true);

        // All seven text views share the same size of 32.
        mAutoFitProxy.autoFitTextSize(mHintAdmin, 32.0F);
        mAutoFitProxy.autoFitTextSize(mHintRead, 32.0F);
        mAutoFitProxy.autoFitTextSize(mHintVoice, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextAdmin, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextRead, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextVoice, 32.0F);
        mAutoFitProxy.autoFitTextSize(mTextCallMe, 32.0F);

    }

    private void setListener() {

        // The listener reads mUser when the click happens; the user passed to the constructor is
        // the one opened.
        mImgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipUtils.startOtherActicity(mContext, mUser);
            }
        });

        mViewCallMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setCallback has been called does nothing.
                if (mCallback != null) {
                    mCallback.onClickCallMe();
                }
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Only shows or hides the badge; the count itself is never displayed. Zero or a negative count
     * (e.g. -3) makes it INVISIBLE, which keeps its layout space, and 1 or more shows it.
     */
    public void setCount(int count) {
        if (count <= 0) {
            mImgBadge.setVisibility(View.INVISIBLE);
        } else {
            mImgBadge.setVisibility(View.VISIBLE);
        }
    }

    public void setReadNum(int num) {
        // Read and voice counts go through the same TextUtil formatter, so both show in the same
        // style.
        mTextRead.setText(TextUtil.getReadNum1(mContext, num));
    }

    public void setVoiceNum(int num) {
        mTextVoice.setText(TextUtil.getReadNum1(mContext, num));
    }

    /**
     * Changes the caller's Photo, setting its width to 150 before its URL is read. photo must be
     * non-null.
     */
    public void setUserPhoto(Photo photo) {
        photo.setWidth(150);
        Utils.showImageUrl(photo.getImgurl(), mImgHead);
    }

    public void setFreshState(int flag) {
        // Utils maps the flag straight to a View visibility constant.
        mImgFresh.setVisibility(Utils.getFreshVisiable(flag));
    }

    public void setVipState(int flag) {
        mImgVip.setVisibility(Utils.getVipVisiable(flag));
    }

    public void setBuleVState(int flag) {
        // Only a VISIBLE result shows the blue-V drawable on the admin text. Any other result
        // clears every compound drawable on that view.
        int visiable = Utils.getBlueVVisiable(flag);
        if (visiable == View.VISIBLE) {
            mAutoFitProxy.autoFitCompundDrawable(mTextAdmin, 0, 0, R.drawable.ic_voice_bluev, 0);
        } else {
            mAutoFitProxy.autoFitCompundDrawable(mTextAdmin, 0, 0, 0, 0);
        }
    }

    public void setAdmin(String name) {
        // name must be non-null. An empty name is replaced by the default nickname string.
        if (name.isEmpty()) {
            name = mContext.getString(R.string.NickDefault);
        }
        mTextAdmin.setText(name);
    }

    public interface Callback {
        void onClickCallMe();
    }

}
