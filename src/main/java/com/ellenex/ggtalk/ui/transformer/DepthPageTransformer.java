package com.ellenex.ggtalk.ui.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change in depth: a page leaving to the left slides away as usual, while a page leaving to
 * the right stays in place, fades out and shrinks to 75% as the next page covers it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		if (position <= 0 || position >= 1) {
			// Pages off screen are hidden; the page on screen or moving out to the left is drawn as is.
			view.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// position 0..1: counter the slide so the page stays put while it fades and shrinks.
			view.setAlpha(1 - position);
			// At position 0.5 the page is moved back half its width, drawn at alpha 0.5 and scaled
			// to 0.875.
			view.setTranslationX(view.getWidth() * -position);
			// Scale runs from 1 at position 0 down toward MIN_SCALE as position nears 1.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}
}
