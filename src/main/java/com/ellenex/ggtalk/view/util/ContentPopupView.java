/*
 * Builds, shows and sizes a cancellable ContentDialog around the view that a ContentPopupViewProxy
 * supplies.
 */
package com.ellenex.ggtalk.view.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.ContentDialog;

/**
 * 弹出的窗口用一个dialog承载，界面内容由ContentPopupViewProxy提供。
 * ContentPopupView仅负责窗体基本资源的生成。
 */
public class ContentPopupView {

    private Callback mCallback;

    public interface Callback {
        public void onChooseItem(View anchor, int position);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * 显示承载Proxy界面的dialog，宽度填满屏幕，高度自适应。
     */
    public static ContentDialog createPopupWindow(final Context context, final ContentPopupViewProxy proxy) {
        ContentDialog dialog = new ContentDialog(context, R.style.ContentDialog);
        // getView is called once per dialog; the proxy's dialog field is not set here, so callers
        // that want getDialog must pass the returned dialog to setDialog.
        View view = proxy.getView();
        dialog.setContentView(view);
        // Both the back key and touches outside the dialog cancel it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
