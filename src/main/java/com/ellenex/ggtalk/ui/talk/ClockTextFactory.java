/*
 * Supplies the views that a ViewSwitcher such as a TextSwitcher swaps between. The switcher calls
 * makeView for each child it needs, and each call returns a new white, centered TextView whose
 * text size is set through AutoFitProxy from 110.
 */
package com.ellenex.ggtalk.ui.talk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ellenex.util.AutoFitProxy;

public class ClockTextFactory implements ViewSwitcher.ViewFactory
{
    private Context mContext;
    private AutoFitProxy mAutoFitProxy;

    public ClockTextFactory(Context context)
    {
        mContext = context;
        mAutoFitProxy = new AutoFitProxy(context);
    }

    @Override
    public View makeView()
    {
        TextView text = new TextView(mContext);
        text.setTextColor(mContext.getResources().getColor(android.R.color.white));
        text.setGravity(Gravity.CENTER);
        mAutoFitProxy.autoFitTextSize(text, 110);
        return text;
    }
}
