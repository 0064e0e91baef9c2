/*
 * Shows a match screen: the current user's head photo on the left and the matched user's on the
 * right, a message naming the match, and two buttons. The matched user arrives as the "User"
 * extra. "Send message" opens that user's OtherActivity page with type 3, while "Cancel" and the
 * title-bar back button close the screen with an up-and-down animation. Themed drawables are
 * reapplied on each resume.
 */
package com.ellenex.ggtalk.ui.fate;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MatchActivity extends BaseActivity {
    private TextView mTextMactchMsg;
    private Button mBtnSendMsg;
    private Button mBtnCancel;
    private ImageView mImgMatchLeft;
    private ImageView mImgMatchRight;
    private ImageView mImgShadowLeft;
    private ImageView mImgShadowRight;
    private ImageView mImgLoveHeart;
    private View mViewRoot;
    /**
     * The matched user from the "User" extra; it may stay null, and then initData leaves the
     * message and the right-hand photo unset.
     */
    private User mUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mUser = intent.getParcelableExtra("User");
        }
        // The extra is read before the layout is set, so mUser is ready when findView calls
        // initData.
        setContentView(R.layout.activity_match);
        findView();
    }

    /**
     * Views are found and sized before initData fills them, and the button listeners come last.
     */
    void findView() {
        mViewRoot = findViewById(R.id.match_root);
        // The full-screen background is decoded from a resource bitmap rather than set by resource
        // id.
        mViewRoot.setBackgroundDrawable(new BitmapDrawable(getResources(),
                Utils.readBitMap(this, R.drawable.bg_love)));
        mTitleBar = (SelectivelyTitleBarView)findViewById(R.id.match_titlebar);
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAnimUpAndDown();
            }
        });
        mTitleBar.getTitleBar().updateTitleText(getString(R.string.TinderMatch));
        mImgMatchLeft = (ImageView)findViewById(R.id.img_matchofone);
        mImgMatchRight = (ImageView)findViewById(R.id.img_matchoftwo);
        mImgShadowLeft = (ImageView)findViewById(R.id.img_matchofone_shadow);
        mImgShadowRight = (ImageView)findViewById(R.id.img_matchoftwo_shadow);
        mImgLoveHeart = (ImageView)findViewById(R.id.img_loveheart);
        mBtnSendMsg = (Button)findViewById(R.id.btn_sendmsg);
        mBtnCancel = (Button)findViewById(R.id.btn_cancelmsg);
        mTextMactchMsg = (TextView)findViewById(R.id.tv_gtmatchmsg);
        // Sizes and margins are in design units, which mAutoFitProxy scales to the screen; the two
        // photos mirror each other with 50-unit side margins.
        mAutoFitProxy.autoFitSize(mImgMatchLeft, 438, 438, true);
        mAutoFitProxy.autoFitSize(mImgMatchRight, 438, 438, true);
        mAutoFitProxy.autoFitSize(mImgShadowLeft, 440, 112, true);
        mAutoFitProxy.autoFitSize(mImgShadowRight, 440, 112, true);
        mAutoFitProxy.autoFitHeight(mImgLoveHeart, 187);
        mAutoFitProxy.autoFitWidth(mImgLoveHeart, 212);
        mAutoFitProxy.autoFitHeight(mBtnSendMsg, 138);
        mAutoFitProxy.autoFitWidth(mBtnSendMsg, 842);
        mAutoFitProxy.autoFitHeight(mBtnCancel, 138);
        mAutoFitProxy.autoFitWidth(mBtnCancel, 842);
        mAutoFitProxy.autoFitMargin(mImgMatchLeft, 50, 203, 0, 0);
        mAutoFitProxy.autoFitMargin(mImgMatchRight, 0, 203, 50, 0);
        mAutoFitProxy.autoFitMargin(mImgLoveHeart, 0, 346, 0, 0);
        mAutoFitProxy.autoFitMargin(mBtnSendMsg, 0, 338, 0, 0);
        mAutoFitProxy.autoFitMargin(mBtnCancel, 0, 34, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextMactchMsg, 30, 140, 30, 0);
        mAutoFitProxy.autoFitTextSize(mTextMactchMsg, 45);
        mAutoFitProxy.autoFitTextSize(mBtnSendMsg, 40);
        mAutoFitProxy.autoFitTextSize(mBtnCancel, 40);
        initData();
        mBtnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MatchActivity.this, OtherActivity.class);
                intent.putExtra("User", mUser);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAnimUpAndDown();
            }
        });
    }

    private void initData() {
        // Missing pieces are skipped one by one: no matched user, no current user, or no main head
        // photo each just leave that image and text as they are.
        if (mUser != null) {
            mTextMactchMsg.setText(getString(R.string.GTMatched,
                    mUser.getUserProfile().getNickname()));
            Photo photo = mUser.getUserProfile().getMainHeadPhoto();
            if (photo != null) {
                // The photo is set to 150 by 150 before its URL is read and handed to ImageLoader.
                photo.setWidth(150);
                photo.setHeight(150);
                ImageLoader.getInstance().displayImage(photo.getImgurl(), mImgMatchRight);
            }
        }
        User currUser = UserManager.shareInstance().getCurrentLoginUser();
        if (currUser != null) {
            Photo photo = currUser.getUserProfile().getMainHeadPhoto();
            if (photo != null) {
                photo.setWidth(150);
                photo.setHeight(150);
                ImageLoader.getInstance().displayImage(photo.getImgurl(), mImgMatchLeft);
            }
        }
    }

    /**
     * Plays the zoom-out animation on the heart, stretched to one second.
     */
    private void animHeart() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        anim.setDuration(1000);
        mImgLoveHeart.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mThemeManager is inherited from BaseActivity. The photo views get an empty drawable
        // name, and the heart and both buttons get named theme assets, all reapplied on every
        // resume.
        mThemeManager.setScrDrawable(mImgMatchLeft, "");
        mThemeManager.setScrDrawable(mImgMatchRight, "");
        mThemeManager.setScrDrawable(mImgLoveHeart, "ic_love_heart");
        mThemeManager.setBackgroundDrawable(mBtnSendMsg, "bg_love_message");
        mThemeManager.setBackgroundDrawable(mBtnCancel, "bg_love_cancel");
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isAppOnForeground() {
        return super.isAppOnForeground();
    }
}
