package com.ellenex.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入字数, 字数按 Utils.getCharCount 计
 */
public class EdtInputFilter implements InputFilter {

	private int mMaxChara;

	/** 最多字数 */
	public void setMaxChara(int maxChara) {
		mMaxChara = maxChara;
	}

	/**
	 * Rejects input that would push the counted length past the limit: the text after replacing
	 * dstart..dend with the source is counted. Example: 250 counted, replacing 2 with 8 gives 256, so
	 * with a limit of 255 the input is dropped.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int destLen = Utils.getCharCount(dest.toString());
		int replacedLen = Utils.getCharCount(dest.subSequence(dstart, dend).toString());
		int sourceLen = Utils.getCharCount(source.subSequence(start, end).toString());
		if (destLen - replacedLen + sourceLen > mMaxChara) {
			return "";
		}
		// null keeps the source as typed.
		return null;
	}
}
