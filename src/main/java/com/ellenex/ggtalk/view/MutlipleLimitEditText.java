/*
 * Compound view that inflates a layout holding an edit field and a label, adds it to fill this
 * LinearLayout, and sizes its padding, minimum height and text through AutoFitProxy. Callers read
 * and write the edit text, set the label text themselves, and keep a limit number alongside.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class MutlipleLimitEditText extends LinearLayout {

	private LayoutInflater inflater;
	private EditText mEdtContent;
	private TextView mTextLimit;
	/**
	 * Defaults to 256; it is only stored and returned by the getter and setter, and nothing in
	 * this class applies it to the edit field or the label.
	 */
	private int limitNum = 256;

	public MutlipleLimitEditText(Context context) {
		super(context);
		init(context, null);
	}

	public MutlipleLimitEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root gets its layout params only from the MATCH_PARENT
		// params passed to addView below.
		View view = inflater.inflate(R.layout.view_mutlipletext, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mEdtContent = (EditText) view
				.findViewById(R.id.mutlipletext_content);
		mTextLimit = (TextView) view.findViewById(R.id.mutlipletext_limit);
		addView(view, params);

		// Each call passes raw values to AutoFitProxy: left padding 42, minimum height 155, and
		// text sizes 42 for the field and 32 for the label.
		AutoFitProxy mAutoFitProxy = new AutoFitProxy(context);
		mAutoFitProxy.autoFitPadding(mEdtContent, 42, 0, 0, 0);
		mAutoFitProxy.autoFitMinHeight(mEdtContent, 155);
		mAutoFitProxy.autoFitTextSize(mEdtContent, 42.0f);
		mAutoFitProxy.autoFitTextSize(mTextLimit, 32.0f);
	}

	public void setText(String str) {
		mEdtContent.setText(str);
	}

	public String getText() {
		return mEdtContent.getText().toString();
	}

	public int getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public void setLimitText(String str) {
		mTextLimit.setText(str);
	}

	public EditText getEditText() {
		return mEdtContent;
	}
}
