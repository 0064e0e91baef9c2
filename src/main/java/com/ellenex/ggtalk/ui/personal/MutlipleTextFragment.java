/*
 * Shows a full-screen dialog for editing one multi-line text with a "characters left" label, and
 * writes the result to the current logged-in user's profile when the dialog is closed. newInstance
 * packs the starting text, title and type into the arguments, and onCreate reads them back.
 * onCreateView fills the editor and keeps the label current while the user types. Both the back
 * key and the title bar's left button call saveData and then dismiss. saveData then reports to the
 * optional Callback.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.view.MutlipleLimitEditText;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.EdtInputFilter;
import com.ellenex.util.Utils;

public class MutlipleTextFragment extends DialogFragment {
	
	/**
	 * The only type that saveData handles specially; any other type skips the signature update and
	 * goes straight to the profile request.
	 */
	public static final int TYPE_SIGN = 0;
	
	/**
	 * The input filter and the remaining-count label both use this bound, so the two stay in step.
	 */
	private static final int MAX_LENGTH = 255;
	
	private String title;
	/**
	 * The text the dialog opened with; saveData compares the edited text against it to tell
	 * whether anything changed.
	 */
	private String text;
	private int mType;
	
	private SelectivelyTitleBarView mTitleBar;
	private MutlipleLimitEditText mEditText;
	private TextView mTextPrompt;
	
	private Callback mCallback;
	
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public static MutlipleTextFragment newInstance(String text, String title, int type) {
		MutlipleTextFragment frag = new MutlipleTextFragment();
		Bundle bundle = new Bundle();
		bundle.putString("text", text);
		bundle.putString("title", title);
		bundle.putInt("type", type);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);

		Bundle bundle = this.getArguments();
		text = bundle.getString("text");
		// A missing text becomes empty, so neither the equals check in saveData nor the first
		// counter update ever sees null.
		if (text == null) {
			text = "";
		}
		title = bundle.getString("title");
		mType = bundle.getInt("type");

	
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogfragment_push_style;
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				// Only the back key is consumed (returns true): it saves and closes instead of the
				// default cancel, and any other key returns false and keeps its normal handling.
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					saveData();
					dismiss();
					ret = true;
				}
				return ret;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mutliplelimittext, null, false);
		
		mEditText = (MutlipleLimitEditText)view.findViewById(R.id.mutliplelimittext_content);
		mTextPrompt = (TextView)view.findViewById(R.id.mutliplelimittext_prompt);
		
		mTitleBar = (SelectivelyTitleBarView)view.findViewById(R.id.mutliplelimittext_titlebar);
		mTitleBar.getTitleBar().updateTitleText(title);
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData();
				dismiss();
			}
		});
		
		// The counter is filled once here for the starting text; from then on the watcher below
		// refreshes it after every edit.
		mEditText.setText(text);
		refreshLimitStr(text);
		// Rejects input that would push the counted length past MAX_LENGTH
		EdtInputFilter inputFilter = new EdtInputFilter();
		inputFilter.setMaxChara(MAX_LENGTH);
		mEditText.getEditText().setFilters(new InputFilter[] {inputFilter});
		mEditText.getEditText().addTextChangedListener(new TextWatcher() {
			int flag = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				refreshLimitStr(s.toString());
			}
		});
		
		mEditText.getEditText().requestFocus();
		Utils.showSoft(getDialog().getWindow());
		
		return view;
	}
	
	private void refreshLimitStr(String text) {
		String strLimit = null;
		// Counts with Utils.getCharCount rather than String.length and clamps a negative remainder
		// to zero: with 250 counted the label shows 5, and with 260 it shows 0.
		int length = Utils.getCharCount(text);
		int limit = (MAX_LENGTH - length);
		
		if(limit < 0){
			strLimit = getString(R.string.LeftChara, 0);
		}else{
			strLimit = getString(R.string.LeftChara, limit);
		}
		
		mEditText.setLimitText(strLimit);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void saveData() {
		User user = UserManager.shareInstance().getCurrentLoginUser();
		
		// For TYPE_SIGN, unchanged text only dismisses and breaks. Changed text sets the signature
		// and falls through into default, which sends the profile request and then tells the
		// callback without waiting for the answer.
		switch (mType) {
		case TYPE_SIGN:
			if (!text.equals(mEditText.getText())) {
				user.getUserProfile().setSignature(mEditText.getText());
			}else{
				dismiss();
				break;
			}
		default:
			// The listener ignores the request's result and just returns 0.
			user.reqModifyUserProfile(new INotificationListener() {
				
				@Override
				public int excute(int notificationCode, int errcode,
						String errdescription, int seq, long arg, Object params) {
					return 0;
				}
			});
			if (mCallback != null) {
				mCallback.onMutlipleEditSuccess(mType);
			}
			break;
		}
	}
	
	public interface Callback{
		void onMutlipleEditSuccess(int type);
	}
}
