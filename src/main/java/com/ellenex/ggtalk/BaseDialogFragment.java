/*
 * Dialog fragment base that, in onCreate, reads the host activity's screen scale factors and
 * builds a theme manager and a progress dialog; onDetach cancels and drops the dialog.
 */
package com.ellenex.ggtalk;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.ThemeManager;

public class BaseDialogFragment extends DialogFragment {
    public float mScaleW, mScaleH;
    public ThemeManager mThemeManager;
    public LogoProgressDialog mProgressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScaleH = ScreenUtil.getHeightScale(getActivity().getWindowManager());
        mScaleW = ScreenUtil.getWidthScale(getActivity().getWindowManager());
        mThemeManager = new ThemeManager(getActivity());
        // getActivity() is non-null here because the host is attached before onCreate.
        mProgressDialog = LogoProgressDialog.createDialog(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if(mProgressDialog != null)
            mProgressDialog.cancel();
        mProgressDialog = null;
    }
}
