/*
 * Untitled dialog fragment that shows one Photo's image. newInstance puts the Photo into the
 * arguments and onCreateView reads it back, so instances must come from newInstance. A null photo
 * means nothing is loaded. The Callback fires from onCreateView right after the image load is
 * requested, so it has to be set before the view is created.
 */
package com.ellenex.ggtalk.ui.talk;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Photo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FlashLookFragment extends DialogFragment
{

    public static final String TAG = "FlashPicFragment";

    private TextSwitcher mTextClock;
    private ImageView mImgContent;
    private Photo mPhoto;

    private Callback mCallback;

    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    public static FlashLookFragment newInstance(Photo photo)
    {
        FlashLookFragment frag = new FlashLookFragment();
        Bundle args = new Bundle();
        // The key "photos" must match the one read in onCreateView.
        args.putParcelable("photos", photo);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_flashlook, null, false);

        mPhoto = (Photo) getArguments().getParcelable("photos");

        mTextClock = (TextSwitcher) view.findViewById(R.id.frag_flashlook_clock);
        mImgContent = (ImageView) view.findViewById(R.id.frag_flashlook_img);

        if (mPhoto != null)
        {
            mPhoto.setWidth(300);
            ImageLoader.getInstance().displayImage(mPhoto.getImgurl(), mImgContent);

            if (mCallback != null)
            {
                // Called as soon as the display request is issued, not when the image has finished
                // loading. It is skipped when no callback is set.
                mCallback.onFlashPicFinish();
            }
        }
        return view;
    }

    @Override public void onResume()
    {
        super.onResume();
    }

    public interface Callback
    {
        void onFlashPicFinish();

    }
}
