/*
 * Turns profile values (role, age, height, weight, constellation, marital state) into display text
 * and picker positions, builds the find page's search filter from saved preferences, and formats
 * chat times, offline durations and hex text. The option arrays are built once when the class
 * loads, and the index helpers map a value back to its position in them, falling back to 0. Weight
 * travels as an int in tenths of a kilogram and is divided by 10 only for display.
 */
package com.ellenex.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.FilterFactor;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.ui.find.FilterActivity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 资料、时间等文字的生成
 */
public class StringUtil {

	/**
	 * Fixed height unit, appended both to heights in the base info and to the height filter
	 * labels.
	 */
	public static final String HEIGHT_UNIT = "cm";
	public static final String WEIGHT_UNIT = "kg";
	/**
	 * Utils.getDistanceString uses these: km from 1 km up, m below it.
	 */
	public static final String DISTANCE_UNIT = "km";
	public static final String DISTANCE_UNIT_M = "m";

	/** 角色 1, 0, 0.5, 依次为角色值 1, 2, 3 (0 为未填写) */
	public static final String[] ROLES = { "1", "0", "0.5" };
	/** 身高 140-220 (cm) */
	public static final String[] HEIGHTS = range(140, 220);
	/** 年龄 18-80 */
	public static final String[] AGES = range(18, 80);
	/** 体重 35-150 (kg), 每 0.5 一档, 如 "65.5" */
	public static final String[] WEIGHTS = weights(35, 150);

	/** 筛选: 身高范围, 第 0 项为不限 */
	public static final String[] FILTER_HEIGHT = { "不限", "160以下", "160-170", "170-180", "180-190", "190以上" };
	/** 筛选: 体重范围, 第 0 项为不限 */
	public static final String[] FILTER_WEIGHT = { "不限", "50以下", "50-60", "60-70", "70-80", "80以上" };
	/** 筛选: 年龄范围, 第 0 项为不限 */
	public static final String[] FILTER_AGE = { "不限", "18-22", "23-26", "27-30", "31-35", "36-40", "40以上" };
	/** 与 FILTER_* 逐项对应的 {下限, 上限}, 0 表示不限 */
	private static final int[][] FILTER_HEIGHT_RANGE = { { 0, 0 }, { 0, 160 }, { 160, 170 }, { 170, 180 },
			{ 180, 190 }, { 190, 0 } };
	/**
	 * Rows must keep the same count and order as FILTER_WEIGHT, because getFilterFactor indexes
	 * this table with the saved choice for that list.
	 */
	private static final int[][] FILTER_WEIGHT_RANGE = { { 0, 0 }, { 0, 50 }, { 50, 60 }, { 60, 70 }, { 70, 80 },
			{ 80, 0 } };
	/**
	 * Seven rows, one per FILTER_AGE label, in the same order.
	 */
	private static final int[][] FILTER_AGE_RANGE = { { 0, 0 }, { 18, 22 }, { 23, 26 }, { 27, 30 }, { 31, 35 },
			{ 36, 40 }, { 40, 0 } };

	/**
	 * Inclusive at both ends: range(140, 220) gives 81 items, "140" to "220", so index i holds
	 * from + i.
	 */
	private static String[] range(int from, int to) {
		String[] items = new String[to - from + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(from + i);
		}
		return items;
	}

