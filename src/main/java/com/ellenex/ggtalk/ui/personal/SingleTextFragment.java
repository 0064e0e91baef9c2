/*
 * Edits one profile text field in a DialogFragment that fills the screen. newInstance stores the
 * starting text, title and field type in the arguments, and onCreate reads them back. The view
 * shows the text with focus and the keyboard up. Leaving through Back or the title bar's left
 * button calls saveData and then dismisses, so there is no separate save step.
 */
package com.ellenex.ggtalk.ui.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.ggtalk.view.ErasableEditText;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.Utils;

/**
 * Full-screen dialog for editing a one-line profile field, the single-line sibling of
 * MutlipleTextFragment. On close a changed value is written into the current profile and the
 * callback, which sends the modify request, is told which field it was.
 */
public class SingleTextFragment extends DialogFragment {

	/**
	 * Field types that saveData maps to UserProfile setters; any other type changes no field but
	 * still reaches the callback when the text has changed.
	 */
	public static final int TYPE_WECHAT = 0;
	public static final int TYPE_WEIBO = 1;
	public static final int TYPE_JOB = 2;
	public static final int TYPE_NICKNAME = 3;

	private String title;
	/**
	 * The starting text, never null after onCreate; saveData compares the edited text with it.
	 */
	private String text;
	private int mType;

	private SelectivelyTitleBarView mTitleBar;
	private ErasableEditText mEditText;

	private Callback mCallback;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public static SingleTextFragment newInstance(String text, String title, int type) {
		SingleTextFragment frag = new SingleTextFragment();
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
		// A light theme with no title bar, so the dialog covers the screen like a page.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);

		Bundle bundle = this.getArguments();
		text = bundle.getString("text");
		// A missing text argument becomes an empty string, so saveData can call equals on it.
		if (text == null) {
			text = "";
		}
		title = bundle.getString("title");
		mType = bundle.getInt("type");
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Set here because the dialog's window exists only once the dialog has been created.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogfragment_push_style;
		// Back saves before dismissing, like the title bar's left button.
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					saveData();
					dismiss();
					// Returning true consumes Back, so the dialog's own cancel-on-Back does not
					// run; other keys return false and pass through.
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
		View view = inflater.inflate(R.layout.frag_singletext, null, false);

		mEditText = (ErasableEditText) view.findViewById(R.id.singletext_content);

		mTitleBar = (SelectivelyTitleBarView) view.findViewById(R.id.singletext_titlebar);
		mTitleBar.getTitleBar().updateTitleText(title);
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveData();
				dismiss();
			}
		});

		mEditText.setText(text);
		// Focus goes to the inner edit box before the keyboard is shown on the dialog's window.
		mEditText.getEdit().requestFocus();
		Utils.showSoft(getDialog().getWindow());

		return view;
	}

	/**
	 * Unchanged text sends nothing; a changed one goes into the profile field of this type before
	 * the callback sends it.
	 */
	private void saveData() {
		String value = mEditText.getText();
		// Example: a field opened with "cook" and closed with "cook" sends nothing. Closed with
		// "chef" under TYPE_JOB, it sets the job to "chef" and calls onEditFinish(TYPE_JOB).
		if (text.equals(value)) {
			return;
		}
		User user = UserManager.shareInstance().getCurrentLoginUser();
		UserProfile profile = user.getUserProfile();
		switch (mType) {
		case TYPE_WECHAT:
			profile.setWeixin(value);
			break;
		case TYPE_WEIBO:
			profile.setWeibo(value);
			break;
		case TYPE_JOB:
			profile.setJob(value);
			break;
		case TYPE_NICKNAME:
			profile.setNickname(value);
			break;
		}
		// The callback runs after the profile already holds the new value, so it can read the
		// value there.
		if (mCallback != null) {
			mCallback.onEditFinish(mType);
		}
	}

	public interface Callback {
		void onEditFinish(int type);
	}
}
