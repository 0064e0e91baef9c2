package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge over a target view. The target is moved into a FrameLayout that takes its place
 * (and its layout parameters) in the parent, with the badge on top of it; the target keeps its id.
 * The badge starts hidden; show/hide may fade it, and isShown() tells whether it was last shown.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	private static final int BADGE_COLOR = 0xffff3b30;
	private static final long ANIM_DURATION = 200;

	/**
	 * Kept apart from visibility because a fading-out badge stays VISIBLE until its fade ends.
	 */
	private boolean mIsShown;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		float radius = 8 * density;
		// Eight values, an x and a y radius for each corner. 8dp at density 2 is 16px.
		float[] radii = new float[] { radius, radius, radius, radius, radius, radius, radius, radius };
		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
		background.getPaint().setColor(BADGE_COLOR);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		// Hidden until show() is called, even though it is in the layout.
		setVisibility(View.GONE);

		applyTo(target);
	}

	private void applyTo(View target) {
		// The target must already be attached to a ViewGroup parent; otherwise this throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		// Taken before removal, so the container gets the target's slot and size in the parent.
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		// Same index, so sibling order and any index-based layout stay unchanged.
		parent.addView(container, index, params);
		container.addView(target);
		// Top right to begin with, the same as setBadgePosition's default.
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		}
		// The cast holds because applyTo always puts the badge in a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void show() {
		show(false);
	}

	public void show(boolean animate) {
		mIsShown = true;
		// Stops a running fade-out. Its end handler checks mIsShown, so it cannot hide the badge
		// again.
		clearAnimation();
		setVisibility(View.VISIBLE);
		if (animate) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(ANIM_DURATION);
			startAnimation(fadeIn);
		}
	}

	public void hide() {
		hide(false);
	}

	/**
	 * With animate, the badge fades out and is gone once the fade ends, unless shown again by then.
	 */
	public void hide(boolean animate) {
		mIsShown = false;
		clearAnimation();
		if (!animate) {
			setVisibility(View.GONE);
			return;
		}
		AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(ANIM_DURATION);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A show() during the fade sets mIsShown, and the badge then stays visible.
				if (!mIsShown) {
					setVisibility(View.GONE);
				}
			}
		});
		startAnimation(fadeOut);
	}

	/**
	 * Whether the badge was last shown rather than hidden, whatever the visibility of its parents.
	 */
	@Override
	public boolean isShown() {
		// Returns the flag, so this can be true while a parent is hidden, and false while a
		// fade-out is still visible.
		return mIsShown;
	}
}
