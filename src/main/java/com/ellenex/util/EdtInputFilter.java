package com.ellenex.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入字数, 字数按 Utils.getCharCount 计
 */
public class EdtInputFilter implements InputFilter {

	/**
	 * Until setMaxChara is called the limit is 0, so any character counting at least 1 is refused.
	 */
	private int mMaxChara;

	/** 最多字数 */
	public void setMaxChara(int maxChara) {
		mMaxChara = maxChara;
	}

	/**
	 * Keeps as much of the input as fits: the text after replacing dstart..dend with the source is
	 * counted. Example: 250 counted, replacing 2 with 8 ASCII characters, a limit of 255 keeps 7 of
	 * them.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The replaced range is added back, since it leaves the text.
		int room = mMaxChara - Utils.getCharCount(dest.toString())
				+ Utils.getCharCount(dest.subSequence(dstart, dend).toString());
		int keep = start;
		// room goes negative on the first character that does not fit, and that character is not
		// kept.
		while (keep < end && (room -= Utils.getCharCount(String.valueOf(source.charAt(keep)))) >= 0) {
			keep++;
		}
		if (keep == end) {
			// null keeps the source as typed.
			return null;
		}
		// The cut never ends on a high surrogate, so a surrogate pair is never split.
		if (keep > start && Character.isHighSurrogate(source.charAt(keep - 1))) {
			keep--;
		}
		return source.subSequence(start, keep);
	}
}
