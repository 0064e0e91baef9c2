/*
 * Callback pair fired when a function menu appears or disappears.
 */
package com.ellenex.ggtalk.other;

public interface OnOtherFunctionListener {
    // 当menu隐藏或者显示时的回调
    public void onFunctionShow();
    
    public void onFunctionHide();
}
