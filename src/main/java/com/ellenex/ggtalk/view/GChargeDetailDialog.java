/*
 * Builds a charge detail popup on an AlertDialog with a custom layout. The constructor shows the
 * dialog at once, then finds the title, icon, message, close button and button row and sizes them
 * with AutoFitProxy. Callers fill it through setTitle, setMessage and the button setters, which
 * change a dialog that is already on screen. setPositiveButton appends a themed button to the row,
 * while setPositiveButton2 inserts one at index 1 when the row is not empty. dismiss and isShowing
 * pass through to the AlertDialog.
 */
package com.ellenex.ggtalk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ThemeManager;

public class GChargeDetailDialog {

	private Context context;
	private AlertDialog ad;
	private TextView titleView;
	private TextView messageView;
	private Button btn_close;
	private LinearLayout ll_dlg_content;
	private RelativeLayout rl_dlg_bg;
	private LinearLayout buttonLayout;
	private ImageView mDlgTitleIcon;
	private ThemeManager mThemeManager;
	
	private AutoFitProxy mAutoFitProxy;

	public GChargeDetailDialog(Context context) {
		this.context = context;
		ad = new AlertDialog.Builder(context).create();
		// show() runs before the window's content is set, because an AlertDialog installs its own
		// layout on first show and would replace a view set earlier.
		ad.show();
		Window window = ad.getWindow();
		window.setContentView(R.layout.dlg_gcharge_detail);
		window.setGravity(Gravity.CENTER);
		rl_dlg_bg = (RelativeLayout) window.findViewById(R.id.rl_dlg_bg);
		titleView = (TextView) window.findViewById(R.id.dlg_title);
		mDlgTitleIcon = (ImageView) window.findViewById(R.id.dlg_title_icon);
		// ThemeManager resolves drawables by name, both for the title icon and for the button
		// backgrounds.
		mThemeManager = new ThemeManager(context);
		mAutoFitProxy = new AutoFitProxy(context);
		messageView = (TextView) window.findViewById(R.id.message);
		ll_dlg_content = (LinearLayout) window
				.findViewById(R.id.ll_dlg_content);
		
		mAutoFitProxy.autoFitTextSize(titleView, 42);
		mAutoFitProxy.autoFitHeight(titleView, 270);
		mAutoFitProxy.autoFitMargin(mDlgTitleIcon, 70, 0, 0, 0);
		mAutoFitProxy.autoFitSize(mDlgTitleIcon, 136, 136, true);
		mAutoFitProxy.autoFitMargin(titleView, 46, 20, 0, 0);
		mAutoFitProxy.autoFitMargin(ll_dlg_content, 0, 290, 0, 0);
		mAutoFitProxy.autoFitSize(rl_dlg_bg, 838, 958,true);
		
		btn_close = (Button) window.findViewById(R.id.btn_close);
		mAutoFitProxy.autoFitSize(btn_close, 78, 78, true);
		mAutoFitProxy.autoFitMargin(btn_close, 0, 8, 8, 0);
		

		buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
	}

	/**
	 * resId is a String that goes straight into setText; drawableStr is the drawable name handed
	 * to ThemeManager for the icon.
	 */
	public void setTitle(String resId, String drawableStr) {
		titleView.setText(resId);
		mThemeManager.setScrDrawable(mDlgTitleIcon, drawableStr);
	}

	/**
	 * Only this overload applies the text size and left margin; setMessage(String) keeps whatever
	 * sizing the view already had.
	 */
	public void setMessage(int msgId) {
		messageView.setText(msgId);
		mAutoFitProxy.autoFitTextSize(messageView, 42);
		mAutoFitProxy.autoFitMargin(messageView, 68, 0, 0, 0);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	

	/**
	 * Each call adds a new button, so calling it twice puts two buttons in the row.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {
		Button button = new Button(context);
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(layoutParams);
		mThemeManager.setBackgroundDrawable(button, "bg_details_bug");
		mAutoFitProxy.autoFitSize(button, 702,155, true);
		// The margins here are top 20 and bottom 46, while setPositiveButton2 uses top 46 and no
		// bottom margin.
		mAutoFitProxy.autoFitMargin(button, 68, 20, 0, 46);
		button.setText(text);
		button.setTextColor(0xffffffff);
		mAutoFitProxy.autoFitTextSize(button, 42);
		button.setOnClickListener(listener);
		buttonLayout.addView(button);
	}

    public void setPositiveButton2(String text, View.OnClickListener listener) {
        Button button = new Button(context);
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(layoutParams);
        mThemeManager.setBackgroundDrawable(button, "bg_details_bug");
        mAutoFitProxy.autoFitMargin(button, 68, 46, 0, 0);
        mAutoFitProxy.autoFitSize(button, 702,155, true);
        button.setText(text);
        button.setTextColor(0xffffffff);
        mAutoFitProxy.autoFitTextSize(button, 42);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(listener);
        // When the row has children the button goes to index 1: after the only button if there is
        // one, or between the first two if there are two. An empty row gets it appended.
        if (buttonLayout.getChildCount() > 0){
        	button.setLayoutParams(layoutParams);
            buttonLayout.addView(button,1);
        }else{
        	button.setLayoutParams(layoutParams);
        	buttonLayout.addView(button);
        }
    }

	/**
	 * Replaces the close button's listener; until one is set, tapping the button does nothing.
	 */
	public void setCloseButton(View.OnClickListener listener) {
		btn_close.setOnClickListener(listener);
	}
	

	public void dismiss() {
		ad.dismiss();
	}

	public boolean isShowing() {
		return ad.isShowing();
	}

}
