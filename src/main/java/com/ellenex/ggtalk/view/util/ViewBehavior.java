/*
 * Abstract base whose subclasses build and return a View for a Context.
 */
package com.ellenex.ggtalk.view.util;

import android.content.Context;
import android.view.View;

/**
 * 包含视图上所有的行为(事件处理等)
 */
public abstract class ViewBehavior {

    public abstract View getView(Context context);
}
