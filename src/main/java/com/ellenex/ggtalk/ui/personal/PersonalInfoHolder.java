/*
 * Looks up the title and value views of the personal-info rows from a given root view and scales
 * their padding, text size and heights through AutoFitProxy. It then hands the value views out
 * through getters so other code can fill them. The signature row is sized apart from the others,
 * because its text can run longer than one line.
 */
package com.ellenex.ggtalk.ui.personal;

import android.view.View;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.SelectableTextView;
import com.ellenex.util.AutoFitProxy;

public class PersonalInfoHolder {
	private SelectableTextView mTextAccount;
	private SelectableTextView mTextWeChat;
	private SelectableTextView mTextWeibo;
	private SelectableTextView mTextConstellation;
	private SelectableTextView mTextJob;
	private SelectableTextView mTextSign;
	private SelectableTextView mTextSingle;
	private SelectableTextView mTextMarital;
	/**
	 * The title views are read only inside initPersonalInfo, to be sized there; no getter hands
	 * them out.
	 */
	private TextView mTitleAccount;
	private TextView mTitleWeChat;
	private TextView mTitleWeiBo;
	private TextView mTitleConst;
	private TextView mTitleJob;
	private TextView mTitleSign;
	private TextView mTitleSingle;
	private TextView mTitleMarital;
	
	
	/**
	 * Must run before any getter, since until then every getter returns null. v must be the root
	 * that holds all eight title views and all eight value views.
	 */
	public void initPersonalInfo(AutoFitProxy autoFitProxy, View v){
		mTextAccount = (SelectableTextView)v.findViewById(R.id.personalinfo_account);
		mTextWeChat = (SelectableTextView)v.findViewById(R.id.personalinfo_wechat);
		mTextWeibo = (SelectableTextView)v.findViewById(R.id.personalinfo_weibo);
		mTextConstellation = (SelectableTextView)v.findViewById(R.id.personalinfo_constellation);
		mTextJob = (SelectableTextView)v.findViewById(R.id.personalinfo_job);
		mTextSingle = (SelectableTextView)v.findViewById(R.id.personalinfo_single);
		mTextMarital = (SelectableTextView)v.findViewById(R.id.personalinfo_marital);
		mTextSign = (SelectableTextView)v.findViewById(R.id.personalinfo_sign);
		
		mTitleAccount = (TextView)v.findViewById(R.id.personalinfo_accounttitle);
		mTitleWeChat = (TextView)v.findViewById(R.id.personalinfo_wechattitle);
		mTitleWeiBo = (TextView)v.findViewById(R.id.personalinfo_weibotitle);
		mTitleConst = (TextView)v.findViewById(R.id.personalinfo_constellationtitle);
		mTitleJob = (TextView)v.findViewById(R.id.personalinfo_jobtitle);
		mTitleSingle = (TextView)v.findViewById(R.id.personalinfo_singletitle);
		mTitleMarital = (TextView)v.findViewById(R.id.personalinfo_maritaltitle);
		mTitleSign = (TextView)v.findViewById(R.id.personalinfo_signtitle);
		// All eight titles share the same padding and text size.
		TextView[] textTitle = {mTitleAccount, mTitleWeChat, mTitleWeiBo, mTitleConst, mTitleJob, mTitleSingle, mTitleMarital, mTitleSign};
		// Seven value views get a fixed height of 150 through autoFitHeight; the sign view is kept
		// out of this array on purpose.
		TextView[] textTexts = {mTextAccount, mTextWeChat, mTextWeibo, mTextConstellation, mTextJob, mTextSingle, mTextMarital};
		autoFitProxy.autoFitPadding(textTitle, 35, 20, 50, 20);
		autoFitProxy.autoFitTextSize(textTitle, 42);
		autoFitProxy.autoFitTextSize(textTexts, 42);
		autoFitProxy.autoFitHeight(textTexts, 150);
		autoFitProxy.autoFitPadding(textTexts, 0, 0, 35, 0);
		
		// The sign view gets the same text size as the other values but its own padding and only a
		// minimum height, so it can grow with a longer signature.
		autoFitProxy.autoFitTextSize(mTextSign, 42);
		autoFitProxy.autoFitPadding(mTextSign, 0, 50, 35, 50);
		autoFitProxy.autoFitMinHeight(mTextSign, 150);
	}


	public SelectableTextView getTextAccount() {
		return mTextAccount;
	}


	public SelectableTextView getTextWeChat() {
		return mTextWeChat;
	}


	public SelectableTextView getTextWeibo() {
		return mTextWeibo;
	}


	public SelectableTextView getTextConstellation() {
		return mTextConstellation;
	}


	public SelectableTextView getTextJob() {
		return mTextJob;
	}


	public SelectableTextView getTextSign() {
		return mTextSign;
	}


	public SelectableTextView getTextSingle() {
		return mTextSingle;
	}


	public SelectableTextView getTextMarital() {
		return mTextMarital;
	}
}
