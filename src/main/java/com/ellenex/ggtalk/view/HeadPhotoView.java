/*
 * Shows an account picker: one head photo in an ImageSwitcher and one name in a TextSwitcher,
 * chosen by the page index mNowPage. Page 0 is an "add account" slot, and page n from 1 to the
 * list size shows user n-1 of mListUser. The left and right buttons step the page and wrap around
 * at both ends. When gestures are on, a horizontal fling on the photo clicks one of those buttons.
 * Each page change goes through updatePhoto, which plays a sound, tells the update listener and
 * loads the user's photo asynchronously with ImageLoader.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class HeadPhotoView extends SkinnableLayout {

    /**
     * Called when the photo is tapped while the "add account" slot (page 0) is showing.
     */
    private NewAccountLoginListener mNewAccountLoginListener;

    public void setNewAccountLoginListener(NewAccountLoginListener newAccountLoginListener) {
        mNewAccountLoginListener = newAccountLoginListener;
    }


    /**
     * Called from every updatePhoto, with the user on the page, or with null for page 0.
     */
    private HeadPhotoUpdateListener mHeadPhotoUpdateListener;

    public void setHeadPhotoUpdateListener(HeadPhotoUpdateListener headPhotoUpdateListener) {
        mHeadPhotoUpdateListener = headPhotoUpdateListener;
    }

    private ImageSwitcher mHeadPhotos;
    private TextSwitcher mTextEmails;
    private ImageButton mBtnLeft;
    private ImageButton mBtnRight;
    private AutoFitProxy mAutoFitProxy;
    /**
     * Page n shows element n-1. The arrow click handlers read its size without a null check, so a
     * list must be set before any arrow is clicked.
     */
    private ArrayList<User> mListUser;
    private SharedPreferencesUtil mPreUtil;
    private String mStrAdd;
    private ImageView mImgLock;

    /**
     * The only constructor takes an AttributeSet, so this view is built by layout inflation.
     */
    public HeadPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mStrAdd = context.getString(R.string.AccountAdd);
        mPreUtil = SharedPreferencesUtil.newLoginPreInstance(context);
        mAutoFitProxy = new AutoFitProxy(context);
        View view = inflate(context, R.layout.view_headphoto, this);
        mHeadPhotos = (ImageSwitcher) view.findViewById(R.id.headphoto_photos);
        // Turns a fast horizontal swipe into an arrow click, but only while mGesture is on. It
        // returns false so the ImageSwitcher's own click listener still receives the touch.
        mHeadPhotos.setOnTouchListener(new OnTouchListener() {
            // The tracker is obtained lazily on the first event of a gesture and recycled on
            // ACTION_UP, so each gesture starts with a fresh tracker.
            VelocityTracker mVelocityTracker;
            float downX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGesture) {
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    }
                    mVelocityTracker.addMovement(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // With 1000 as the unit, the velocity is in pixels per second. For
                            // example, a rightward move at 800 px/s passes the 500 threshold and
                            // clicks the right arrow, which moves to the next page. A leftward
                            // move at -800 px/s clicks the left arrow and moves to the previous
                            // page.
                            mVelocityTracker.computeCurrentVelocity(1000);
                            float velocityX = mVelocityTracker.getXVelocity();
                            if (event.getX() - downX > 0) {

                                if (velocityX > 500) {
                                    mBtnRight.performClick();
                                }
                            } else {
                                if (velocityX < -500) {
                                    mBtnLeft.performClick();
                                }
                            }
                            mVelocityTracker.clear();
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        mTextEmails = (TextSwitcher) view.findViewById(R.id.headphoto_emails);
        mBtnLeft = (ImageButton) view.findViewById(R.id.headphoto_btn_left);
        mBtnRight = (ImageButton) view.findViewById(R.id.headphoto_btn_right);
        mImgLock = (ImageView) view.findViewById(R.id.headphoto_lock);

        mAutoFitProxy.autoFitSize(mHeadPhotos, 260, 260, false);
        mAutoFitProxy.autoFitMargin(mHeadPhotos, 0, 50, 0, 25);
        mAutoFitProxy.autoFitPadding(mTextEmails, 0, 0, 0, 68);

        mAutoFitProxy.autoFitMargin(mBtnLeft, 120, 125, 0, 0);
        mAutoFitProxy.autoFitMargin(mBtnRight, 0, 125, 120, 0);
        mAutoFitProxy.autoFitSize(mBtnLeft, 150, 150, true);
        mAutoFitProxy.autoFitSize(mBtnRight, 150, 150, true);

        // The ImageSwitcher asks the factory for the views it swaps between. Each one is an oval
        // RoundedImageView that starts with the default head image and the photo frame background.
        mHeadPhotos.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                RoundedImageView imageview = new RoundedImageView(getContext());
                imageview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

                mAutoFitProxy.autoFitSize(imageview, 260, 260, false);
                mAutoFitProxy.autoFitPadding(imageview, 15, 15, 15, 15);
                imageview.setOval(true);
                imageview.setImageResource(R.drawable.ic_login_head);
                imageview.setBackgroundResource(R.drawable.bg_user_headphoto);
                return imageview;
            }
        });
        // A tap on the photo does something only on page 0, where it starts a new-account login.
        // On user pages the tap is ignored.
        mHeadPhotos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNowPage == 0 && mNewAccountLoginListener != null) {
                    mNewAccountLoginListener.onNewAccountLogin();
                }

            }
        });
        mTextEmails.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView text = new TextView(getContext());
                text.setTextColor(getContext().getResources().getColor(R.color.login_email));
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mAutoFitProxy.autoFitTextSize(text, 42);
                return text;
            }
        });

        // Moves back one page, wrapping from page 0 to the last user. With 3 users, page 0 becomes
        // page 3.
        mBtnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNowPage > 0) {
                    mNowPage--;
                    updatePhoto();
                } else if (mNowPage == 0) {
                    mNowPage = mListUser.size();
                    updatePhoto();
                }

            }
        });
        // Moves forward one page, wrapping from the last user back to page 0. With 3 users, page 3
        // becomes page 0. It also re-enables the left arrow, which an empty list disables.
        mBtnRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNowPage < mListUser.size()) {
                    mNowPage++;
                    updatePhoto();
                } else if (mNowPage == mListUser.size()) {
                    mNowPage = 0;
                    updatePhoto();
                }
                mBtnLeft.setEnabled(true);
            }
        });
    }


    /**
     * 显示锁定ICON
     */
    public void showLockIcon() {
        mImgLock.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both arrows. The pages still change if their click listeners are invoked through
     * performClick.
     */
    public void setBtnGone() {
        mBtnLeft.setVisibility(View.GONE);
        mBtnRight.setVisibility(View.GONE);

    }

    /**
     * On an empty list, both arrows are disabled and mNowPage is left unchanged. Otherwise the
     * page comes from the index of the saved login id and is capped at the list size, so an index
     * of 5 with 3 users gives page 3. In both cases the view is then rendered.
     */
    public void setListUser(ArrayList<User> listUser) {
        mListUser = listUser;
        if (mListUser.size() == 0) {
            mBtnLeft.setEnabled(false);
            mBtnRight.setEnabled(false);
        } else {
            mNowPage = Utils.findLoginIdIndex(mPreUtil.getLoginId(), mListUser);
            if (mNowPage > mListUser.size()) {
                mNowPage = mListUser.size();
            }

        }
        updatePhoto();
    }

    /**
     * Does the same page selection as setListUser but skips updatePhoto. No sound plays and no
     * listener is called, and the display stays stale until the caller renders it.
     */
    public void setListUserOnly(ArrayList<User> listUser) {
        mListUser = listUser;
        if (mListUser.size() == 0) {
            mBtnLeft.setEnabled(false);
            mBtnRight.setEnabled(false);
        } else {
            mNowPage = Utils.findLoginIdIndex(mPreUtil.getLoginId(), mListUser);
            if (mNowPage > mListUser.size()) {
                mNowPage = mListUser.size();
            }
        }
    }

    /**
     * Appends the user and jumps to its page, which is the last one.
     */
    public void addUser(User user) {
        mListUser.add(user);
        mNowPage = mListUser.size();
        updatePhoto();
    }

    /**
     * Replaces the list and shows page 1. With an empty list, page 1 is above the size and nothing
     * is rendered.
     */
    public void addOnlyUser(ArrayList<User> users) {
        mListUser = users;
        mNowPage = 1;
        updatePhoto();
    }

    /**
     * Plays the navigation sound on every call, including the first render from setListUser. Page
     * 0 shows the register image with the "add" text. Pages from 1 to the size show a user. A page
     * above the size leaves the display as it was.
     */
    public void updatePhoto() {
        AudioUtil.playAudio(getContext(), "nav.mp3");
        if (mNowPage == 0) {
            mHeadPhotos.setImageResource(R.drawable.ic_login_registered);
            mTextEmails.setText(mStrAdd);
            if (mHeadPhotoUpdateListener != null) {
                mHeadPhotoUpdateListener.onHeadUpdate(null);
            }

        } else if (mNowPage <= mListUser.size()) {

            // Pages are 1-based because page 0 is the "add" slot.
            User user = mListUser.get(mNowPage - 1);
            if (mHeadPhotoUpdateListener != null) {
                mHeadPhotoUpdateListener.onHeadUpdate(user);
            }
            if (user != null) {
                mTextEmails.setText(user.getAccount().getName());
                // The default head is set first so the previous user's photo is not left on screen
                // while loading, or when the user has no photo.
                mHeadPhotos.setImageResource(R.drawable.ic_login_head);
                UserProfile userProfile = user.getUserProfile();
                if (userProfile != null) {
                    Photo photo = user.getUserProfile().getMainHeadPhoto();

                    // The photo is only loaded when a local file path exists, but the image is
                    // fetched by its URL. Without a path, the default head image is shown.
                    if (photo != null && user.getUserProfile().getMainHeadPhoto().getLocalFilePath() != null) {
                        // The Photo object is set to 150 by 150 before its URL is loaded.
                        photo.setHeight(150);
                        photo.setWidth(150);
                        photo.getImgurl();
                        user.getAccount().getName();
                        // The load is asynchronous. A failure, a cancel or a null bitmap each fall
                        // back to the default head image.
                        ImageLoader.getInstance().loadImage(photo.getImgurl(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                mHeadPhotos.setImageResource(R.drawable.ic_login_head);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage == null) {
                                    mHeadPhotos.setImageResource(R.drawable.ic_login_head);
                                } else {
                                    mHeadPhotos.setImageDrawable(new BitmapDrawable(loadedImage));
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                mHeadPhotos.setImageResource(R.drawable.ic_login_head);
                            }
                        });
                    }
                }
            }


        }
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        mThemeManager.setScrDrawable(mBtnLeft, "btn_login_left");
        mThemeManager.setScrDrawable(mBtnRight, "btn_login_right");
    }

    public int getNowPage() {
        return mNowPage;
    }

    /**
     * Only stores the page. Call updatePhoto to show it.
     */
    public void setNowPage(int nowPage) {
        this.mNowPage = nowPage;
    }

    /**
     * Fling navigation is off until setGesture(true) is called.
     */
    private boolean mGesture = false;

    public void setGesture(boolean gesture) {
        this.mGesture = gesture;
    }

    /**
     * 0 is the "add account" slot; 1 to mListUser.size() are users.
     */
    private int mNowPage = 0;

    public interface HeadPhotoUpdateListener {
        public void onHeadUpdate(User user);
    }

    public interface NewAccountLoginListener {
        public void onNewAccountLogin();
    }

}
