/*
 * Six-digit numeric PIN pad: ten digit keys append to a buffer, each change repaints six indicator
 * dots, and reaching six digits hands the string to an OnPwdFinishListener. The caller checks the
 * PIN and reports back through pwdSuccess or pwdError. pwdError keeps a per-user error count and
 * time in the SharedPreferencesUtil store set up by newUserSharedUtil, and the third error with
 * gaps of at most 300 seconds writes a lock deadline and opens DeviceLockActivity. Every failed
 * entry also plays a sound, vibrates and shakes the dots, with digit keys disabled until the shake
 * ends and clears the input.
 */
package com.ellenex.ggtalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.ui.main.DeviceLockActivity;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.SoundPoolUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;

/**
 * Needs an Activity context, since the find link casts getContext() to Activity.
 */
public class PwdView extends SkinnableLayout implements View.OnClickListener {

    public static final int TYPE_FIRST = 1;
    public static final int TYPE_COMFIRM = 2;

    private LayoutInflater mInflater;
    /**
     * Digits typed so far, one character each. Its length drives refreshDot, and reaching 6 fires
     * the finish callback.
     */
    private StringBuilder mStrPwd;
    private ImageView mImgDot1, mImgDot2, mImgDot3, mImgDot4, mImgDot5, mImgDot6;
    private Button mCircle0, mCircle1, mCircle2, mCircle3, mCircle4;
    private Button mCircle5, mCircle6, mCircle7, mCircle8, mCircle9;
    private TextView mTextDelete,mTextFind;
    private OnPwdFinishListener mOnPwdFinishListener;
    private Vibrator mVibrator;
    private View viewDot;
    /**
     * True while the shake animation runs, and onClick drops digit presses then. Delete and find
     * have their own listeners and are not blocked by it.
     */
    private boolean mVibration = false;
    private AutoFitProxy mAutoFitProxy;
    /**
     * Per-user lock-device preferences. This stays null until newUserSharedUtil is called, and
     * pwdError skips error counting while it is null.
     */
    private SharedPreferencesUtil mSharedUtil;

    /**
     * Passed as the "title" extra to DeviceLockActivity on lockout.
     */
    private String mStrTitle;

    public PwdView(Context context) {
        super(context);
        init(context);
    }

    public PwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Number of wrong entries within the time window that locks the device.
     */
    private static final int MAX_ERROR = 3;
    /**
     * In-memory copies of the persisted error count and of the time of the last error, as returned
     * by getAppInfoTime. Both are loaded by newUserSharedUtil.
     */
    private int mErrorNum = 0;
    private long mErrorTime = 0;
    /**
     * Returns the in-memory count, widened to long, as left by the last pwdError or
     * newUserSharedUtil load.
     */
    public long getErrorNum() {
        return mErrorNum;
    }

