/*
 * Abstract supplier of an int animation value that each subclass defines.
 */
package com.ellenex.ggtalk.view.util;

public abstract class AnimBehavior {
    public abstract int getAnim();
}
