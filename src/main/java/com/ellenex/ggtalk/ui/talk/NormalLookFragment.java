/*
 * Shows one Photo in a full-screen, title-less dialog. newInstance stores the photo under the
 * "photos" argument; onCreateView reads it back, loads its image URL into a zoomable
 * TouchImageView and closes the dialog on a tap.
 */
package com.ellenex.ggtalk.ui.talk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NormalLookFragment extends DialogFragment {
	private TouchImageView mImgContent;
	private Photo mPhoto;
	public static NormalLookFragment newInstance(Photo photo) {
		NormalLookFragment frag = new NormalLookFragment();
		Bundle b = new Bundle();
		b.putParcelable("photos", photo);
		frag.setArguments(b);
		return frag;
	}

	public interface Callback {
		void onFlashPicFinish();
	}
	public static final String TAG = "NormalPicFragment";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE with the app theme removes the dialog's title bar.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_normallook, null, false);
		// If the "photos" argument is missing, mPhoto is null and the image stays empty instead of
		// failing.
		mPhoto = getArguments().getParcelable("photos");
		mImgContent = (TouchImageView) view
				.findViewById(R.id.frag_normallook_img);
		mImgContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (mPhoto != null) {
			// Sets the photo's width to 300 before loading; only the URL is handed to the loader.
			mPhoto.setWidth(300);
			ImageLoader.getInstance().displayImage(mPhoto.getImgurl(),
					mImgContent);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
