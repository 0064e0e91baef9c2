/*
 * Abstract base for a bottom-panel screen that composes a voice post from a recorded sound, a
 * picture, text and a location. Pressing OK turns the sound and picture paths into upload
 * runnables and hands them to VoiceFileUploadControl. When the control reports onAllFinish, the
 * subclass's reqCreate builds the post from the finished runnables. Uploads kept in
 * mListErrorRunnable can be retried through showErrorDialog, or dropped, which calls
 * resetFileResource. Photo and location pickers report back through onActivityResult.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.ui.talk.LocationActivity;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.TakePhotoProxy;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;

import java.util.ArrayList;

public abstract class VoiceCreateBaseActivity extends BaseActivity implements VoiceFileUploadControl.Callback {
    public static final int VOICE_UPLOAD_IMG = 1;
    public static final int VOICE_UPLOAD_AUDIO = 2;
    public static final String ACTION_IMG = "com.ellenex.ggtalk.ui.voice.CreateVoiceActivity_img";
    protected String mTitle = "";
    protected CreateVoiceProxy mCreateVoiceProxy;
    private TakePhotoProxy mTakePhotoProxy;
    protected TopicManager mTopicManager;
    private VoiceFileUploadControl mVoiceFileUploadControl;
    //  上传失败列表
    protected ArrayList<UploadFileRunnable> mListErrorRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is styled before setContentView. initData must run before setContentView
        // because the content view comes from mCreateVoiceProxy.
        initLayout();
        initData();
        setContentView(mCreateVoiceProxy.getView());
        AudioUtil.playAudio(this, "menu.mp3");
        setListener();
    }

    private void initLayout() {
        Window w = this.getWindow();
        w.getDecorView().setPadding(0, 0, 0, 0);
        w.setWindowAnimations(R.style.createvoice_anim_style);
        WindowManager.LayoutParams wl = w.getAttributes();
        // Bottom gravity, full width and wrapped height make the window a panel anchored to the
        // bottom of the screen.
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 生效
        w.setAttributes(wl);
        // The keyboard starts hidden, and the window resizes instead of being covered when it
        // opens.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initData() {
        mTopicManager = TopicManager.shareInstance();
        mVoiceFileUploadControl = new VoiceFileUploadControl(this);
        mCreateVoiceProxy = new CreateVoiceProxy(this);
        mTakePhotoProxy = new TakePhotoProxy(this, null, 5, null);
        mListErrorRunnable = new ArrayList<UploadFileRunnable>();
    }

    private void setListener() {
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        mCreateVoiceProxy.setCallback(new CreateVoiceProxy.Callback() {
            @Override
            public void onClickOk() {
                // Upload order is the sound first, if one was recorded, then the picture.
                ArrayList<UploadFileRunnable> lists = new ArrayList<UploadFileRunnable>();
                if (!mCreateVoiceProxy.getSoundPath().isEmpty()) {
                    UploadVoiceSoundRunnable run = new UploadVoiceSoundRunnable(
                            mCreateVoiceProxy.getSoundPath(),
                            mCreateVoiceProxy.getSoundDuration());
                    lists.add(run);
                }
                if (!mCreateVoiceProxy.getPicPath().isEmpty()) {
                    UploadVoiceImgRunnable run = new UploadVoiceImgRunnable(mCreateVoiceProxy.getPicPath());
                    lists.add(run);
                }
                // With no files the text must be non-empty. A text-only post still goes through
                // addTask with an empty list.
                if (lists.size() <= 0) {
                    String content = mCreateVoiceProxy.getTextContent();
                    if (content.isEmpty()) {
                        Toasts.showToast(VoiceCreateBaseActivity.this, R.string.emptyContent, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                mVoiceFileUploadControl.addTask(lists);
                mProgressDialog.show();
            }

            @Override
            public void onClickCancelPic() {
            }

            @Override
            public void onClickClose() {
                finish();
            }

            @Override
            public void onClickAddPic() {
                mTakePhotoProxy.chooseGeneratePhoto(getCurrentFocus());
            }

            @Override
            public void onClickLoc() {
                Intent intent = new Intent(VoiceCreateBaseActivity.this, LocationActivity.class);
                // Request code 1 is matched by the location branch of onActivityResult.
                startActivityForResultAnim(intent, 1);
            }
        });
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
        // Stops any preview playback once the screen is no longer visible.
        mCreateVoiceProxy.stopPlaySound();
    }

    @Override
    protected void onDestroy() {
        // The upload control is shut down before the base class tears down the activity.
        mVoiceFileUploadControl.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 81 reads the camera result from mTakePhotoProxy's own path. Code 82 takes the
        // picked image as a Uri from the result intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 81) {
            mCreateVoiceProxy.addPic(mTakePhotoProxy.getPath(), 1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 82) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    mCreateVoiceProxy.addPic(uri);
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                String address = data.getStringExtra("data");
                double lat = data.getDoubleExtra("lat", 0d);
                double lot = data.getDoubleExtra("lot", 0d);

                // A latitude or longitude of exactly 0, which is also the default when an extra is
                // missing, is treated as a failed pick and shows the post-fail toast.
                if (lat != 0 && lot != 0) {
                    String title = Utils.getAddressDes(this, new LatLng(lat, lot));

                    // The geocoded description is preferred; the address string from the location
                    // screen is used when that is empty. setAddress takes longitude before
                    // latitude.
                    if (title.isEmpty()) {
                        mCreateVoiceProxy.setAddress(address, lot, lat);
                    } else {
                        mCreateVoiceProxy.setAddress(Utils.getAddressDes(this, new LatLng(lat, lot)), lot, lat);
                    }
                } else {
                    Toasts.showToast(this, R.string.shareEdit_post_fail, Toast.LENGTH_SHORT);
                }

            }
        }
    }

    @Override
    public void onAllFinish(ArrayList<UploadFileRunnable> runnables) {
        // Earlier failures are cleared before reqCreate so the next attempt starts with an empty
        // error list.
        mListErrorRunnable.clear();
        this.reqCreate(runnables);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Receives the finished upload runnables, whose results the subclass turns into the create
     * request.
     */
    protected abstract void reqCreate(ArrayList<UploadFileRunnable> runnables);

    public void showErrorDialog() {
        SimpleAlertDialog dialog = SimpleAlertDialog.build(this,
                getString(R.string.FailUpload),
                getString(R.string.OK),
                getString(R.string.Cancel),
                new SimpleAlertDialog.SimpleAlertListener() {
                    @Override
                    public void onPositive() {
                        mProgressDialog.show();
                        // A copy is passed, so clearing mListErrorRunnable in onAllFinish or
                        // onNegative does not empty the list handed to the upload control.
                        mVoiceFileUploadControl.addTask(new ArrayList<UploadFileRunnable>(mListErrorRunnable));
                    }

                    @Override
                    public void onNegative() {
                        // Declining the retry drops the failed uploads and lets the subclass reset
                        // its file state.
                        mListErrorRunnable.clear();
                        resetFileResource();
                    }

                }
        );
        // DialogFragment.show throws IllegalStateException after the activity state is saved. In
        // that case the trace is printed and no dialog appears.
        try {
            dialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the user declines to retry failed uploads.
     */
    protected abstract void resetFileResource();
}
