/*
 * Declares what a pull-to-zoom view exposes: its header, zoom and root views, its state flags and
 * its setup from styled attributes.
 */
package com.ellenex.ggtalk.view.pullzoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    public boolean isParallax();

    public View getHeaderView();

    public T getPullRootView();

    public View getZoomView();

    public boolean isHideHeader();

    public boolean isPullToZoomEnabled();

    public boolean isZooming();

    public void handleStyledAttributes(TypedArray defaultValues);
}
