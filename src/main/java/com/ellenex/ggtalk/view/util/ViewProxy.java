package com.ellenex.ggtalk.view.util;

import android.app.Activity;

import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ThemeManager;

/**
 * View Proxy Class.
 *
 */
public abstract class ViewProxy {

    protected Activity mContext;
    /**
     * AutoFit View Proxy Class
     */
    public AutoFitProxy mAutoFitProxy;
    public ThemeManager mThemeManager;

    /**
     * findView runs before autoFit and both run inside the constructor. Subclass fields are not
     * yet initialised when they run.
     */
    public ViewProxy(Activity context) {
        mContext = context;

        mAutoFitProxy = new AutoFitProxy(mContext);
        mThemeManager = new ThemeManager(context);

        findView();
        autoFit();
    }

    /**
     * AutoFit Setting View.
     */
    protected abstract void autoFit();

    /**
     * Find View By Activity.
     */
    protected abstract void findView();
}
