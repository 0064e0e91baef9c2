package com.ellenex.ggtalk.ui.talk.viewholder;

import android.view.View;

import com.ellenex.util.AutoFitProxy;

/**
 * Placeholder row for message types the adapter cannot render. It has no views of its own; the
 * adapter hides its itemView.
 */
public class UnknownHolder extends ChatHolder{

    public UnknownHolder(AutoFitProxy autoFitProxy, View itemView) {
        // Only the base holder is built; autoFitProxy is not used.
        super(itemView);
    }
}
