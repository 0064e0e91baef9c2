/*
 * Fragment base with the same setup as BaseActivity: scale factors, theme manager, auto-fit proxy
 * and progress dialog are built from the host activity in onCreate and released in onDetach. When
 * a subclass has set mTitleBar, the bar is handed to GGTalkApplication whenever the fragment
 * resumes or is shown again, so the application's title bar follows the visible fragment.
 */
package com.ellenex.ggtalk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ScreenUtil;
import com.ellenex.util.ThemeManager;

public class BaseFragment extends Fragment {
    public LogoProgressDialog mProgressDialog;

    public float mScaleW, mScaleH;
    public ThemeManager mThemeManager;
    public AutoFitProxy mAutoFitProxy;
    public SelectivelyTitleBarView mTitleBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScaleH = ScreenUtil.getHeightScale(getActivity().getWindowManager());
        mScaleW = ScreenUtil.getWidthScale(getActivity().getWindowManager());
        mThemeManager = new ThemeManager(getActivity());
        mAutoFitProxy = new AutoFitProxy(getActivity());
        mProgressDialog = LogoProgressDialog.createDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mTitleBar != null){
            ((GGTalkApplication)getActivity().getApplicationContext()).setTitleBar(mTitleBar);
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide and show get onHiddenChanged rather than onResume, so this
        // repeats the onResume hand-off; the getActivity() check covers a detached fragment.
        if(!hidden && mTitleBar != null && getActivity() != null){
            ((GGTalkApplication)getActivity().getApplicationContext()).setTitleBar(mTitleBar);
        }
    }

    public void startActivityAnim(Intent intent) {
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResutAnim1(Intent intent, int requeste) {
        // Called on the fragment, so the result returns to this fragment's onActivityResult; the
        // transition is set on the host activity.
        startActivityForResult(intent, requeste);
        getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    }

    public void canceProgressDialog() {
        if (mProgressDialog != null)
            mProgressDialog.cancel();
    }

    @Override
    public void onDetach() {
        canceProgressDialog();
        mProgressDialog.release();
        mProgressDialog = null;
        super.onDetach();
    }
}
