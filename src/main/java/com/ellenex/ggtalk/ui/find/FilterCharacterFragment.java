/*
 * Dialog for choosing the filter's character options as a bitmask of up to 60 bits. newInstance
 * stores the incoming mask, and generateData turns each set bit into an entry in the inherited
 * mapSelect. The right title button sums the entries back into a mask, hands it to the Callback
 * and then dismisses the dialog.
 */
package com.ellenex.ggtalk.ui.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.personal.CharacterFragment;
import com.ellenex.util.Utils;

import java.util.Collection;
import java.util.Iterator;

public class FilterCharacterFragment extends CharacterFragment {

    private View mViewDot;

    private long mChara;

    public interface Callback {

        public void onRefreshData(long data);
    }

    private Callback mCallback;

    public void setCallback(Callback c) {
        mCallback = c;
    }

    public static FilterCharacterFragment newInstance(long character) {
        FilterCharacterFragment frag = new FilterCharacterFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("data", character);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; 60 matches the number of bits generateData checks.
        mMaxSize = 60;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before super.onCreateView runs, so mChara is already set if the superclass's setup
        // calls generateData.
        mChara = getArguments().getLong("data");
        View root = super.onCreateView(inflater, container, savedInstanceState);
        mViewDot = root.findViewById(R.id.character_dot);
        mViewDot.setVisibility(View.INVISIBLE);
        mTitlebar.getTitleBar().setRightOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeat taps are ignored so the mask is not reported twice.
                if (!Utils.isFastRepeatClick()) {
                    mProgressDialog.show();
                    Collection<Object> collection = mapSelect.values();
                    Iterator<Object> it = collection.iterator();
                    long longValue = 0;
                    while (it.hasNext()) {
                        Object obj = it.next();
                        // Values are parsed through their string form. With distinct powers of
                        // two, as generateData stores, the sum equals a bitwise OR: bits 0 and 3
                        // give 1 + 8 = 9.
                        longValue += Long.valueOf(String.valueOf(obj));
                    }
                    if (null != mCallback) {
                        mCallback.onRefreshData(longValue);
                    }
                    dismiss();
                }
            }
        });
        return root;
    }

    @Override
    protected void generateData() {
        // A zero mask adds nothing, leaving mapSelect as the superclass built it.
        if (mChara != 0) {
            int j = 60;
            for (int i = 0; i < j; i++) {
                // Math.pow is exact for powers of two below 2^60, so the cast loses nothing.
                // Example: mChara 5 stores key "0" with 1 and key "2" with 4.
                long data = (long) Math.pow(2, i);
                if ((mChara & data) == data) {
                    mapSelect.put("" + i, data);
                }
            }
        }
    }

}
