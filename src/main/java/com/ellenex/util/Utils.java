/*
 * Gathers app-wide helpers: throttling repeated clicks and private-photo share requests, soft
 * keyboard control, dialogs for the service QQ numbers and the review event, opening the app
 * market or a browser, image loading and scaling through Universal Image Loader, reverse
 * geocoding, mapping a gallery Uri to a path, and reporting network type and SIM operator to
 * Model. The click and share guards keep static state shared by every caller. The two methods that
 * open another app, the event dialog's button and startWebActivity, first clear the application's
 * lock flag with setNeedLock(false).
 */
package com.ellenex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.model.Model;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.EventDetailHolder;
import com.ellenex.ggtalk.view.EventDialog;
import com.ellenex.ggtalk.view.EventPromptHolder;
import com.ellenex.ggtalk.view.EventViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常用工具方法
 */
public class Utils {

	/** 两次点击的最小间隔(毫秒) */
	private static final long CLICK_INTERVAL = 500;
	/** 对同一用户重复发送私照分享请求的最小间隔(毫秒) */
	private static final long SHARE_INTERVAL = 60 * 1000;
	/** 客服QQ对话框: 登录失败 */
	public static final int QQ_LOGIN_FAIL = 1;
	/** 客服QQ对话框: 找回密码 */
	public static final int QQ_FIND_PWD = 2;

	/** Starts one interval back, so the first click always counts. */
	private static long mLastClickTime = -CLICK_INTERVAL;
	/**
	 * Last accepted share time per user id, in elapsed-realtime milliseconds; entries are only
	 * added or overwritten, never removed.
	 */
	private static HashMap<Long, Long> mShareSendTimes = new HashMap<Long, Long>();

	/**
	 * 是否为快速重复点击
	 *
	 * @return true 表示与上次点击的间隔不足 CLICK_INTERVAL, 这次点击应忽略
	 */
	public static boolean isFastRepeatClick() {
		// elapsedRealtime keeps counting when the wall clock is changed, so a clock change cannot
		// block clicks or let them through.
		long now = SystemClock.elapsedRealtime();
		// E.g. a tap 300 ms after the last accepted click returns true and leaves mLastClickTime
		// as it was, so the window counts from the last accepted click, not from the last tap.
		if (now - mLastClickTime < CLICK_INTERVAL) {
			return true;
		}
		mLastClickTime = now;
		return false;
	}

	/**
	 * 是否在 SHARE_INTERVAL 内重复向同一用户请求私照分享; 不重复时记下这次的时间
	 */
	public static boolean isRepeatShareSend(long uid) {
		long now = SystemClock.elapsedRealtime();
		Long last = mShareSendTimes.get(uid);
		// A first request for a uid, or one 60 s or more after that uid's last accepted request,
		// is recorded and allowed.
		if (last != null && now - last < SHARE_INTERVAL) {
			return true;
		}
		mShareSendTimes.put(uid, now);
		return false;
	}

