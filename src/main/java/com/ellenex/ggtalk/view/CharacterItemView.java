package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Character list item of the personal and other-user pages: the same view as the filter
 * screen's, including its Callback and setType.
 */
public class CharacterItemView extends FilterCharacterItemView {

    /**
     * Only the inflating constructor exists, so the view is created from layouts.
     */
    public CharacterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
