/*
 * A ViewProxy that builds popup content through getView and holds the dialog showing it, set by
 * callers and read back later.
 */
package com.ellenex.ggtalk.view.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public abstract class ContentPopupViewProxy extends ViewProxy {

    private Dialog mDialog;


    public ContentPopupViewProxy(Activity context) {
        super(context);
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public abstract View getView();
}
