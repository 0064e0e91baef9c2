/*
 * Builds a centered, themed dialog whose logo background animation runs only while the dialog
 * window has focus. createDialog inflates the layout, sizes the views and keeps the dialog in a
 * static field. onWindowFocusChanged works on that stored dialog to start or stop the animation,
 * and release clears the field.
 */
package com.ellenex.ggtalk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class LogoProgressDialog extends Dialog {
    private Context context = null;
    /**
     * Holds the dialog from the latest createDialog call. onWindowFocusChanged reads views from it
     * rather than from this.
     */
    private static LogoProgressDialog mProgressDialog = null;
    private ImageView mImageView;
    private AnimationDrawable mAnimationDrawable;

    public LogoProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Unlike the one-argument constructor, this one leaves the context field null.
     */
    public LogoProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void show() {
        super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Each call replaces the static reference. The dialog can be cancelled with Back but not by
     * touching outside it.
     */
    public static LogoProgressDialog createDialog(Context context) {
        mProgressDialog = new LogoProgressDialog(context, R.style.CustomProgressDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_progressdialog, null);
        mProgressDialog.setContentView(view);
        View bg = view.findViewById(R.id.progressdialog_bg);
        View logo = view.findViewById(R.id.progressdialog_logo);
        AutoFitProxy fit = new AutoFitProxy(context);
        // Both views are first sized to 300. The logo is resized to 240 each time the window gains
        // focus.
        fit.autoFitSize(bg, 300, 300, true);
        fit.autoFitSize(logo, 300, 300, true);


        Window dialogWindow = mProgressDialog.getWindow();
        dialogWindow.getAttributes().gravity = Gravity.CENTER;

        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

        return mProgressDialog;
    }


    /**
     * On focus, the logo's background is cast to AnimationDrawable, so the layout must give it an
     * animation-list background. The animation starts on gaining focus and stops on losing it.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mProgressDialog == null) {
            return;
        }
        if (hasFocus) {
            mImageView = (ImageView) mProgressDialog.findViewById(R.id.progressdialog_logo);
            AutoFitProxy autoFitProxy = new AutoFitProxy(getContext());
            autoFitProxy.autoFitSize(mImageView, 240, 240, true);
            mAnimationDrawable = (AnimationDrawable) mImageView.getBackground();
            start();
        } else {
            stop();
        }
    }

    /**
     * start and stop depend on mAnimationDrawable, which is set only after the window has gained
     * focus.
     */
    public void start() {
        mAnimationDrawable.start();
    }

    public void stop() {
        mAnimationDrawable.stop();
    }

    /**
     * After release, focus changes return early and leave the animation untouched.
     */
    public void release() {
        mProgressDialog = null;
    }
}
