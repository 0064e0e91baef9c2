/*
 * Array adapter for a popup list of strings. Each row inflates the given layout into a
 * LinearLayout wrapper, puts the string at its position into the TextView with id pop_tv_item, and
 * passes the configured text size to AutoFitProxy.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class PopupAdapter extends ArrayAdapter<String> {
    private int mResource;
    private String[] mChoices;
    private AutoFitProxy mAutoFitProxy;
    private int mTextSize;

    /**
     * The resource must contain a TextView with id pop_tv_item. The same array goes to the
     * superclass, so the row count equals its length.
     */
    public PopupAdapter(Context context, int resource,
                        String[] objects,int textsize) {
        super(context, resource, objects);

        this.mResource = resource;
        mChoices = objects;
        mAutoFitProxy = new AutoFitProxy(context);
        this.mTextSize = textsize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout ll;

        // New rows get a fresh LinearLayout wrapper holding the inflated layout. Recycled rows are
        // cast back to LinearLayout, so this holds only for views this method created.
        if (convertView == null) {
            ll = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(mResource, ll, true);
        } else {
            ll = (LinearLayout) convertView;
        }

        TextView textView = (TextView) ll.findViewById(R.id.pop_tv_item);
        textView.setText(mChoices[position]);
        // The text size is reapplied on every bind, recycled rows included.
        mAutoFitProxy.autoFitTextSize(textView, mTextSize);
        return ll;
    }
}
