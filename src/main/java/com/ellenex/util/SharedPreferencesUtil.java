/*
 * Wraps Android SharedPreferences behind named preference files and typed accessors for app
 * settings, login lock counters, user profile numbers and server event text. A static factory or
 * the constructor picks one private file by name. Every typed setter funnels into a put method
 * that opens an editor, writes one key and commits it. Every getter funnels into a get method that
 * supplies a fixed default when the key is absent. Each instance reads and writes only the file it
 * was built for, so a key written through one factory's instance is not seen through another's.
 */
package com.ellenex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	// 配置文件
	public static final String PRE_CONFIGURE = "pre_configure";
	// 登录文件
	public static final String PRE_LOGIN = "pre_login";
	// 安全中心
	public static final String PRE_FIND = "pre_find";
	// 主题文件
	public static final String PRE_THEME = "pre_theme";
	// 事件文件
	public static final String PRE_EVENT = "pre_event";
	// 锁定时间
	public static final String LOCK_TIME = "lock_time";

	/*------------------------配置文件保存项KEY-------------------------------------------*/
	// 锁定时间
	public static final String REMAIN_TIME = "lock_time";
	// 锁定次数
	public static final String KEY_LOCKD_NUM = "key_lockd_num";
	// 锁定过期时间
	public static final String KEY_LOCKD_TIME = "key_lockd_time";
	// 锁定开启解锁时间
	public static final String KEY_UNLOCKTIME = "key_unlocktime";
	// 是否是第一次启动APP
	public static final String KEY_FISRT = "key_first";
	// 是否在线状态
	public static final String KEY_ONLINE = "key_online";
	// 是否声音提示
	public static final String KEY_AUDIO = "key_audio";
	// key_radar
	public static final String KEY_RADAR = "key_radar";
	// key_notify
	public static final String KEY_NOTIFY = "key_notify";

	// 登录ID(本地生成)
	public static final String KEY_LOGINID = "key_loginid";
	// APP当前版本号
	public static final String KEY_VERSIONNAME = "key_versionname";
	// APP渠道号
	public static final String KEY_CHANNEL = "key_channel";
	// 主题
	public static final String KEY_THEME = "key_theme";
	// 主题根目录
	public static final String KEY_THEME_ROOT = "key_theme_root";
	// 锁定设备信息
	public static final String KEY_CLOSELOCK = "key_closelock";
	// Sina Token
	public static final String KEY_TOKEN = "key_token";
	// 记录滚动页面的位置,下一步要不要自动滚动
	public static final String KEY_INDEX = "key_index";
	// 记录滚动页面的位置,下一步要不要自动滚动
	public static final String KEY_EVENTINDEX = "key_eventindex";
	// 功能意见反馈
	public static final String KEY_FEEDBACK = "key_feedback";
	// 服务器返回的事件标志
	public static final String KEY_EVENT_FLAG = "key_event_flag";
	// 服务器返回的事件版本号
	public static final String KEY_EVENT_VERCODE = "key_event_vercode";
	// 服务器返回的事件描述
	public static final String KEY_EVENT_DESCRIPTION = "key_event_description";
	// 服务器返回的激活主题
	public static final String KEY_EVENT_ACTIVE_TITLE = "key_event_active_title";
	// 服务器返回的激活描述
	public static final String KEY_EVENT_ACTIVE_TEXT = "key_event_active_text";
	// 服务器返回的激活按钮提示
	public static final String KEY_EVENT_ACTIVE_BTNMSG = "key_event_active_btnmsg";

	// 注册
	public static final String KEY_REG = "key_reg";
	// 用户名
	public static final String KEY_NAME = "key_name";
	// 密码
	public static final String KEY_PWD = "key_pwd";
	// 用户ID
	public static final String KEY_USERID = "key_userid";
	// 过滤器
	public static final String KEY_FILTER = "key_filter";
	public static final String KEY_IP = "key_ip";
	public static final String KEY_IMEI = "key_imei";
	public static final String KEY_FEATURE = "key_feature";
	public static final String KEY_C_ROLE = "key_c_role";
	public static final String KEY_C_HEAD = "key_c_head";
	public static final String KEY_C_AGE = "key_c_age";
	public static final String KEY_C_WEIGHT = "key_c_weight";
	public static final String KEY_C_HEIGHT = "key_c_height";
	public static final String KEY_C_CHARA = "key_c_chara";
	public static final String KEY_AUTO_LOGIN = "key_auto_login";
	/*-----------------------------------------------------------------------*/

	private SharedPreferences mSharedPreferences;
	/**
	 * Reassigned by every put method and by remove, so it only ever holds the editor of the latest
	 * write; callers never open or commit it themselves.
	 */
	private android.content.SharedPreferences.Editor mEditor;

	private String strLoginSeed = "Login";

	/**
	 * The factories differ only in the file name they pass to the constructor. Each call builds a
	 * new wrapper, while the preferences object behind a given name comes from the Context.
	 */
	public static SharedPreferencesUtil newEventPreInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, PRE_EVENT);
		return spUtil;
	}

	/**
	 * spName selects the file, and MODE_PRIVATE keeps it readable only by this app. The same name
	 * always maps to the same stored data, whichever factory was used.
	 */
	public SharedPreferencesUtil(Context ctx, String spName) {
		mSharedPreferences = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	/**
	 * Deletes only the KEY_EVENTINDEX entry of this instance's file; other keys stay. A later read
	 * of that key falls back to the getter's default.
	 */
	public void remove() {
		mEditor = mSharedPreferences.edit();
		mEditor.remove(KEY_EVENTINDEX);
		mEditor.commit();
	}

	public static SharedPreferencesUtil newConfigurePreInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, PRE_CONFIGURE);
		return spUtil;
	}

	public static SharedPreferencesUtil newLoginPreInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, PRE_LOGIN);
		return spUtil;
	}

	public static SharedPreferencesUtil newFindPreInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, PRE_FIND);
		return spUtil;
	}

	/**
	 * Uses the userid itself as the file name, so each user gets a separate preferences file and a
	 * different id selects a different file.
	 */
	public static SharedPreferencesUtil newLockDeviceInstance(Context context, String userid) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, userid);
		return spUtil;
	}

	public static SharedPreferencesUtil newThemePreInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, PRE_THEME);
		return spUtil;
	}

	/**
	 * The file name LOCK_TIME and the key REMAIN_TIME are the same string, but one names the file
	 * and the other names a key inside whichever file the instance opened.
	 */
	public static SharedPreferencesUtil newLockTimeInstance(Context context) {
		SharedPreferencesUtil spUtil = new SharedPreferencesUtil(context, LOCK_TIME);
		return spUtil;
	}

	/**
	 * The event setters and getters below store server event data as plain keys; the strings read
	 * back as an empty string until set (see getString).
	 */
	public void setEventFlag(boolean is) {
		putBoolean(KEY_EVENT_FLAG, is);
	}

	public void setEventDescription(String s) {
		putString(KEY_EVENT_DESCRIPTION, s);
	}

	public void setEventVercode(String s) {
		putString(KEY_EVENT_VERCODE, s);
	}

	public void setEventActiveTitle(String value) {
		putString(KEY_EVENT_ACTIVE_TITLE, value);
	}

	public void setEventActiveText(String value) {
		putString(KEY_EVENT_ACTIVE_TEXT, value);
	}

	public void setEventActiveBtnMsg(String value) {
		putString(KEY_EVENT_ACTIVE_BTNMSG, value);
	}

	public boolean getEventFlag() {
		return getBoolean(KEY_EVENT_FLAG);
	}

	public String getEventDescription() {
		return getString(KEY_EVENT_DESCRIPTION);
	}

	public String getEventVercode() {
		return getString(KEY_EVENT_VERCODE);
	}

	public String getEventActiveTitle() {
		return getString(KEY_EVENT_ACTIVE_TITLE);
	}

	public String getEventActiveText() {
		return getString(KEY_EVENT_ACTIVE_TEXT);
	}

	public String getEventActiveBtnMsg() {
		return getString(KEY_EVENT_ACTIVE_BTNMSG);
	}

	public void setCloseLock(boolean value) {
		putBoolean(KEY_CLOSELOCK, value);
	}

	public boolean isCloseLock() {
		return getBoolean(KEY_CLOSELOCK);
	}

	public void setFeedback(String value) {
		putString(KEY_FEEDBACK, value);
	}

	public String getFeedback() {
		return getString(KEY_FEEDBACK);
	}

	public void setToken(String value) {
		putString(KEY_TOKEN, value);
	}

	public String getToken() {
		return getString(KEY_TOKEN);

	}

	public void setVersionName(String value) {
		putString(KEY_VERSIONNAME, value);
	}

	public String getVersionName() {
		return getString(KEY_VERSIONNAME);
	}

	public void setChannel(String value) {
		putString(KEY_CHANNEL, value);
	}

	public String getChannel() {
		return getString(KEY_CHANNEL);
	}

	/**
	 * Reads through getBoolean1, so a fresh install with no stored value reports true until
	 * setFirst(false) is written.
	 */
	public boolean isFirst() {
		return getBoolean1(KEY_FISRT);
	}

	public void setFirst(boolean value) {
		putBoolean(KEY_FISRT, value);
	}

	/**
	 * The error count defaults to 0 via getInt. The error and unlock times default to -1 via
	 * getLong, so -1 means the value was never stored.
	 */
	public int getErrorNum() {
		return getInt(KEY_LOCKD_NUM);
	}

	public void setErrorNum(int value) {
		putInt(KEY_LOCKD_NUM, value);
	}

	public long getErrorTime() {
		return getLong(KEY_LOCKD_TIME);
	}

	public void setErrorTime(long value) {
		putLong(KEY_LOCKD_TIME, value);
	}

	public long getUnlockTime() {
		return getLong(KEY_UNLOCKTIME);
	}

	/**
	 * Writes the same KEY_UNLOCKTIME that getUnlockTime reads, although the method names differ.
	 */
	public void setLockDevice(long value) {
		putLong(KEY_UNLOCKTIME, value);
	}

	/**
	 * The audio, radar and notify switches read through getBoolean1 and so default to on;
	 * autoLogin and online use getBoolean and default to off.
	 */
	public boolean isPlayAudio() {
		return getBoolean1(KEY_AUDIO);
	}

	public void setPlayAudio(boolean value) {
		putBoolean(KEY_AUDIO, value);
	}

	public boolean isOpenRadar() {
		return getBoolean1(KEY_RADAR);
	}

	public void setOpenRadar(boolean value) {
		putBoolean(KEY_RADAR, value);
	}

	public boolean isNotify() {
		return getBoolean1(KEY_NOTIFY);
	}

	public void setNotify(boolean value) {
		putBoolean(KEY_NOTIFY, value);
	}

	public void setAutoLogin(boolean value) {
		putBoolean(KEY_AUTO_LOGIN, value);
	}

	public boolean isAutoLogin() {
		return getBoolean(KEY_AUTO_LOGIN);
	}

	public void setLoginId(long value) {
		putLong(KEY_LOGINID, value);
	}

	public long getLoginId() {
		return getLong(KEY_LOGINID);
	}

	public int getFilter() {
		return getInt(KEY_FILTER);
	}

	public void setFilter(int filter) {
		putInt(KEY_FILTER, filter);
	}

	/**
	 * Feature defaults to 1 via getInt1 when unset, unlike the other int fields, which default to
	 * 0.
	 */
	public int getFeature() {
		return getInt1(KEY_FEATURE);
	}

	public void setFeature(int feature) {
		putInt(KEY_FEATURE, feature);
	}

	public int getCRole() {
		return getInt(KEY_C_ROLE);
	}

	/**
	 * Lets the caller choose the fallback. For example, getCRole(3) returns 3 on a file where
	 * setCRole was never called, whereas getCRole() returns 0.
	 */
	public int getCRole(int value) {
		return getInt(KEY_C_ROLE, value);
	}

	public void setCRole(int role) {
		putInt(KEY_C_ROLE, role);
	}

	public boolean getCHead() {
		return getBoolean(KEY_C_HEAD);
	}

	public void setCHead(boolean head) {
		putBoolean(KEY_C_HEAD, head);
	}

	/**
	 * Reads the preferences directly with a default of 0, so an unset value gives 0 here rather
	 * than the -1 that getLong would give.
	 */
	public long getCChara() {
		return mSharedPreferences.getLong(KEY_C_CHARA, 0);
	}

	public void setCChara(long chara) {
		putLong(KEY_C_CHARA, chara);
	}

	public int getCHeight() {
		return getInt(KEY_C_HEIGHT);
	}

	public void setCHeight(int height) {
		putInt(KEY_C_HEIGHT, height);
	}

	public int getCWeight() {
		return getInt(KEY_C_WEIGHT);
	}

	public void setCWeight(int weight) {
		putInt(KEY_C_WEIGHT, weight);
	}

	public int getCAge() {
		return getInt(KEY_C_AGE);
	}

	public void setCAge(int age) {
		putInt(KEY_C_AGE, age);
	}

	/**
	 * setLockTime and setRemainTime write the same key, and getLockTime and getRemainTime read it,
	 * so the two pairs are interchangeable. The getters box the -1 default into a Long.
	 */
	public void setLockTime(long value) {
		putLong(REMAIN_TIME, value);
	}

	public void setRemainTime(long value) {
		putLong(REMAIN_TIME, value);
	}

	public Long getLockTime() {
		return getLong(REMAIN_TIME);
	}

	public Long getRemainTime() {
		return getLong(REMAIN_TIME);
	}

	public boolean isOnline() {
		return getBoolean(KEY_ONLINE);
	}

	public void setOnline(boolean b) {
		putBoolean(KEY_ONLINE, b);
	}

	/**
	 * save String value
	 * 
	 * @param key
	 * @param value
	 */
	public void putString(String key, String value) {
		// commit writes synchronously before returning. Its success flag is discarded, so a failed
		// write goes unnoticed.
		mEditor = mSharedPreferences.edit();
		mEditor.putString(key, value);
		mEditor.commit();
	}

	/**
	 * get String value
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		// Absent keys read as an empty string rather than null.
		return mSharedPreferences.getString(key, "");
	}

	/**
	 * save Boolean value
	 * 
	 * @param key
	 * @param value
	 */
	public void putBoolean(String key, Boolean value) {
		// The Boolean parameter is unboxed for the editor, so passing null throws a
		// NullPointerException.
		mEditor = mSharedPreferences.edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
	}

	/**
	 * get Boolean value
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBoolean(String key) {
		// Absent keys read as false; getBoolean1 is the variant that defaults to true.
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * get Boolean value
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBoolean1(String key) {
		return mSharedPreferences.getBoolean(key, true);
	}

	/**
	 * save long value
	 * 
	 * @param key
	 * @param value
	 */
	public void putLong(String key, long value) {
		mEditor = mSharedPreferences.edit();
		mEditor.putLong(key, value);
		mEditor.commit();
	}

	/**
	 * get long value
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		// Absent keys read as -1, so getLoginId, getErrorTime and getUnlockTime return -1 before
		// their first write.
		return mSharedPreferences.getLong(key, -1);
	}

	/**
	 * save integer value
	 * 
	 * @param key
	 * @param value
	 */
	public void putInt(String key, int value) {
		mEditor = mSharedPreferences.edit();
		mEditor.putInt(key, value);
		mEditor.commit();
	}

	/**
	 * get integer value
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key) {
		// Absent keys read as 0; the two overloads below differ only in the default.
		return mSharedPreferences.getInt(key, 0);
	}

	/**
	 * get integer value
	 * 
	 * @param key
	 * @return
	 */
	public int getInt(String key, int value) {
		return mSharedPreferences.getInt(key, value);
	}

	/**
	 * get integer value
	 * 
	 * @param key
	 * @return
	 */
	public int getInt1(String key) {
		// Same as getInt but with 1 as the default; in this class only getFeature uses it.
		return mSharedPreferences.getInt(key, 1);
	}
}
