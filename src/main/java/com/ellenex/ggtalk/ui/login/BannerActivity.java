/*
 * Acts as the entry screen that decides where the app goes next and holds a banner on screen until
 * a minimum time has passed. A first launch goes to SplashActivity. A launch with an "appkey"
 * extra is routed in onResume to authorization, auto-login or LoginActivity. Otherwise a cached
 * remote-configured banner image is shown, optionally clickable into a WebView page, while
 * auto-login runs in parallel. All delayed moves compute the remaining time from mBeginTime and
 * mDelayTime. They go through a Timer or through MyHandler messages that check which ViewFlipper
 * child is showing. If the web page is up, the outcome is stored in isAlreadyLogin/isAlreadyFail
 * and acted on when the user presses Back.
 */
package com.ellenex.ggtalk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.main.MainActivity;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.MenuTitleBarLayout;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.StorageUtils;
import com.ellenex.util.StringUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BannerActivity extends Activity {

    /**
     * Child indices of mSwitcher: index 0 holds the banner image, index 1 the title bar and web
     * page.
     */
    private static final int VIEW_IMG = 0;
    private static final int VIEW_WEB = 1;
    /**
     * Minimum banner time in milliseconds, replaced by the remote "remain_time" value (seconds)
     * when one is set.
     */
    private static final int DEFAULT_TIME = 2 * 1000;
    private ViewFlipper mSwitcher;
    private ImageView mImageView;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private WebView mWebView; // 广告展示
    private MenuTitleBarLayout mTitleBar;// 广告标题
    /**
     * Reference point for every delay: remaining = mDelayTime - (now - mBeginTime), clamped to 0.
     * With 2000 ms and 500 ms elapsed, the next step waits 1500 ms.
     */
    private long mBeginTime;
    private int mDelayTime = DEFAULT_TIME;
    private LogoProgressDialog mLogoDialog;
    private SharedPreferencesUtil mUtil;

    /**
     * Set by MyHandler when a login result arrives while the web page is showing. The title bar's
     * back listener reads them to finish the pending move.
     */
    private boolean isAlreadyLogin = false;
    private boolean isAlreadyFail = false;

    /**
     * Used only for the banner display: a failed or cancelled load sends the user to the login
     * screen after the remaining delay.
     */
    ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(final String imageUri, final View view) {

        }

        @Override
        public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {
            startLoginActivity();
        }

        @Override
        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        }

        @Override
        public void onLoadingCancelled(final String imageUri, final View view) {
            startLoginActivity();
        }
    };
    /**
     * isFirst stops onResume from starting the timer once the splash hand-off has begun.
     * isFromGame is true only for a non-empty "appkey" extra.
     */
    private boolean isFirst = false;
    private boolean isFromGame = false;
    private String mAppKey = "";

    @Override
    protected void onCreate(final Bundle arg0) {
        super.onCreate(arg0);

        Intent intentData = this.getIntent();
        isFromGame = false;

        if (intentData != null) {
            mAppKey = intentData.getStringExtra("appkey");

            if (!StringUtil.isEmpty(mAppKey)) {
                isFromGame = true;
            }
        }

        setContentView(R.layout.activity_banner);

        mUtil = SharedPreferencesUtil.newLoginPreInstance(this);

        mSwitcher = (ViewFlipper) this.findViewById(R.id.banner_switcher);

        // Game launches skip all banner work here and are routed in onResume.
        if (!isFromGame) {

            // First launch: SplashActivity is opened and the flag is cleared, so later launches
            // take the banner path.
            if (mUtil.isFirst()) {
                isFirst = true;

                Intent intent = new Intent(BannerActivity.this, SplashActivity.class);
                BannerActivity.this.startActivity(intent);
                finish();

                mUtil.setFirst(false);

                finish();
            } else {

                // The remote "file_url" plus screen width, height and uid=0 forms the banner URL,
                // which also serves as its disk-cache key. For a 1080x1920 screen it ends
                // "?w=1080&h=1920&uid=0".
                MobclickAgent.updateOnlineConfig(this);
                String url = MobclickAgent.getConfigParams(this, "file_url");

                StringBuffer sb = new StringBuffer();

                sb.append(url);
                sb.append("?w=" + ScreenUtil.getScreenWidth(this.getWindowManager()));
                sb.append("&h=" + ScreenUtil.getScreenHeight(this.getWindowManager()));
                sb.append("&uid=" + 0);

                url = sb.toString();

                DiskCache cache = ImageLoader.getInstance().getDiskCache();
                File file = DiskCacheUtils.findInCache(url, cache);

                // The banner is shown only when it is already on disk. Otherwise the branch at the
                // bottom just prefetches it so a later launch can show it.
                if (StorageUtils.isExists(file)) {
                    String strStartTime = MobclickAgent.getConfigParams(this, "start_time");
                    String strEndTime = MobclickAgent.getConfigParams(this, "end_time");

                    // 开始时间和结束时间不为空
                    if (!StringUtil.isEmpty(strStartTime) && !StringUtil.isEmpty(strEndTime)) {
                        long startTime = Long.valueOf(strStartTime);
                        long endTime = Long.valueOf(strEndTime);

                        // start_time and end_time are compared in whole seconds since the epoch,
                        // with both bounds inclusive. Long.valueOf expects numeric strings and
                        // throws NumberFormatException otherwise.
                        long nowTime = System.currentTimeMillis() / 1000;
                        if (nowTime >= startTime && nowTime <= endTime) {
                            // 这里都可以收正常展示广告了
                            final String urlDest = MobclickAgent.getConfigParams(this, "dest_url");
                            String strRemainTime = MobclickAgent.getConfigParams(this, "remain_time");

                            final String strDestTitle = MobclickAgent.getConfigParams(this, "dest_title");

                            if (url == null || url.isEmpty() || url.equalsIgnoreCase("null")) {
                                // 为空则直接进入登录界面
                                startLoginActivity();
                            } else {
                                if (strRemainTime != null && !strRemainTime.isEmpty()) {
                                    // remain_time is in seconds: "3" gives a 3000 ms minimum
                                    // display.
                                    mDelayTime = Integer.valueOf(strRemainTime) * 1000;
                                }

                                mImageView = (ImageView) this.findViewById(R.id.banner_img);
                                // splash5 is shown while loading and on failure. RGB_565 uses two
                                // bytes per pixel instead of four.
                                DisplayImageOptions options =
                                        new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                                .showImageOnFail(R.drawable.splash5)
                                                .showImageOnLoading(R.drawable.splash5)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .build();
                                ImageLoader.getInstance().displayImage(url,
                                        mImageView,
                                        options,
                                        mImageLoadingListener);

                                // The banner becomes clickable only when dest_url is set. A click
                                // cancels the pending timer, loads the page and flips to the web
                                // child, so no navigation fires while it is open.
                                if (urlDest == null || urlDest.isEmpty() || urlDest.equalsIgnoreCase("null")) {
                                    // 为空，不监听点击事件
                                } else {
                                    // 初始化网页显示控件，及监听事件

                                    findAdView();
                                    mImageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View arg0) {
                                            cancelAllTask();

                                            mTitleBar.getTextTitle().setText(strDestTitle);
                                            mWebView.loadUrl(urlDest);
                                            mSwitcher.setDisplayedChild(VIEW_WEB);

                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    // Prefetch only: every callback is empty, so nothing on screen depends on this
                    // load.
                    ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(final String imageUri, final View view) {

                        }

                        @Override
                        public void onLoadingFailed(final String imageUri, final View view, final FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(final String imageUri, final View view) {

                        }
                    });
                }

                // Auto-login runs while the banner shows. Its reply arrives through
                // mINotificationListener.
                if (mUtil.isAutoLogin()) {
                    autoLogin();
                }

            }
            // Recorded after the banner setup, so every later delay counts from this point.
            mBeginTime = System.currentTimeMillis();

        }

    }

    /**
     * Runs only when dest_url is set, so mWebView and mTitleBar stay null otherwise.
     */
    private void findAdView() {
        mWebView = (WebView) this.findViewById(R.id.banner_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean isPhone = false;

                // tel: links are handed to the system via ACTION_VIEW and reported as handled
                // (true) so the WebView does not load them. Every other URL returns false and
                // loads in the WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    BannerActivity.this.startActivity(intent);
                    isPhone = true;
                }

                return isPhone;
            }

        });
        mTitleBar = (MenuTitleBarLayout) this.findViewById(R.id.banner_titlebar);
        mTitleBar.setLeftDrawable(R.drawable.ic_back, 0, 0, 0);
        mTitleBar.getTextLeft().setText(R.string.Back);
        mTitleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Back from the page returns to the image and carries out whichever login outcome
                // arrived meanwhile. If none has, the timer restarts. Its delay still counts from
                // the original mBeginTime, so it may fire at once.
                mSwitcher.setDisplayedChild(VIEW_IMG);

                if (isAlreadyLogin) {
                    startMainActivity();
                } else if (isAlreadyFail) {
                    startLoginActivity();
                } else {
                    beginAllTask();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeSDK.getInstance().init(getApplicationContext());
        // A game launch with a logged-in user goes to AuthorizeActivity. Without one, it either
        // auto-logs in or opens LoginActivity, both passing the appkey on.
        if(isFromGame){
            User user = UserManager.shareInstance().getCurrentLoginUser();
            if (user != null) {

                Intent intentAuth = new Intent(this, AuthorizeActivity.class);
                intentAuth.putExtra("appkey", mAppKey);
                this.startActivity(intentAuth);
                finish();
            }else{
                if(mUtil.isAutoLogin()){

                    autoLogin();
                }else{
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("appkey", mAppKey);
                    this.startActivity(intent);
                    finish();
                }
            }
            
        }else if (!isFirst) {

            // onPause cancels the timer, so it is rescheduled on each resume for ordinary
            // launches.
            beginAllTask();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // The dialog and timer are dropped when the screen leaves the foreground, so no timed move
        // fires in the background.
        if (mLogoDialog != null) {
            mLogoDialog.cancel();
        }

        cancelAllTask();
    }

    /**
     * @function 启动定时任务，处理页面的下一步显示
     */
    private void beginAllTask() {
        // With auto-login the timer only swaps to the splash image, removes the click listener and
        // shows a progress dialog until the login reply arrives. Without it, the timer opens
        // LoginActivity. TimerTask.run executes on the Timer's own thread, hence the post to the
        // main looper for view work.
        if (mUtil.isAutoLogin()) {
            // 自动登录
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    new Handler(BannerActivity.this.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mImageView != null) {
                                mImageView.setImageResource(R.drawable.splash5);
                                mImageView.setOnClickListener(null);
                            }
                            mLogoDialog = LogoProgressDialog.createDialog(BannerActivity.this);
                            mLogoDialog.show();
                        }
                    });
                }
            };
        } else {

            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent(BannerActivity.this, LoginActivity.class);
                    BannerActivity.this.startActivity(intent);
                    finish();
                }
            };
        }

        long gapTime = mDelayTime - (System.currentTimeMillis() - mBeginTime);
        mTimer = new Timer();
        // A negative remainder, meaning the time is already past, is scheduled with zero delay.
        mTimer.schedule(mTimerTask, gapTime < 0 ? 0 : gapTime);
    }

    /**
     * Nulling both fields makes repeat calls do nothing further. A cancelled Timer cannot be
     * reused, which is why beginAllTask always builds a new one.
     */
    private void cancelAllTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void autoLogin() {
        ArrayList<User> users = UserManager.shareInstance().allLocalUsers();

        int size = users.size();
        long newLogionId = mUtil.getLoginId();

        // The found index is treated as one-based: index - 1 is the list position. Index 3 picks
        // users.get(2), while 0 or an out-of-range value falls back to the login screen. A null
        // entry at a valid position sends no request and opens nothing.
        int index = Utils.findLoginIdIndex(newLogionId, users);
        int autoLoginidx = index - 1;
        if (autoLoginidx >= 0 && autoLoginidx < size) {
            // 通过用户idex，获取用户账号
            User user = users.get(autoLoginidx);

            if (user != null) {
                // 发送登录请求

                user.getAccount().reqLogin(user.getAccount().getName(),
                        user.getAccount().getPwd(),
                        StringUtil.getFilterFactor(this),
                        mINotificationListener);
            }
        } else {
            startLoginActivity();
        }
    }

    /**
     * Posts a TYPE_2 message delayed by the remaining banner time. MyHandler then chooses between
     * opening LoginActivity and flagging the failure.
     */
    public void startLoginActivity() {
        long gapTime = mDelayTime - (System.currentTimeMillis() - mBeginTime);

        Message msg = Message.obtain();
        msg.arg1 = MyHandler.TYPE_2;

        MyHandler handler = new MyHandler(this, mSwitcher);

        handler.sendMessageDelayed(msg, gapTime < 0 ? 0 : gapTime);
    }

    public void onLoginSuccess() {
        // The timer is cancelled so its dialog or LoginActivity step cannot race the success path.
        // The boxed isFromGame travels in msg.obj for MyHandler.
        cancelAllTask();

        long gapTime = mDelayTime - (System.currentTimeMillis() - mBeginTime);

        Message msg = Message.obtain();
        msg.arg1 = MyHandler.TYPE_1;
        msg.obj = isFromGame;

        MyHandler handler = new MyHandler(this, mSwitcher);
        handler.sendMessageDelayed(msg, gapTime < 0 ? 0 : gapTime);
    }

    private INotificationListener mINotificationListener = new INotificationListener() {

        @Override
        public int excute(
                final int notificationCode,
                final int errcode,
                final String errdescription,
                final int seq,
                final long arg,
                final Object params)
        {

            // Only notification 10002 is handled. errcode 0 is success, 21 shows the
            // password-error toast, -3500 and 2 are silent, and any other code shows the QQ
            // dialog. Every non-zero errcode then routes to the login screen.
            switch (notificationCode) {
            case 10002:

                switch (errcode) {
                case 0:
                    onLoginSuccess();
                    break;
                case 21:
                    MobclickAgent.onEvent(BannerActivity.this, "Login_ByNewPSW_PSWError");
                    Toasts.showToast(BannerActivity.this, R.string.PSWError, 0);
                    break;
                case -3500:
                case 2:

                    break;
                default:
                    Utils.showQQDialog(BannerActivity.this, 1);
                    break;
                }

                if (errcode != 0) {
                    startLoginActivity();
                }
                break;
            default:
                break;
            }

            // The progress dialog is cancelled after every notification, handled or not.
            if (mLogoDialog != null) {
                mLogoDialog.cancel();
            }

            return 0;
        }
    };
    /**
     * Holds the activity and flipper weakly so delayed messages do not keep a finished screen
     * alive. A message whose referent is gone does nothing, except a game-launch success, which
     * needs only the activity.
     */
    private static class MyHandler extends Handler {
        public static final int TYPE_1 = 1;
        public static final int TYPE_2 = 2;
        private WeakReference<BannerActivity> mActivity;
        private WeakReference<ViewFlipper> mFlipper;

        private MyHandler(final BannerActivity activity, final ViewFlipper flipper) {
            mActivity = new WeakReference<BannerActivity>(activity);
            mFlipper = new WeakReference<ViewFlipper>(flipper);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            BannerActivity activity = mActivity.get();
            ViewFlipper flipper = mFlipper.get();

            switch (msg.arg1) {
            case TYPE_1:

                // On success, a game launch returns to the game. Otherwise, if the web page is
                // open, only the flag is set. If it is not, MainActivity opens and a "Login_OK"
                // event is recorded.
                boolean isFromGame = (Boolean)msg.obj;
                if(isFromGame){
                    if(activity != null){
                        SkipUtils.viewTexasPokerGame(activity);
                        activity.finish();
                    }
                }else{
                    if (flipper != null && activity != null) {
                        if (flipper.getDisplayedChild() == VIEW_WEB) {
                            // 标识为已经登录标识
                            activity.isAlreadyLogin = true;

                        } else {
                            activity.startMainActivity();
                            MobclickAgent.onEvent(activity, "Login_OK");
                        }
                    }
                }
                break;
            case TYPE_2:
                if (flipper != null && activity != null) {
                    if (flipper.getDisplayedChild() == VIEW_WEB) {
                        // 标识为已经失败之行标识
                        activity.isAlreadyFail = true;

                    } else {
                        // The appkey is forwarded only for game launches, so LoginActivity can
                        // keep the game hand-off.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        if (activity.isFromGame) {
                            intent.putExtra("appkey", activity.mAppKey);
                        }
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                        activity.finish();
                    }
                }

                break;
            default:
                break;
            }

        }

    }

    private void startMainActivity() {
        ((GGTalkApplication) getApplication()).setLock(false);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

}