	/** 窗口打开时隐藏软键盘 */
	public static void hideSoft(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/** 隐藏输入框的软键盘 */
	public static void hideSoft(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window for the keyboard
		// to close.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 窗口打开时弹出软键盘 */
	public static void showSoft(Window window) {
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * 登录账号在本地账号列表中的页码
	 *
	 * @return 从 1 开始的页码(第 0 页是"添加账号"), 找不到时为 0
	 */
	public static int findLoginIdIndex(long loginId, ArrayList<User> users) {
		// The first user whose account id matches wins; each user must have a non-null account.
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getAccount().getUserid() == loginId) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * 客服QQ对话框, 列出 AppInfo 中的客服QQ
	 *
	 * @param type QQ_LOGIN_FAIL 登录失败, QQ_FIND_PWD 找回密码
	 */
	public static void showQQDialog(Context context, int type) {
		String[] qqs = AppInfo.getServicetQQlist();
		// A null list leaves the number part of the message empty; numbers are joined with "、".
		String strQQ = qqs == null ? "" : TextUtils.join("、", qqs);
		// Any type other than QQ_FIND_PWD gets the login-failure message.
		int message = type == QQ_FIND_PWD ? R.string.ServiceQQFindPwd : R.string.ServiceQQLogin;
		new AlertDialog.Builder(context).setMessage(context.getString(message, strQQ))
				.setPositiveButton(R.string.OK, null).show();
	}

	/**
	 * 找回密码: 账号只能由客服找回, 所以打开客服QQ对话框
	 */
	public static void startFindPwdActivity(Activity activity) {
		showQQDialog(activity, QQ_FIND_PWD);
	}

	/**
	 * 活动(好评)对话框: 有活动标题时显示标题、内容和验证码, 否则显示活动描述; 点击按钮时复制验证码并打开应用市场的本应用页面去评论
	 */
	public static EventDialog showEventDialog(final Context context, String description, String title, String text,
			String btnMsg, final String vercode) {
		LayoutInflater inflater = LayoutInflater.from(context);
		EventViewHolder holder;
		// A null or empty title picks the short prompt layout with the description and button;
		// otherwise the detail layout shows the title and the text, with the code on its own line
		// when there is one.
		if (TextUtils.isEmpty(title)) {
			EventPromptHolder prompt = new EventPromptHolder(context, inflater.inflate(R.layout.dialog_eventprompt,
					null));
			prompt.mTextView.setText(description);
			prompt.mBtnGo.setText(btnMsg);
			holder = prompt;
		} else {
			EventDetailHolder detail = new EventDetailHolder(context, inflater.inflate(R.layout.dialog_eventdetail,
					null));
			detail.mTextTitle.setText(title);
			detail.mTextContent.setText(TextUtils.isEmpty(vercode) ? text : text + "\n" + vercode);
			detail.mBtnGo.setText(btnMsg);
			holder = detail;
		}

		// The dialog is made before the callback is set, so both buttons can dismiss it.
		final EventDialog dialog = new EventDialog(context, holder);
		holder.setCallback(new EventViewHolder.Callback() {
			@Override
			public void onClickNext() {
				// An empty or null code is not copied.
				if (!TextUtils.isEmpty(vercode)) {
					TextUtil.copyToClipboard(context, vercode);
				}
				((GGTalkApplication) context.getApplicationContext()).setNeedLock(false);
				// With no app to handle the market link, the error is only logged and the dialog
				// still closes.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ context.getPackageName()));
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}

			@Override
			public void onClickDelete() {
				dialog.dismiss();
			}
		});
		// The dialog is shown here and also returned, so callers can dismiss it themselves.
		dialog.show();
		return dialog;
	}

	/** 保存定位得到的经纬度 */
	public static void setLotAndLat(AMapLocation location) {
		AppInfo.setLatitude(location.getLatitude());
		AppInfo.setLongitude(location.getLongitude());
	}

	/** 应用版本名, 取不到时为 "" */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 渠道号: manifest 中的 meta-data UMENG_CHANNEL, 取不到时为 "" */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 打开广告页面
	 *
	 * <p>
	 * The app has no web page of its own for these links, so they open in the browser.
	 */
	public static void startADActivity(Activity activity, String url, String title) {
		// Passes inApp as false; the link opens in whatever app handles ACTION_VIEW.
		startWebActivity(activity, url, title, false);
	}

	/**
	 * 打开网页(游戏下载等), 在浏览器中打开
	 */
	public static void startWebActivity(Activity activity, String url, String title, boolean inApp) {
		((GGTalkApplication) activity.getApplicationContext()).setNeedLock(false);
		// The lock flag is cleared first, then the URL goes out as ACTION_VIEW; with no handler
		// the error is only logged.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** VIP(账号类型 2)标识 */
	public static int getVipVisiable(int accountType) {
		// Account type 2 marks VIP; INVISIBLE keeps the badge's space in the layout.
		return accountType == 2 ? View.VISIBLE : View.INVISIBLE;
	}

	/** 同 getVipVisiable, 但非VIP时不占位 */
	public static int getVipVisiable1(int accountType) {
		return accountType == 2 ? View.VISIBLE : View.GONE;
	}

	/** 鲜肉标识(标志为 1) */
	public static int getFreshVisiable(int flag) {
		// Only flag 1 shows; any other value hides the badge but keeps its space.
		return flag == 1 ? View.VISIBLE : View.INVISIBLE;
	}

	/** 蓝V标识(标志大于 0) */
	public static int getBlueVVisiable(int flag) {
		// GONE takes the badge out of the layout when the flag is 0 or negative.
		return flag > 0 ? View.VISIBLE : View.GONE;
	}

	/** 置顶标识 */
	public static int getTopVisiable(boolean isTop) {
		return isTop ? View.VISIBLE : View.GONE;
	}

	/**
	 * 距离(公里)的显示: 不足 1 公里时以米显示, 如 "350m"; 否则保留一位小数, 如 "2.5km"
	 */
	public static String getDistanceString(Context context, double distance) {
		// Below 1 km the metres are truncated, e.g. 0.3508 gives "350m"; from 1 km the value is
		// rounded to one decimal, e.g. 2.46 gives "2.5km".
		if (distance < 1) {
			return (int) (distance * 1000) + StringUtil.DISTANCE_UNIT_M;
		}
		return String.format("%.1f", distance) + StringUtil.DISTANCE_UNIT;
	}

	public static String getSingle(Context context, boolean isSingle) {
		return StringUtil.getSingleStr(context, isSingle);
	}

	public static String getMarital(Context context, boolean isMarry) {
		return StringUtil.getMaritalStr(context, isMarry);
	}

	/**
	 * 字数: 汉字等非 ASCII 字符计 2, ASCII 字符计 1
	 */
	public static int getCharCount(String str) {
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Counts UTF-16 chars, so "ab中" is 1 + 1 + 2 = 4, and a character stored as two chars,
			// such as an emoji, adds 4.
			count += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return count;
	}

	/** 不带默认图的图片显示配置 */
	public static DisplayImageOptions getDisplayImageOptions() {
		// RGB_565 uses half the memory of ARGB_8888 but has no alpha, and IN_SAMPLE_POWER_OF_2
		// shrinks the decode by powers of two toward the target size.
		return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/** 加载中、失败和无地址时显示 defaultRes 的图片显示配置 */
	public static DisplayImageOptions getDisplayImageOptions(int defaultRes) {
		// Same caching and decoding as the no-argument version, plus defaultRes for the loading,
		// failure and empty-URL images.
		return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnLoading(defaultRes)
				.showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 以默认配置显示网络图片 */
	public static void showImageUrl(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	public static void showVoicePhotoImageUrl(String url, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/** 显示大图, 按 width 等比缩放 */
	public static void showBigImageUrl(Resources res, String url, ImageView imageView, int width) {
		showFitWidthImage(res, url, imageView, width);
	}

	/** 显示缘分大图, 加载完成前显示默认图, 按 width 等比缩放 */
	public static void showFateBigImageUrl(Resources res, String url, ImageView imageView, int width) {
		// The placeholder is set at once and stays until a load completes; a failed load does not
		// replace it.
		imageView.setImageResource(R.drawable.bg_yuanfen_moren);
		showFitWidthImage(res, url, imageView, width);
	}

	/**
	 * A width of 0 or less (not measured yet) shows the image at its own size.
	 */
	private static void showFitWidthImage(final Resources res, String url, final ImageView imageView,
			final int width) {
		// loadImage does not bind the view, so the listener sets the drawable itself once loading
		// completes.
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				if (width > 0 && bitmap.getWidth() > 0) {
					// Height keeps the aspect ratio in int arithmetic, e.g. a 400x300 bitmap at
					// width 200 gives 150; Math.max keeps it at least 1 so createScaledBitmap gets
					// a valid size.
					int height = bitmap.getHeight() * width / bitmap.getWidth();
					bitmap = Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
				}
				imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
			}
		});
	}

	/** 读取图片资源(RGB_565, 省内存) */
	public static Bitmap readBitMap(Context context, int resId) {
		return readBitMap(context, resId, Bitmap.Config.RGB_565);
	}

	/** 读取图片资源(ARGB_8888, 保留透明度) */
	public static Bitmap readBitMap1(Context context, int resId) {
		return readBitMap(context, resId, Bitmap.Config.ARGB_8888);
	}

	private static Bitmap readBitMap(Context context, int resId, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;
		// The stream is closed in finally even when decoding throws; if BitmapFactory cannot
		// decode it, the result is null.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据经纬度反查地址描述
	 *
	 * @return 省市区街道门牌号, 查不到时为 ""
	 */
	public static String getAddressDes(Context context, LatLng latLng) {
		Geocoder gc = new Geocoder(context);
		List<Address> lstAddress = null;
		try {
			// Asks for at most one result; an I/O failure leaves the list null and the method
			// returns "".
			lstAddress = gc.getFromLocation(latLng.latitude, latLng.longitude, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		StringBuffer stringBuffer = new StringBuffer();
		if (lstAddress != null && lstAddress.size() >= 1) {
			Address address = lstAddress.get(0);
			String adminArea = address.getAdminArea();// 省
			String locality = address.getLocality();// 市
			String subLocality = address.getSubLocality();// 区
			String thoroughfare = address.getThoroughfare();// 街道
			String subThoroughfare = address.getSubThoroughfare();// 门牌号
			String featureName = address.getFeatureName();// 地址内容
			if (adminArea != null) {
				stringBuffer.append(adminArea);
			}
			// The city is skipped when it equals the province, so a name that is both is written
			// once.
			if (locality != null && !locality.equals(adminArea)) {
				stringBuffer.append(locality);
			}
			if (subLocality != null) {
				stringBuffer.append(subLocality);
			}
			if (thoroughfare != null) {
				stringBuffer.append(thoroughfare);
			}
			if (subThoroughfare != null) {
				stringBuffer.append(subThoroughfare);
			}
			// With neither street nor house number, the feature name plus "附近" is written in their
			// place, unless it only repeats the district.
			if (thoroughfare == null && subThoroughfare == null
					&& featureName != null && !featureName.equals(subLocality)) {
				stringBuffer.append(featureName + "附近");
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * 图库返回的 Uri 对应的文件路径, 取不到时为 null
	 */
	public static String getRealPathFromURI(Context context, Uri uri) {
		// A file Uri already holds the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		// Other Uris are queried for the media DATA column; a null cursor or an empty result gives
		// null.
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			// The cursor is closed on every path, after the return value has been read.
			cursor.close();
		}
	}

	/** 是否安装了该包名的应用 */
	public static boolean isPkgInstalled(Context context, String pkgName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// the catch gives the false answer.
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 把当前网络类型、是否可用和运营商通知给 Model
	 */
	public static void notifyNetWorkChange(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int type = Model.NETWORK_TYPE_UNKNOWN;
		// Uses isAvailable, where NetWorkUtils checks isConnected.
		boolean available = info != null && info.isAvailable();
		// With no active network the type stays NETWORK_TYPE_UNKNOWN and available is false;
		// network types other than WIFI and MOBILE also stay unknown.
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = Model.NETWORK_TYPE_WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The listed older mobile subtypes report NETWORK_TYPE_GPRS; every other subtype
				// reports NETWORK_TYPE_3G.
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					type = Model.NETWORK_TYPE_GPRS;
					break;
				default:
					type = Model.NETWORK_TYPE_3G;
					break;
				}
			}
		}
		// The operator is read on every call, even when no network is active.
		Model.notifyNetWorkChange(type, available, getIsp(context));
	}

	/** SIM 卡的运营商 */
	private static int getIsp(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// No telephony service or a null operator gives ISP_TYPE_UNKNOWN.
		String operator = tm == null ? null : tm.getSimOperator();
		if (operator == null) {
			return Model.ISP_TYPE_UNKNOWN;
		}
		// Each listed operator code maps to one Model ISP constant, three of them to the same one;
		// any other code gives unknown.
		if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
			return Model.ISP_TYPE_CHINA_MOBILE;
		} else if (operator.equals("46001")) {
			return Model.ISP_TYPE_CHINA_UNICOM;
		} else if (operator.equals("46003")) {
			return Model.ISP_TYPE_CHINA_TELECOM;
		} else if (operator.equals("46020")) {
			return Model.ISP_TYPE_CHINA_TIETONG;
		}
		return Model.ISP_TYPE_UNKNOWN;
	}
}
