/*
 * Shows a photo full screen in a dialog fragment with cancel and send buttons. newInstance stores
 * the photo and an optional bitmap in the argument Bundle, and onCreateView reads both back. When
 * no bitmap came, onCreateView decodes the photo's local file instead. Send only fires a local
 * broadcast with no extras and then dismisses; the photo is not passed along with it.
 */
package com.ellenex.ggtalk.ui.talk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.util.AutoFitProxy;

/**
 * Full-screen preview of a flash photo before it is sent. Send broadcasts
 * OtherActivity.LOCAL_ACTION_SEND_FLASH, on which the chat page sends the photo; cancel drops it.
 * The send-side counterpart of FlashLookFragment.
 */
public class FlashPicFragment extends DialogFragment {

	public static final String TAG = "FlashPicFragment";

	private ImageView mImgContent;
	private TextView mTextCancel;
	private TextView mTextSend;
	private Photo mPhoto;

	/**
	 * A null bitmap shows the photo from its local file, where the crop wrote it.
	 */
	public static FlashPicFragment newInstance(Photo photo, Bitmap bitmap) {
		FlashPicFragment frag = new FlashPicFragment();
		Bundle args = new Bundle();
		// These keys must match the getParcelable reads in onCreateView.
		args.putParcelable("photos", photo);
		args.putParcelable("bitmap", bitmap);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Drops the dialog title and uses the app theme in place of a dialog theme.
		setStyle(STYLE_NO_TITLE, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_flashpic, null, false);
		AutoFitProxy autoFitProxy = new AutoFitProxy(getActivity());

		mPhoto = (Photo) getArguments().getParcelable("photos");
		Bitmap bitmap = (Bitmap) getArguments().getParcelable("bitmap");

		mImgContent = (ImageView) view.findViewById(R.id.frag_flashpic_img);
		mTextCancel = (TextView) view.findViewById(R.id.frag_flashpic_cancel);
		mTextSend = (TextView) view.findViewById(R.id.frag_flashpic_send);
		// Both buttons get the same text size and padding in fit units.
		autoFitProxy.autoFitTextSize(new TextView[]{mTextCancel, mTextSend}, 42);
		autoFitProxy.autoFitPadding(new View[]{mTextCancel, mTextSend}, 60, 30, 60, 30);

		// If both are null, or the file cannot be decoded, the bitmap stays null and the image
		// view is left empty.
		if (bitmap == null && mPhoto != null) {
			bitmap = BitmapFactory.decodeFile(mPhoto.getLocalFilePath());
		}
		mImgContent.setImageBitmap(bitmap);

		mTextCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mTextSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent holds only the action, so whoever receives it must already know which
				// photo to send.
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
						new Intent(OtherActivity.LOCAL_ACTION_SEND_FLASH));
				dismiss();
			}
		});
		return view;
	}
}
