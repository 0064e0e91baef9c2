/*
 * Checks text for email addresses, phone numbers and web addresses, copies text to the clipboard,
 * builds spannables that colour or size one range, turns links in text into clickable spans, and
 * formats read counts, topic titles and mm:ss durations. Every method is static and keeps no
 * state.
 */
package com.ellenex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.util.MyURLSpan;

import java.util.regex.Pattern;

/**
 * 文字的检查、样式与格式
 */
public class TextUtil {

	/** 并列的几项文字之间的间隔 */
	public static final String GAP = "  ";

	/** 电话号码: "tel:" 链接或 7 位以上的数字 */
	private static final Pattern PHONE = Pattern.compile("(tel:)?\\+?\\d[\\d\\- ]{5,}\\d");

	/** 去掉所有空白字符; null 时为 null */
	public static String clearBlank(String str) {
		if (str == null) {
			return null;
		}
		// \s covers spaces, tabs and line breaks, so "a b\n c" gives "abc".
		return str.replaceAll("\\s", "");
	}

	public static boolean isEmail(String str) {
		// matches() needs the whole string to be one address, while isPhone and isWeb accept a
		// match anywhere in the text through find().
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/** 是否含有电话号码 */
	public static boolean isPhone(String str) {
		// The pattern needs a digit, five or more digits, spaces or dashes, then a digit, so
		// "138-1234" counts but "12345" does not.
		return str != null && PHONE.matcher(str).find();
	}

	/** 是否含有网址 */
	public static boolean isWeb(String str) {
		return str != null && Patterns.WEB_URL.matcher(str).find();
	}

	public static void copyToClipboard(Context context, TextView textView) {
		copyToClipboard(context, textView.getText().toString());
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and replaces whatever is on the clipboard.
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * [begin, end) 为 hiColor, 其余为 otherColor
	 */
	public static Spannable getColorSpannable(int hiColor, int otherColor, CharSequence text, int begin, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(otherColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// begin and end must satisfy 0 <= begin <= end <= the text's length, or setSpan throws.
		span.setSpan(new ForegroundColorSpan(hiColor), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * [begin, end) 的文字大小为 rangeSize, 其余为 restSize (像素)
	 */
	public static Spannable getSpannable(int restSize, int rangeSize, String text, int begin, int end) {
		SpannableString span = new SpannableString(text);
		span.setSpan(new AbsoluteSizeSpan(restSize), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new AbsoluteSizeSpan(rangeSize), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * 文字中的网址和电话号码变为 colorRes 颜色的链接, 点击时弹出 MyURLSpan 的选择框
	 */
	public static CharSequence getSpanString(Context context, CharSequence text, int colorRes) {
		SpannableString span = new SpannableString(text);
		// Linkify first marks web addresses and phone numbers with plain URLSpans; the loop then
		// swaps each for a MyURLSpan over the same range, passing the shown text, the link target
		// and the colour.
		Linkify.addLinks(span, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
		int color = context.getResources().getColor(colorRes);
		for (URLSpan url : span.getSpans(0, span.length(), URLSpan.class)) {
			int start = span.getSpanStart(url);
			int end = span.getSpanEnd(url);
			// The old span is removed before the new one is set, so each range keeps a single link
			// span.
			span.removeSpan(url);
			span.setSpan(new MyURLSpan(context, span.subSequence(start, end).toString(), url.getURL(), color),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/** 阅读数, 如 "1.2万阅读" */
	public static String getReadNum(Context context, int num) {
		return context.getString(R.string.ReadNum, getReadNum1(context, num));
	}

	/** 数量, 一万及以上以"万"计, 如 "1.2万" */
	public static String getReadNum1(Context context, int num) {
		if (num < 10000) {
			return String.valueOf(num);
		}
		// Divides by 10000 and keeps one decimal, e.g. 12345 gives "1.2" plus the TenThousand
		// text; the decimal mark follows the default locale.
		return String.format("%.1f", num / 10000f) + context.getString(R.string.TenThousand);
	}

	/** 话题标题, 如 "#标题#" */
	public static String getVoiceTitle(String title) {
		// A null title gives "##".
		return "#" + (title == null ? "" : title) + "#";
	}

	/**
	 * 时长的 "mm:ss"
	 *
	 * <p>
	 * Callers pass the duration in seconds (a recording's duration, the seconds played).
	 */
	public static String secondsToMinute(long seconds) {
		// E.g. 125 gives "02:05"; minutes are not capped at 59, so 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