	/**
	 * Whole kilograms with a half step between each pair: weights(35, 150) gives "35", "35.5",
	 * ..., "149.5", "150", which is 116 whole values plus 115 halves, 231 items.
	 */
	private static String[] weights(int from, int to) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			items.add(String.valueOf(i));
			// No half step after the top value, so the list ends at "150", not "150.5".
			if (i < to) {
				items.add(i + ".5");
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * True for null as well as for a string of length 0.
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * 字符串的 UTF-8 字节转为十六进制文字, 如 "ab" 为 "6162"
	 */
	public static String encryptToHexString(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			for (byte b : str.getBytes("UTF-8")) {
				// Each byte is masked to 0-255 and written as two lowercase hex digits, so a
				// character that takes two UTF-8 bytes gives four digits.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 由找人页的设置(角色、排序、只看在线, 自定义筛选的各项)生成搜索条件
	 */
	public static FilterFactor getFilterFactor(Context context) {
		// Reads the find-page preferences and writes every field of the FilterFactor got from
		// shareInstance, then returns that same object.
		SharedPreferencesUtil pre = SharedPreferencesUtil.newFindPreInstance(context);
		FilterFactor factor = FilterFactor.shareInstance();
		// The saved filter value is the role; only FilterActivity.ROLE_CUSTOM turns on the custom
		// items below.
		int role = pre.getFilter();
		factor.setRole(role);
		boolean custom = role == FilterActivity.ROLE_CUSTOM;
		// The shared factor keeps earlier values, so the custom items are cleared when not used.
		factor.setFilterRole(custom ? pre.getCRole(FilterActivity.ROLE_1 | FilterActivity.ROLE_0
				| FilterActivity.ROLE_0_5) : 0);
		factor.setIsImage(custom && pre.getCHead());
		factor.setLableId(custom ? pre.getCChara() : 0);
		// Outside custom mode each range takes row 0, {0, 0}, so no bound is set; in custom mode
		// the saved choice picks the row, e.g. choice 2 gives heights 160 to 170.
		int[] height = FILTER_HEIGHT_RANGE[custom ? pre.getCHeight() : 0];
		factor.setHeightSmall(height[0]);
		factor.setHeightBig(height[1]);
		// Weights are kept in tenths of a kilogram, as in the profile.
		int[] weight = FILTER_WEIGHT_RANGE[custom ? pre.getCWeight() : 0];
		// E.g. choice 3 is {60, 70}, sent as 600 and 700; an open bound stays 0.
		factor.setWeightSmall(weight[0] * 10);
		factor.setWeightBig(weight[1] * 10);
		int[] age = FILTER_AGE_RANGE[custom ? pre.getCAge() : 0];
		factor.setAgeSmall(age[0]);
		factor.setAgeBig(age[1]);
		// Sort order and online-only apply whether the role is custom or not.
		factor.setSortFeature(pre.getFeature());
		factor.setOnlineOnly(pre.isOnline());
		return factor;
	}

	/** 身高筛选项的文字(带单位) */
	public static String[] getFilterHeights(Resources res) {
		// E.g. "160以下" becomes "160cm以下", and "不限" stays as it is.
		return withUnit(FILTER_HEIGHT, HEIGHT_UNIT);
	}

	/** 体重筛选项的文字(带单位) */
	public static String[] getFilterWeights(Resources res) {
		// The weight and age units come from string resources, unlike the fixed height unit.
		return withUnit(FILTER_WEIGHT, res.getString(R.string.WeightUnit));
	}

	/** 年龄筛选项的文字(带单位) */
	public static String[] getFilterAges(Resources res) {
		return withUnit(FILTER_AGE, res.getString(R.string.AgeUnit));
	}

	/**
	 * The first item (no limit) gets no unit; the unit goes after the numbers, as in "160-170cm" and
	 * "190cm以上".
	 */
	private static String[] withUnit(String[] items, String unit) {
		// items needs at least one entry, since item 0 is copied over without a unit.
		String[] labels = new String[items.length];
		labels[0] = items[0];
		for (int i = 1; i < items.length; i++) {
			String item = items[i];
			int end = item.length();
			// Walks back from the end over non-digit chars to where the last number ends; for
			// "190以上" end stops at 3, giving "190" + unit + "以上". "160-170" has no trailing text,
			// so the unit goes at the end, and an item with no digits gets the unit in front.
			while (end > 0 && !Character.isDigit(item.charAt(end - 1))) {
				end--;
			}
			labels[i] = item.substring(0, end) + unit + item.substring(end);
		}
		return labels;
	}

	/**
	 * 基本资料, 如 "1  25岁  180cm  70.5kg"; 未填写(0)的项不显示
	 *
	 * @param weight 体重, 以 0.1 公斤为单位
	 */
	public static String getBaseInfo(Context context, int role, int age, int height, float weight) {
		// Only non-zero values are added, joined with TextUtil.GAP, so all zeros give "".
		ArrayList<String> items = new ArrayList<String>();
		if (role != 0) {
			items.add(getRole(role));
		}
		if (age != 0) {
			items.add(age + context.getString(R.string.AgeUnit));
		}
		if (height != 0) {
			items.add(height + HEIGHT_UNIT);
		}
		if (weight != 0) {
			// Dividing by 10 turns tenths into kilograms: 705 becomes 70.5, and 700 becomes 70
			// once formatWeight drops the ".0".
			items.add(formatWeight(weight / 10) + WEIGHT_UNIT);
		}
		return TextUtils.join(TextUtil.GAP, items);
	}

	private static String formatWeight(float weight) {
		// A whole value prints without the ".0" that String.valueOf(float) adds, e.g. 70.0 prints
		// as "70".
		if (weight == (int) weight) {
			return String.valueOf((int) weight);
		}
		return String.valueOf(weight);
	}

	/** 角色的文字, 未填写时为 "" */
	public static String getRole(int role) {
		// Role values run from 1 to ROLES.length; any other value, 0 included, has no text.
		if (role < 1 || role > ROLES.length) {
			return "";
		}
		return ROLES[role - 1];
	}

	/** 角色选择项的序号(从 1 起)对应的角色值 */
	public static int setRoleWithIndex(int index) {
		return index;
	}

	public static int getRolesIndex(int role) {
		// Maps roles 1..3 to list positions 0..2; unset or unknown roles select position 0.
		return role < 1 || role > ROLES.length ? 0 : role - 1;
	}

	public static int getHeightsIndex(int height) {
		// Matches on the value's text, so a height outside 140-220 gives position 0.
		return indexOf(HEIGHTS, String.valueOf(height));
	}

	public static int getAgesIndex(int age) {
		return indexOf(AGES, String.valueOf(age));
	}

	/** @param weight 体重, 以 0.1 公斤为单位 */
	public static int getWeightsIndex(int weight) {
		for (int i = 0; i < WEIGHTS.length; i++) {
			// Each item is turned back into tenths, e.g. "65.5" gives 655, and compared with
			// weight; when nothing matches, 0 included, the result is index 0.
			if ((int) (Float.valueOf(WEIGHTS[i]) * 10) == weight) {
				return i;
			}
		}
		return 0;
	}

	/** 未找到时为 0 */
	private static int indexOf(String[] items, String value) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 星座的文字
	 *
	 * @param constellation 1-12 依次为 R.array.Constellations 的各项, 0 为未填写("")
	 */
	public static String getConstellation(Resources res, int constellation) {
		// Constellation n is array item n - 1, and the array's size sets the upper bound, so 0 or
		// an out-of-range value gives "".
		String[] items = res.getStringArray(R.array.Constellations);
		if (constellation < 1 || constellation > items.length) {
			return "";
		}
		return items[constellation - 1];
	}

	/** 星座选择项的序号, 未填写时为 0 */
	public static int getConsIndex(Resources res, int constellation) {
		int length = res.getStringArray(R.array.Constellations).length;
		// Same bounds as getConstellation, so an unset value selects the first item.
		return constellation < 1 || constellation > length ? 0 : constellation - 1;
	}

	public static String getSingleStr(Context context, boolean isSingle) {
		return context.getString(isSingle ? R.string.Single : R.string.Unsingle);
	}

	public static String getMaritalStr(Context context, boolean isMarry) {
		return context.getString(isMarry ? R.string.Married : R.string.Unmarried);
	}

	/** 单身为第 0 项 */
	public static int getSingleIndex(boolean isSingle) {
		return isSingle ? 0 : 1;
	}

	/** 已婚为第 0 项 */
	public static int getMaritalIndex(boolean isMarry) {
		return isMarry ? 0 : 1;
	}

	/**
	 * 照片状态的文字, 不需提示的状态为 ""
	 */
	public static String getPhotoStatus(Resources res, int status) {
		// PHOTO_STATUS_UPLOAD_SUCC shows the same checking text as PHOTO_STATUS_CHECKING.
		switch (status) {
		case Photo.PHOTO_STATUS_CHECK_FAILED:
			return res.getString(R.string.PhotoCheckFailed);
		case Photo.PHOTO_STATUS_CHECKING:
		case Photo.PHOTO_STATUS_UPLOAD_SUCC:
			return res.getString(R.string.PhotoChecking);
		case Photo.PHOTO_STATUS_UPLOADING:
			return res.getString(R.string.PhotoUploading);
		case Photo.PHOTO_STATUS_UPLOAD_FAILED:
			return res.getString(R.string.UploadFailed);
		default:
			return "";
		}
	}

	/** 昵称, 为空时用默认昵称 */
	public static String getNickName(Context context, String nickName) {
		return TextUtils.isEmpty(nickName) ? context.getString(R.string.NickDefault) : nickName;
	}

	/** 角标数字, 超过 99 时为 "99+" */
	public static String getMaxNum(int num) {
		// E.g. 100 gives "99+" and 99 gives "99"; zero and negatives print as they are.
		return num > 99 ? "99+" : String.valueOf(num);
	}

	/**
	 * 聊天时间: 今天 "HH:mm", 昨天 "昨天 HH:mm", 今年 "MM-dd HH:mm", 更早 "yyyy-MM-dd HH:mm"
	 *
	 * @param time 秒
	 */
	public static String getChatTime(Resources res, long time) {
		// time is in seconds and is scaled to milliseconds for Date.
		Date date = new Date(time * 1000);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
		// Inside the same calendar year the day-of-year difference picks the form: 0 gives
		// "HH:mm", 1 gives the Yesterday text plus the time, any other gap the month-day form.
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return hm;
			} else if (days == 1) {
				return res.getString(R.string.Yesterday) + " " + hm;
			}
			return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
	}

	/**
	 * 离线时长, 如 "5分钟前在线"
	 *
	 * @param lastOnlineTime 最后在线时间, 秒
	 */
	public static String getOffLineTime(Resources res, long lastOnlineTime) {
		// Seconds since the last online time by the current clock; a time in the future gives a
		// negative count, which falls in the first branch.
		long seconds = System.currentTimeMillis() / 1000 - lastOnlineTime;
		if (seconds < 60) {
			return res.getString(R.string.OffLineJust);
		} else if (seconds < 60 * 60) {
			// E.g. 130 seconds gives 2 minutes; the division rounds down.
			return res.getString(R.string.OffLineMinutes, (int) (seconds / 60));
		} else if (seconds < 24 * 60 * 60) {
			// E.g. 3700 seconds is under a day and gives 1 hour.
			return res.getString(R.string.OffLineHours, (int) (seconds / (60 * 60)));
		}
		// A day or more counts whole days, e.g. 90000 seconds gives 1.
		return res.getString(R.string.OffLineDays, (int) (seconds / (24 * 60 * 60)));
	}
}