    /**
     * Inflates the keypad into this layout, sizes dots and keys through AutoFitProxy from
     * design-size numbers, wires the listeners and creates the empty buffer. Both constructors
     * call it, so every view field is set before any click can arrive.
     */
    private void init(Context context) {
        System.currentTimeMillis();
        mAutoFitProxy = new AutoFitProxy(context);
        mInflater = LayoutInflater.from(context);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // 初始化视图
        View view = mInflater.inflate(R.layout.view_pwd_keyboard, this, true);

        // 初始化小圆点
        viewDot = view.findViewById(R.id.pwd_keyboard_dot);
        mImgDot1 = (ImageView) view.findViewById(R.id.image_dot_1);
        mImgDot2 = (ImageView) view.findViewById(R.id.image_dot_2);
        mImgDot3 = (ImageView) view.findViewById(R.id.image_dot_3);
        mImgDot4 = (ImageView) view.findViewById(R.id.image_dot_4);
        mImgDot5 = (ImageView) view.findViewById(R.id.image_dot_5);
        mImgDot6 = (ImageView) view.findViewById(R.id.image_dot_6);
        // All six dots get identical 30 by 30 values, so they line up evenly.
        mAutoFitProxy.autoFitSize(mImgDot1, 30, 30, true);
        mAutoFitProxy.autoFitSize(mImgDot2, 30, 30, true);
        mAutoFitProxy.autoFitSize(mImgDot3, 30, 30, true);
        mAutoFitProxy.autoFitSize(mImgDot4, 30, 30, true);
        mAutoFitProxy.autoFitSize(mImgDot5, 30, 30, true);
        mAutoFitProxy.autoFitSize(mImgDot6, 30, 30, true);
        int dot_padding = 40;
        // Only dots 1 to 5 get a right margin of 40. Spacing therefore falls between dots, and
        // none trails after the sixth.
        mAutoFitProxy.autoFitMargin(mImgDot1, 0, 0, dot_padding, 0);
        mAutoFitProxy.autoFitMargin(mImgDot2, 0, 0, dot_padding, 0);
        mAutoFitProxy.autoFitMargin(mImgDot3, 0, 0, dot_padding, 0);
        mAutoFitProxy.autoFitMargin(mImgDot4, 0, 0, dot_padding, 0);
        mAutoFitProxy.autoFitMargin(mImgDot5, 0, 0, dot_padding, 0);

        // 初始化键盘
        mCircle0 = (Button) view.findViewById(R.id.image_circle_0);
        mCircle1 = (Button) view.findViewById(R.id.image_circle_1);
        mCircle2 = (Button) view.findViewById(R.id.image_circle_2);
        mCircle3 = (Button) view.findViewById(R.id.image_circle_3);
        mCircle4 = (Button) view.findViewById(R.id.image_circle_4);
        mCircle5 = (Button) view.findViewById(R.id.image_circle_5);
        mCircle6 = (Button) view.findViewById(R.id.image_circle_6);
        mCircle7 = (Button) view.findViewById(R.id.image_circle_7);
        mCircle8 = (Button) view.findViewById(R.id.image_circle_8);
        mCircle9 = (Button) view.findViewById(R.id.image_circle_9);
        mTextDelete = (TextView) view.findViewById(R.id.pwd_keyboard_delete);
        mTextFind = (TextView) view.findViewById(R.id.pwd_keyboard_find);
        mAutoFitProxy.autoFitSize(mCircle0, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle1, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle2, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle3, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle4, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle5, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle6, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle7, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle8, 185, 185, false);
        mAutoFitProxy.autoFitSize(mCircle9, 185, 185, false);

        // The left-column keys 1, 4 and 7 get a right margin of 150, and the right-column keys 3,
        // 6 and 9 a left margin of 150. This pushes both columns away from the middle column of 2,
        // 5, 8 and 0, and every key gets a top margin of 70 as row spacing.
        int l = 150, t = 70, r = 150, b = 0;
        mAutoFitProxy.autoFitMargin(new View[]{mCircle1, mCircle4, mCircle7}, 0, t, r, b);
        mAutoFitProxy.autoFitMargin(new View[]{mCircle3, mCircle6, mCircle9}, l, t, 0, b);
        mAutoFitProxy.autoFitMargin(new View[]{mCircle0, mCircle2, mCircle5, mCircle8}, 0, t, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextDelete, 0, 0, 60, 0);
        mAutoFitProxy.autoFitMargin(mTextFind, 60, 0, 0, 0);
        mAutoFitProxy.autoFitTextSize(mTextDelete, 42);
        mAutoFitProxy.autoFitTextSize(mTextFind, 42);
        mAutoFitProxy.autoFitPadding(mTextDelete, 0,20,20,20);
        mAutoFitProxy.autoFitPadding(mTextFind, 20,20,20,20);
        setListener(view);

        // The capacity of 6 matches the PIN length, but the builder can still grow past it.
        mStrPwd = new StringBuilder(6);
    }


