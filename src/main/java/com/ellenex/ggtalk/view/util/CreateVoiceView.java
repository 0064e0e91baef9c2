/*
 * Inflates the view_popup_createvoice layout anew, with no parent, on each getView call.
 */
package com.ellenex.ggtalk.view.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ellenex.ggtalk.R;

public class CreateVoiceView extends ViewBehavior {
    @Override
    public View getView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_popup_createvoice, null);
        return view;
    }
}
