/*
 * Extends CharaItemView with a different empty-state view and adjusted title and arrow spacing.
 * getEmptyStateView inflates the personal-character layout and keeps its title, empty text and
 * arrow. setType writes the Chara string into that title, so getEmptyStateView must have run
 * first.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class FilterCharacterItemView extends CharaItemView {

    private TextView mTextEmpty;

    private TextView mTextEmptyTitle;

    private ImageView mTextEmptyArrow;
    private Context mContext;
    private AutoFitProxy mAutoFitProxy;

    private FilterCharacterItemView.Callback mCallback;
    
    public void setCallback(FilterCharacterItemView.Callback callback){
    	mCallback = callback;
    }
    
    public FilterCharacterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mAutoFitProxy has no field initializer, so a proxy created by getEmptyStateView during
        // the superclass constructor would survive. The null check reuses such a proxy and creates
        // one only otherwise.
        if (mAutoFitProxy == null) {
            mAutoFitProxy = new AutoFitProxy(context);
        }
        
        mAutoFitProxy.autoFitMargin(mTextTitle, 0, 30, 0, 20);
        mAutoFitProxy.autoFitPadding(mGridView, 0, 0, 0, 0);
        mAutoFitProxy.autoFitPadding(mTextArrow, 0, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mTextArrow, 45, 0, 0, 0);
        // Opaque black, which overrides whatever color the superclass gives the title.
        mTextTitle.setTextColor(0xff000000);
    }


    public void setType(int type) {
        // mTextEmptyTitle is null until getEmptyStateView has run.
        mTextEmptyTitle.setText(getContext().getString(R.string.Chara));
    }
    
    public interface Callback{
        void onAddCharacter();
    }

    @Override
    protected View getEmptyStateView(Context context) {
        mContext = context;
        // Inflated without a root, so the FrameLayout params set below are the only layout params
        // it carries.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_personalcharacter, null);
        // This always replaces the proxy field, even when the constructor has already created one.
        mAutoFitProxy = new AutoFitProxy(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(params);
        mTextEmptyTitle = (TextView) view.findViewById(R.id.view_pcharacter_title);
        mAutoFitProxy.autoFitTextSize(mTextEmptyTitle, 50);
        mTextEmpty = (TextView) view.findViewById(R.id.view_pcharacter_empty);
        mTextEmptyArrow = (ImageView) view.findViewById(R.id.view_pcharacter_arrow);
        mAutoFitProxy.autoFitTextSize(mTextEmpty, 45);
        return view;
    }
}