    /**
     * All ten digit keys share this view's onClick, which tells them apart by id, while delete and
     * find get their own anonymous listeners. The view parameter is not read.
     */
    private void setListener(View view) {
        mCircle0.setOnClickListener(this);
        mCircle1.setOnClickListener(this);
        mCircle2.setOnClickListener(this);
        mCircle3.setOnClickListener(this);
        mCircle4.setOnClickListener(this);
        mCircle5.setOnClickListener(this);
        mCircle6.setOnClickListener(this);
        mCircle7.setOnClickListener(this);
        mCircle8.setOnClickListener(this);
        mCircle9.setOnClickListener(this);
        mTextDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes delete on an empty buffer a no-op. Otherwise the last digit is
                // removed and the dots are repainted, so '123' becomes '12' and two dots stay lit.
                if (mStrPwd.length() > 0) {
                    mStrPwd.delete(mStrPwd.length() - 1, mStrPwd.length());
                    refreshDot();
                }
            }
        });
        mTextFind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastRepeatClick filters quick repeat taps, so the find-password screen
                // is not started twice.
                if(!Utils.isFastRepeatClick()) {
                    Utils.startFindPwdActivity((Activity)getContext());
                }
            }
        });
    }

    // 清空
    public void clear() {
        // Empties the buffer and unlights all dots directly instead of going through refreshDot,
        // so it never fires the finish callback.
        mStrPwd.delete(0, mStrPwd.length());
        mImgDot1.setSelected(false);
        mImgDot2.setSelected(false);
        mImgDot3.setSelected(false);
        mImgDot4.setSelected(false);
        mImgDot5.setSelected(false);
        mImgDot6.setSelected(false);
    }

    @Override
    public void onClick(View v) {

        // A press during the shake returns before the sound plays, so a blocked key is silent too.
        if (mVibration) {
            // 正在晃动时，不能点击键盘
            return;
        } else {
            // 播放声音
            SoundPoolUtil.play(getContext(), "password_keyboard.mp3");
        }

        // Ids other than the ten digit keys append nothing, but refreshDot still runs.
        switch (v.getId()) {
            case R.id.image_circle_0:
                mStrPwd.append("0");
                break;
            case R.id.image_circle_1:
                mStrPwd.append("1");
                break;
            case R.id.image_circle_2:
                mStrPwd.append("2");
                break;
            case R.id.image_circle_3:
                mStrPwd.append("3");
                break;
            case R.id.image_circle_4:
                mStrPwd.append("4");
                break;
            case R.id.image_circle_5:
                mStrPwd.append("5");
                break;
            case R.id.image_circle_6:
                mStrPwd.append("6");
                break;
            case R.id.image_circle_7:
                mStrPwd.append("7");
                break;
            case R.id.image_circle_8:
                mStrPwd.append("8");
                break;
            case R.id.image_circle_9:
                mStrPwd.append("9");
                break;
        }
        refreshDot();
    }

    // 刷新点
    private void refreshDot() {
        // Lights the first N dots for a buffer of N digits, and at 6 also hands the full PIN, such
        // as '123456', to the listener. Lengths above 6 match no case, so the dots stay as they
        // were and no further callback fires.
        switch (mStrPwd.length()) {
            case 0:
                mImgDot1.setSelected(false);
                mImgDot2.setSelected(false);
                mImgDot3.setSelected(false);
                mImgDot4.setSelected(false);
                mImgDot5.setSelected(false);
                mImgDot6.setSelected(false);
                break;
            case 1:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(false);
                mImgDot3.setSelected(false);
                mImgDot4.setSelected(false);
                mImgDot5.setSelected(false);
                mImgDot6.setSelected(false);
                break;
            case 2:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(true);
                mImgDot3.setSelected(false);
                mImgDot4.setSelected(false);
                mImgDot5.setSelected(false);
                mImgDot6.setSelected(false);
                break;
            case 3:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(true);
                mImgDot3.setSelected(true);
                mImgDot4.setSelected(false);
                mImgDot5.setSelected(false);
                mImgDot6.setSelected(false);
                break;
            case 4:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(true);
                mImgDot3.setSelected(true);
                mImgDot4.setSelected(true);
                mImgDot5.setSelected(false);
                mImgDot6.setSelected(false);
                break;
            case 5:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(true);
                mImgDot3.setSelected(true);
                mImgDot4.setSelected(true);
                mImgDot5.setSelected(true);
                mImgDot6.setSelected(false);
                break;
            case 6:
                mImgDot1.setSelected(true);
                mImgDot2.setSelected(true);
                mImgDot3.setSelected(true);
                mImgDot4.setSelected(true);
                mImgDot5.setSelected(true);
                mImgDot6.setSelected(true);
                // The listener may be null, in which case a full entry only lights all six dots.
                if (mOnPwdFinishListener != null) {
                    mOnPwdFinishListener.onFinish(mStrPwd.toString());
                }
                break;
        }
    }

    // 当输完6位密码时，回调密码
    public interface OnPwdFinishListener {
        public void onFinish(String pwd);
    }

    public void setOnPwdFinishListener(OnPwdFinishListener mOnPwdFinishListener) {
        this.mOnPwdFinishListener = mOnPwdFinishListener;
    }

    /**
     * Binds error tracking to one user's lock-device preferences and loads that user's saved count
     * and time. Call it before pwdSuccess, which uses mSharedUtil without a null check, and before
     * pwdError if errors should be counted.
     */
    public void newUserSharedUtil(String userid){
        mSharedUtil = SharedPreferencesUtil.newLockDeviceInstance(getContext(), userid);
        mErrorNum = mSharedUtil.getErrorNum();
        mErrorTime = mSharedUtil.getErrorTime();
    }

    /**
     * Resets only the persisted count and time. The in-memory mErrorNum and mErrorTime keep their
     * values until newUserSharedUtil reloads them or pwdError overwrites them.
     */
    public void pwdSuccess(){
        mSharedUtil.setErrorNum(0);
        mSharedUtil.setErrorTime(0);
    }

    /**
     * 密码输入错误时调用
     */
    public void pwdError() {
        // 更新错误次数和错误时间
        if(mSharedUtil!=null){
            // An error more than 300 time units after the previous one starts a fresh count of 1.
            long currentTime = getAppInfoTime();
            // Example: a previous error at 1000 and now 1400 gives 400 > 300, so the count
            // restarts at 1 and the toast shows 3 - 1 = 2 tries left. With no earlier error,
            // mErrorTime is 0, so a first error takes this branch whenever the clock reads above
            // 300.
            if(currentTime-mErrorTime>300){
                mErrorNum=0;
                mErrorNum++;
                mErrorTime=getAppInfoTime();
                mSharedUtil.setErrorNum(mErrorNum);
                mSharedUtil.setErrorTime(mErrorTime);
                // 显示提示
                Toasts.showNumToast(getContext(), R.string.PSWErrorTimes, MAX_ERROR - mErrorNum, Toast.LENGTH_SHORT);
            } else {
                // Within the window the count grows. Errors at 1000, 1200 and 1400 reach 3, and 3
                // - 3 = 0 triggers the lock.
                mErrorNum++;
                mErrorTime=getAppInfoTime();
                if(MAX_ERROR-mErrorNum<=0){
                    // The lock deadline, now plus 1800, goes into the login preferences, not the
                    // per-user store. The counters are then zeroed, so the next round starts from
                    // scratch.
                    SharedPreferencesUtil tempUtil = SharedPreferencesUtil.newLoginPreInstance(getContext());
                    tempUtil.setLockDevice(getAppInfoTime()+1800L);
                    //显示设备已锁定
                    mErrorNum = 0;
                    mErrorTime = 0;
                    // DeviceLockActivity receives this view's title as the "title" extra.
                    Intent intent = new Intent(getContext(), DeviceLockActivity.class);
                    intent.putExtra("title", mStrTitle);
                    getContext().startActivity(intent);
                } else {
                    // 显示提示
                    Toasts.showNumToast(getContext(), R.string.PSWErrorTimes, MAX_ERROR - mErrorNum, Toast.LENGTH_SHORT);
                }
                // Both branches of the window check persist the updated pair, so the count
                // survives the view being recreated for the same user.
                mSharedUtil.setErrorNum(mErrorNum);
                mSharedUtil.setErrorTime(mErrorTime);
            }
        }
        // 密码错误时的音效
        AudioUtil.playAudio(getContext(), "error_password.mp3");
        // 震动
        long[] pattern = {0, 1000};
        // The pattern {0, 1000} starts at once and vibrates for 1000 ms, and repeat index -1 plays
        // it only once. The shake's end cancels it, which may cut it short.
        mVibrator.vibrate(pattern, -1);
        // 晃动
        Animation animShake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        // 晃动结束
        animShake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // 开始晃动，不能点击键盘
                mVibration = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Clearing here rather than when the error is reported keeps the filled dots visible
            // during the shake. The flag drops only after the buffer is empty.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 晃动结束，能点击键盘
                mVibrator.cancel();
                clear();
                mVibration = false;
            }

        });

        // Only the dot row shakes. Its listener sets mVibration on start, so digit keys stay
        // blocked for the length of R.anim.shake.
        viewDot.startAnimation(animShake);
    }

    /**
     * Takes AppInfo.getCurrentTime and treats -1 as unavailable, falling back to the device clock
     * in whole seconds since the epoch. Every error time and the lock deadline go through here.
     */
    private long getAppInfoTime(){
        long currentTime = AppInfo.getCurrentTime();
        if(currentTime==-1L){
            currentTime = System.currentTimeMillis()/1000;
        }
        return currentTime;
    }

    @Override
    public void updateSkin() {
        super.updateSkin();

        mThemeManager.setStateDrawable(new View[]{mImgDot1, mImgDot2, mImgDot3, mImgDot4, mImgDot5, mImgDot6}, "login_input", -1, 0);
        mThemeManager.setStateDrawable(new View[]{mCircle1, mCircle2, mCircle3, mCircle4, mCircle5, mCircle6, mCircle7, mCircle8, mCircle9}, "login_password", 0, -1);
    }

    public String getStrTitle() {
        return mStrTitle;
    }

    public void setStrTitle(String strTitle) {
        this.mStrTitle = strTitle;
    }
}
