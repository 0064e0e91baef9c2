/*
 * Adds a copy action to a TextView. A long press opens a small popup near the touch point, and its
 * button copies the full text to the clipboard. onTouchEvent records the raw screen coordinates of
 * every touch, and onLongClick uses them to place the popup.
 */
package com.ellenex.ggtalk.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

@TargetApi(11)
public class SelectableTextView extends TextView implements View.OnLongClickListener {
	
	@SuppressWarnings("unused")
	private final static String TAG = "SelectableTextView";
	private Context mContext;

	public SelectableTextView(Context context) {
		super(context);
		init(context,null);
	}

	public SelectableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        setCompoundDrawablePadding(20);
        setOnLongClickListener(this);
    }
	
    /**
     * These are screen coordinates, not view-relative ones, because showAtLocation positions the
     * popup in window space.
     */
    float touchX ,touchY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getRawX();
		touchY = event.getRawY();
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onLongClick(final View v) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_popupselect_up, null);
		AutoFitProxy autoFit = new AutoFitProxy(mContext);
		// The popup size is fitted from 200 by 120 base units; the same offsets centre it
		// horizontally above the finger.
		final PopupWindow popup = new PopupWindow(view,autoFit.getFitWValue(200), autoFit.getFitHValue(120));
		// Being focusable lets the popup take the touch focus, and together with outside-touchable
		// it is dismissed by tapping elsewhere.
		popup.setFocusable(true);
		Button button = (Button) view.findViewById(R.id.popupselect_up_btncopy);
		button.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View view) {
				// From API 11 the content clipboard takes a plain-text ClipData; older releases
				// use the text-only clipboard instead.
				if (Build.VERSION.SDK_INT >= 11) {
					ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					// The view passed to onLongClick is this view, so the cast copies this view's
					// whole text, not a selection.
					cm.setPrimaryClip(ClipData.newPlainText("", ((TextView)v).getText().toString()));
				} else {
					android.text.ClipboardManager cm = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(((TextView)v).getText().toString());
				}
				popup.dismiss();
			}
		});
		popup.setContentView(view);
 		popup.setAnimationStyle(R.style.popup_anim_style);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(12312));
		// Places the popup's top-left corner half its width left of the touch and its full height
		// above it, so it sits over the finger.
		popup.showAtLocation(this, Gravity.NO_GRAVITY, (int)touchX - autoFit.getFitWValue(100), (int)touchY - autoFit.getFitHValue(120));
		return true;
	}
}
