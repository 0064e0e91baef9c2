/*
 * Shows a five-page swipeable gallery of splash images under a title bar whose left button closes
 * the screen with an animation. onCreate builds five stretched ImageViews up front. The anonymous
 * PagerAdapter reuses them by position: it loads each page's bitmap only when the pager
 * instantiates that page, and removes the view when the pager destroys it. Page views, image ids
 * and the adapter count share one index, so all three must stay in step.
 */
package com.ellenex.ggtalk.ui.personal;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.Utils;

import java.util.ArrayList;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    private ViewPager mViewPager;

    /**
     * Drawable ids indexed by page position. instantiateItem reads mImages[position], so the array
     * needs at least getCount() entries.
     */
    private int mImages[];
    /**
     * One reusable view per page, at the same index as mImages.
     */
    private ArrayList<ImageView> mViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.aboutus_titlebar);
        mTitleBar.getTitleBar().updateTitleText(getResources().getString(R.string.About));
        mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishAnim();
            }
        });
        mImages = new int[] { R.drawable.splash1, R.drawable.splash2,
                R.drawable.splash3, R.drawable.splash4, R.drawable.splash5 };

        mViews = new ArrayList<ImageView>();
        ImageView image1 = new ImageView(this);
        image1.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView image2 = new ImageView(this);
        image2.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView image3 = new ImageView(this);
        image3.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView image4 = new ImageView(this);
        image4.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView image5 = new ImageView(this);
        image5.setScaleType(ImageView.ScaleType.FIT_XY);

        mViews.add(image1);
        mViews.add(image2);
        mViews.add(image3);
        mViews.add(image4);
        mViews.add(image5);
        mViewPager = (ViewPager) findViewById(R.id.aboutus_viewpager);
        // Keeps only the direct neighbours of the current page instantiated. Pages farther away go
        // through destroyItem and lose their view from the container.
        mViewPager.setOffscreenPageLimit(1);
        // 设置适配器
        mViewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed page count. It must not exceed the sizes of mViews and mImages, or
                // get(position) and mImages[position] throw.
                return 5;
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // This identity check works because instantiateItem returns the page view itself
                // as the page key.
                return arg0 == arg1;
            }

            // 销毁一个page
            @Override
            public void destroyItem(ViewGroup container, int position,
                    Object object) {
                // The view keeps its bitmap after removal. The next instantiateItem for this
                // position sets a newly read one.
                container.removeView(mViews.get(position));
            }

            // 实例化一个page
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The bitmap is decoded again on every instantiation. For example, swiping from
                // page 0 to page 2 and back reads page 0's image a second time.
                mViews.get(position).setImageBitmap(
                        Utils.readBitMap(AboutActivity.this,
                                mImages[position]));
                container.addView(mViews.get(position));
                return mViews.get(position);
            }
        });
    }
}
