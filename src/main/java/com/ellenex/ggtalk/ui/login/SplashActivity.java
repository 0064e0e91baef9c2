/*
 * Shows a five-page swipeable intro built in code, each page a RelativeLayout with a full-size
 * background image. Pages one to four carry a "Skip" label at the bottom and page five a centered
 * button. Either one logs "Show_Login", opens LoginActivity and finishes this activity, so Back
 * doesn't come back here. Sizes, margins and text size go through AutoFitProxy, which scales
 * design values to the screen.
 */
package com.ellenex.ggtalk.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;
import com.umeng.analytics.MobclickAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

public class SplashActivity extends Activity {
	
	private ViewPager mViewPager;
	/**
	 * The adapter adds and removes these same instances and never creates new page views.
	 */
	private ArrayList<RelativeLayout> mViews;
	private ImageView mImgClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		mViews = new ArrayList<RelativeLayout>();
		
		RelativeLayout view1 = new RelativeLayout(this);
		view1.setBackgroundResource(R.drawable.splash1);
		RelativeLayout view2 = new RelativeLayout(this);
		view2.setBackgroundResource(R.drawable.splash2);
		RelativeLayout view3 = new RelativeLayout(this);
		view3.setBackgroundResource(R.drawable.splash3);
		RelativeLayout view4 = new RelativeLayout(this);
		view4.setBackgroundResource(R.drawable.splash4);
		RelativeLayout view5 = new RelativeLayout(this);
		view5.setBackgroundResource(R.drawable.splash5);
		
		AutoFitProxy fit = new AutoFitProxy(this);
		
		mImgClick = new ImageView(this);
		mImgClick.setImageResource(R.drawable.splash_clickcenter);
		// getFitWValue scales both 237 values the same way, so the button stays square.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				fit.getFitWValue(237), fit.getFitWValue(237) );
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		view5.addView(mImgClick, params);
		// Bottom margin of 200, the same as the skip labels, so both sit at one height.
		fit.autoFitMargin(mImgClick, 0, 0, 0, 200);
		
		mImgClick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SplashActivity.this, "Show_Login");
				Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// Insertion order is page order; the adapter's position indexes this list.
		mViews.add(view1);
		mViews.add(view2);
		mViews.add(view3);
		mViews.add(view4);
		mViews.add(view5);
		
		// Covers pages 0 to 3 only, so the last page shows just the click button.
		for (int i = 0; i < 4; i++) {
			final TextView mTextSkip = new TextView(this);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mTextSkip.setGravity(Gravity.CENTER);
			
			mTextSkip.setText(getString(R.string.Skip));
			mTextSkip.setTextColor(getResources().getColor(R.color.TextColorWhite));
			mTextSkip.setBackgroundResource(R.drawable.skip_oval);
			mTextSkip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(SplashActivity.this, "Show_Login");
					Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// Each skip label is added to the page with the same index.
			RelativeLayout view = mViews.get(i);
			view.addView(mTextSkip, params2);
			fit.autoFitMargin(mTextSkip, 0, 0, 0, 200);
			// Padding of 60 horizontal and 30 vertical and text size 40, all scaled like the
			// margin.
			fit.autoFitPadding(mTextSkip, 60, 30, 60, 30);
			fit.autoFitTextSize(mTextSkip, 40.0F);
		}
		
		mViewPager = (ViewPager) findViewById(R.id.splash_viewpager);
		
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key, so identity comparison
				// is enough.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				// Fixed at 5 to match the five pages in mViews; a page added to one must be added
				// to the other.
				return 5;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the stored view so instantiateItem can add it again when the page comes
				// back.
				container.removeView(mViews.get(position));
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mViews.get(position));
				return mViews.get(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Analytics are set up again on every resume, as in LoginActivity.
		ZhugeSDK.getInstance().init(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
