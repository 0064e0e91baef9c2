package com.ellenex.ggtalk.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Message dialog with a positive and an optional negative button, built through build() and
 * shown as a support DialogFragment. A null negative text leaves a single button.
 */
public class SimpleAlertDialog extends DialogFragment {

	/**
	 * 按钮点击回调
	 */
	public interface SimpleAlertListener {
		void onPositive();

		void onNegative();
	}

	private Context mContext;
	private String mMessage;
	private String mPositive;
	private String mNegative;
	private SimpleAlertListener mListener;

	/**
	 * The context must be a FragmentActivity when the no-argument show() is used.
	 */
	public static SimpleAlertDialog build(Context context, String message, String positive,
			String negative, SimpleAlertListener listener) {
		SimpleAlertDialog dialog = new SimpleAlertDialog();
		// Context and listener are plain fields, not arguments. After the framework recreates the
		// fragment both are null, and the buttons only dismiss.
		dialog.mContext = context;
		dialog.mListener = listener;
		// The texts go into arguments, so they survive recreation of the fragment.
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("positive", positive);
		args.putString("negative", negative);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Shows the dialog in the fragment manager of the activity it was built with.
	 */
	public void show() {
		// Throws ClassCastException if build() got a context that is not a FragmentActivity.
		show(((FragmentActivity) mContext).getSupportFragmentManager(), "SimpleAlertDialog");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mMessage = args.getString("message");
			mPositive = args.getString("positive");
			mNegative = args.getString("negative");
		}
		// getActivity() rather than mContext, which is null after recreation.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(mMessage);
		builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The AlertDialog dismisses itself after either button, whether or not there is a
				// listener.
				if (mListener != null) {
					mListener.onPositive();
				}
			}
		});
		// With no negative text only the positive button is added.
		if (mNegative != null) {
			builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mListener != null) {
						mListener.onNegative();
					}
				}
			});
		}
		return builder.create();
	}
}
