/*
 * Application class that, once at process start, initialises in order: crash reporting, the model,
 * the image loader, stored settings, network location and global notification listeners. It also
 * holds process-wide state shared by the activities: lock flags and the last background time used
 * by BaseActivity, screen scale factors, the current user, a token, a download id and the title
 * bar registered by the visible screen. The radar, audio, push and lock-off setters write through
 * to SharedPreferences, so the values loaded in initAttribute stay in step with storage.
 */
package com.ellenex.ggtalk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MNotificationCenter;
import com.ellenex.ggtalk.model.Model;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.service.NotifyService;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.MyImageDecoder;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.StorageUtils;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.StatConfig;

import java.io.File;

@SuppressLint("NewApi")
public class GGTalkApplication extends Application {

	public static long mExitTime = 0;// 最后一次退出到后台的时间
	/**
	 * 2 * 60 * 1000 = 120000 ms; BaseActivity.onResume compares it with the time elapsed since
	 * mExitTime.
	 */
	public static long LOCK_OUTTIME = 2 * 60 * 1000;// 锁屏超时的时间

	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	private float mScaleW, mScaleH;
	private SharedPreferencesUtil mPreUti;
	private SharedPreferencesUtil mPreConfigure;
	private boolean mCloseLock = false;
	private boolean mPlayAudio = false;
	private boolean mOpenRadar = false;
	private boolean mIsPush = false;
	/**
	 * BaseActivity.onStop sets this to true when the app leaves the foreground, and the next
	 * resume sets it back to false; that resume also re-arms mNeedLock to true.
	 */
	private boolean mLock = false;
	private boolean mNeedLock = true;
	private boolean mNetEnable = true;
	private LocationManagerProxy mLocationManagerProxy;
	private User mCurrentUser;
	private String mToken = "";
	private SelectivelyTitleBarView mTitleBar;
	private long mDownId = 0;

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		mDownId = 0;
		// Read once and passed to both initModel and initImageLoader, so both choose storage from
		// the same check.
		boolean isSdAvailable = StorageUtils.isSDCardPresent();
		// Crash reporting is set up before the other steps; its debug mode follows
		// BuildConfig.DEBUG.
		initBugly();
		initModel(isSdAvailable);
		initImageLoader(isSdAvailable);
		initAttribute();
		initLocation();
		addListener();
	}

	private void initBugly() {
		Context context = getApplicationContext();
		String appId = "900005264";
		boolean isDebug = BuildConfig.DEBUG;
		CrashReport.initCrashReport(context, appId, isDebug);
	}

	private void initModel(boolean isSdAvailable) {
		File sdFiles = getExternalFilesDir(null);
		String sdPath;
		// External files are used only when the card is present and getExternalFilesDir returned
		// an existing directory; otherwise the internal files directory is used. Model.init always
		// gets the internal path first and this choice second.
		if (isSdAvailable && sdFiles != null && sdFiles.exists()) {
			sdPath = sdFiles.getAbsolutePath();
		} else {
			sdPath = getFilesDir().getAbsolutePath();
		}

		String versionName = Utils.getVersionName(this);
		String strChannel = Utils.getChannel(this);
		StatConfig.initNativeCrashReport(this, null);

		Model.init(getFilesDir().getAbsolutePath(), sdPath, versionName, strChannel);
	}

	private void initImageLoader(boolean isSdAvailable) {
		// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_POWER_OF_2 decodes at
		// power-of-two reductions; the temp drawable shows while loading and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.temp)
				.showImageOnLoading(R.drawable.temp).bitmapConfig(Bitmap.Config.RGB_565).build();

		File cacheDir;
		File externalDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		String path;
		if (isSdAvailable && externalDir != null) {
			path = externalDir.getAbsolutePath();
		} else {
			// The fallback is an images folder in internal storage, created below if missing.
			path = getFilesDir().getAbsolutePath() + File.separator + "images";
		}
		cacheDir = new File(path);
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		// Disk entries expire after 604800 seconds, which is 7 days (7 × 24 × 3600).
		LimitedAgeDiskCache limitedAgeDiskCache = new LimitedAgeDiskCache(cacheDir, 604800L);

		// The memory cache is capped at 1024 * 1024 * 2 = 2097152 bytes with least-recently-used
		// eviction and keeps one decoded size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).diskCache(limitedAgeDiskCache)
				.memoryCache(new LRULimitedMemoryCache(1024 * 1024 * 2)).denyCacheImageMultipleSizesInMemory()
				.imageDecoder(new MyImageDecoder(false)).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 获得屏幕缩放比例并读取配置
	 */
	private void initAttribute() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mScaleW = ScreenUtil.getWidthScale(wm);
		mScaleH = ScreenUtil.getHeightScale(wm);
		// The login store holds the audio, radar and notify switches, and the configure store
		// holds the lock-off switch. The setters below write to these same stores, so
		// initAttribute must run before any of them, as onCreate ensures.
		mPreUti = SharedPreferencesUtil.newLoginPreInstance(this);
		mPreConfigure = SharedPreferencesUtil.newConfigurePreInstance(this);
		mCloseLock = mPreConfigure.isCloseLock();
		mPlayAudio = mPreUti.isPlayAudio();
		mOpenRadar = mPreUti.isOpenRadar();
		mIsPush = mPreUti.isNotify();
	}

	public class MyMapLocationListener implements AMapLocationListener {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Only the AMapLocation callback acts, and only when its error code is 0; the plain
			// Location callback and provider events are ignored.
			if (location != null) {
				if (location.getAMapException().getErrorCode() == 0) {
					// 定位成功回调信息，设置相关消息
					Utils.setLotAndLat(location);

				}
			}
		}
	}

	private void initLocation() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs on a new thread, so mLocationManagerProxy is assigned off the main thread
				// and may still be null right after onCreate returns.
				mLocationManagerProxy = LocationManagerProxy.getInstance(GGTalkApplication.this);
				/**
				 * setGpsEnable(false) 表示纯网络定位；
				 * 第一个参数是定位provider，第二个参数是时间间隔，第三个参数距离间隔单位是米，第四个参数是定位监听者
				 */
				mLocationManagerProxy.setGpsEnable(false);
				mLocationManagerProxy.requestLocationData("lbs", -1, 10f,
						new MyMapLocationListener());
			}
		}).start();

	}

	private void addListener() {
		// When the current-user refresh reports notification 20019 with errcode 0, a local
		// broadcast with action action_personal is sent.
		UserManager.shareInstance().RefreshCurUserInfo(new INotificationListener() {

			@Override
			public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
					Object params) {
				if (notificationCode == 20019) {
					if (errcode == 0) {
						Intent intent =new Intent("action_personal");
						LocalBroadcastManager.getInstance(GGTalkApplication.this).sendBroadcast(intent);
					}

				}
				return 0;
			}
		});
		MNotificationCenter.addListener(50000, 0, new INotificationListener() {
			@Override
			public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
					Object params) {
				if (notificationCode == 50000) {
					// Dispatches on errcode: -3500 shows the timeout toast, 2 the server-busy
					// toast, and 3 is passed on to httpUploadNetwork; any other code does nothing.
					switch (errcode) {

					case -3500:
						NotifyService.toastTimeOut(GGTalkApplication.this);
						break;
					case 2:
						NotifyService.toastServerBusy(GGTalkApplication.this);
						break;
					case 3:
						NotifyService.httpUploadNetwork(GGTalkApplication.this, errcode);
						break;
					}
				}
				return 0;
			}

		});
	}

	public boolean isOpenRadar() {
		return mOpenRadar;
	}

	public void setOpenRadar(boolean openRadar) {
		this.mOpenRadar = openRadar;
		mPreUti.setOpenRadar(openRadar);
	}

	public boolean isPlayAudio() {
		return mPlayAudio;
	}

	public void setPlayAudio(boolean mPlayAudio) {
		this.mPlayAudio = mPlayAudio;
		mPreUti.setPlayAudio(mPlayAudio);
	}

	public boolean isPush() {
		return mIsPush;
	}

	/*
	 * 设置消息推送的开关
	 */
	public void setIsPush(boolean hasPass) {
		this.mIsPush = hasPass;
		mPreUti.setNotify(hasPass);
	}

	public float getScaleW() {
		return mScaleW;
	}

	public void setScaleW(float mScaleW) {
		this.mScaleW = mScaleW;
	}

	public float getScaleH() {
		return mScaleH;
	}

	public void setScaleH(float mScaleH) {
		this.mScaleH = mScaleH;
	}

	public boolean isLock() {
		return mLock;
	}

	public void setLock(boolean mLock) {
		this.mLock = mLock;
	}

	public boolean isNeedLock() {
		return mNeedLock;
	}

	public void setNeedLock(boolean needLock) {
		this.mNeedLock = needLock;
	}

	public void setCurrentUser(User currentUser) {
		this.mCurrentUser = currentUser;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		this.mToken = token;
	}

	public long getDownId() {
		return mDownId;
	}

	public void setDownId(long downId) {
		this.mDownId = downId;
	}

	public SelectivelyTitleBarView getTitleBar() {
		return mTitleBar;
	}

	public void setTitleBar(SelectivelyTitleBarView mTitleBar) {
		// The bar must be non-null, since the current user is set on it right away; that user
		// stays null until setCurrentUser is called.
		this.mTitleBar = mTitleBar;
		this.mTitleBar.setCurrentUser(mCurrentUser);
	}

	public boolean isNetEnable() {
		return mNetEnable;
	}

	public void setNetEnable(boolean mNetEnable) {
		this.mNetEnable = mNetEnable;
	}

	public boolean isCloseLock() {
		return mCloseLock;
	}

	public void setCloseLock(boolean mCloseLock) {
		this.mCloseLock = mCloseLock;
		// Persisted to the configure store, which initAttribute reads back at the next start.
		mPreConfigure.setCloseLock(this.mCloseLock);
	}

}
