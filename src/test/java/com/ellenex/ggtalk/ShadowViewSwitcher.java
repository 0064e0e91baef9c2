package com.ellenex.ggtalk;

import android.view.View;
import android.widget.ViewSwitcher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewAnimator;

/**
 * Robolectric's ViewAnimator shadow keeps the shown child to itself, so ViewSwitcher.getNextView,
 * which reads the real field, always gave the second child (every other TextSwitcher.setText went
 * to the hidden one): the next view is the one not shown, as on a device.
 */
@Implements(ViewSwitcher.class)
public class ShadowViewSwitcher extends ShadowViewAnimator {
    /**
     * The ViewSwitcher this shadow stands for, used to read its children.
     */
    @RealObject
    private ViewSwitcher mReal;

    @Implementation
    protected View getNextView() {
        // With two children the next is the other one: shown 0 gives child 1, shown 1 gives child
        // 0.
        return mReal.getChildAt(getDisplayedChild() == 0 ? 1 : 0);
    }
}
