/*
 * Builds a bottom-anchored popup around a NumberPicker for picking one value of a given type.
 * Callers configure a Builder and call its showAsDropDown, which creates the PickerPopupView,
 * builds its window, stores it in mPopup and shows it. The title bar's left item just dismisses.
 * The right item writes the value into the current user's profile for the constellation type,
 * reports the type and raw picker value to the listener, and then dismisses.
 */
package com.ellenex.ggtalk.view.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ScreenUtil;

public class PickerPopupView {

    /**
     * Type codes are passed through to the listener, and only TYPE_CONS also updates the profile
     * here.
     */
    public final static int TYPE_CONS = 0;
    public final static int TYPE_HEIGHT = 1;
    public final static int TYPE_WEIGHT = 2;
    public final static int TYPE_AGE = 3;
    public final static int TYPE_ROLE = 4;
    public final static int TYPE_SINGLE = 5;
    public final static int TYPE_MARITAL = 6;

    /**
     * mMin..mMax bound the picker and mCurrent is its starting value; when items are given, the
     * range indexes mItems.
     */
    private int mCurrent, mMax, mMin, mType;
    private String[] mItems;
    private String mTitle;
    private Context mContext;
    private NumberPicker mPicker;
    private PopupWindow mPopup;
    private OnPickerPopupListener mListener;
    private View mView;

    private PickerPopupView(Builder builder) {
        mContext = builder.context;
        mView = builder.view;
        mItems = builder.items;
        mCurrent = builder.current;
        mMax = builder.max;
        mMin = builder.min;
        mTitle = builder.title;
        mType = builder.type;
        mListener = builder.listener;
    }

    public static class Builder {
        private PopupWindow popup;
        private View view;
        private Context context;
        private String[] items;
        private int current, max, min, type;
        private String title;
        private OnPickerPopupListener listener;

        public Builder(Context context, View parent, int type) {
            this.context = context;
            this.view = parent;
            this.type = type;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCurrent(int current) {
            this.current = current;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public Builder setMin(int min) {
            this.min = min;
            return this;
        }

        /**
         * Resets the range to 0..length-1, so 12 items give min 0 and max 11. Earlier setMin or
         * setMax calls are overwritten while later ones win, and null items leave the range
         * unchanged.
         */
        public Builder setItems(String[] items) {
            this.items = items;
            if (items != null) {
                this.max = items.length - 1;
                this.min = 0;
            }
            return this;
        }

        public Builder setListener(OnPickerPopupListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Only builds the holder; no window exists until createPopupWindow runs.
         */
        public PickerPopupView create() {
            return new PickerPopupView(this);
        }

        /**
         * Shows the window at the bottom of the parent's window with showAtLocation and no offset,
         * then returns the picker.
         */
        public PickerPopupView showAsDropDown() {
            PickerPopupView picker = create();
            PopupWindow popup = picker.createPopupWindow();
            picker.mPopup = popup;
            popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            return picker;
        }
    }

    public interface OnPickerPopupListener {
        public void onPickerItem(int type, int value);
    }


    private PopupWindow createPopupWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_picker, null);
        // Full width and 40 percent of the screen height, so 1920 pixels gives 768; mContext must
        // be an Activity for the window-manager lookup.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, (int)(ScreenUtil.getScreenHeight(((Activity)mContext).getWindowManager()) * 0.4));
        popup.setFocusable(true);

        View titlebar = view.findViewById(R.id.picker_titlebar);
        AutoFitProxy autoFitProxy = new AutoFitProxy(mContext);
        // A title bar height of 150 and horizontal padding of 60 go through AutoFitProxy scaling.
        autoFitProxy.autoFitHeight(titlebar, 150);
        autoFitProxy.autoFitPadding(titlebar, 60, 0, 60, 0);
        titlebar.setBackgroundColor(mContext.getResources().getColor(R.color.picker_titlebar));

        mPicker = (NumberPicker)view.findViewById(R.id.picker_numberpicker);
        // Displayed values and range are set before the current value, which should fall within
        // mMin..mMax.
        mPicker.setDisplayedValues(mItems);
        mPicker.setMaxValue(mMax);
        mPicker.setMinValue(mMin);
        mPicker.setValue(mCurrent);
        mPicker.setFocusable(true);
        mPicker.setFocusableInTouchMode(true);

        final TextView textLeft = (TextView)view.findViewById(R.id.picker_leftitem);
        final TextView textRight = (TextView)view.findViewById(R.id.picker_rightitem);
        final TextView textTitle = (TextView)view.findViewById(R.id.picker_title);
        textTitle.setText(mTitle);

        autoFitProxy.autoFitTextSize(textLeft, 46);
        autoFitProxy.autoFitTextSize(textRight, 46);
        autoFitProxy.autoFitTextSize(textTitle, 52);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.picker_leftitem:
                        popup.dismiss();
                        break;
                    case R.id.picker_rightitem:
                        // getCurrentLoginUser must return a user here, because the TYPE_CONS
                        // branch uses it.
                        User user = UserManager.shareInstance().getCurrentLoginUser();
                        switch (mType) {
                            case TYPE_CONS:
                                // The picker value is stored plus one, so value 4 becomes
                                // constellation 5, while the listener below gets the raw 4.
                                user.getUserProfile().setConstellation(mPicker.getValue() + 1);
                                break;
                        }
                        if (mListener != null) mListener.onPickerItem(mType, mPicker.getValue());
                        // The confirm path closes through mPopup, which only
                        // Builder.showAsDropDown sets, while the left item uses the local popup.
                        mPopup.dismiss();
                        break;
                }
            }
        };

        textLeft.setOnClickListener(clickListener);
        textRight.setOnClickListener(clickListener);

        popup.setAnimationStyle(R.style.popup_anim_style);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.background_dark)));

        return popup;
    }
}
