package com.ellenex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * 屏幕自适应类
 *
 * <p>
 * Sizes are given in design units on the 1080 by 1920 grid and scaled to the screen: horizontal
 * values (widths, left/right margins and paddings, text sizes) by the width scale, vertical values
 * by the height scale.
 */
public class AutoFitProxy {

	/** 资料栏标题的高度 (相册栏高 356 = 标题 136 + 列表 220) */
	private static final int INFO_TITLE_HEIGHT = 136;
	/** 资料栏标题的左边距 */
	private static final int INFO_TITLE_LEFT = 35;
	/** 资料栏标题的文字大小 */
	private static final float INFO_TITLE_TEXTSIZE = 42;
	/** 图片资源按 xxhdpi (1080 宽) 设计 */
	private static final float DESIGN_DENSITY = 3.0f;

	private Context mContext;
	private float mScaleW, mScaleH;

	public AutoFitProxy(Context context) {
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Both scales are read only here, so a later change of screen size is not seen by this
		// instance.
		mScaleW = ScreenUtil.getWidthScale(wm);
		mScaleH = ScreenUtil.getHeightScale(wm);
	}

	/** 按宽度比例缩放 */
	public int getFitWValue(int value) {
		// The result is rounded to the nearest pixel. For example, at a scale of 0.6667 (720
		// wide), 35 becomes 23.
		return Math.round(value * mScaleW);
	}

	/** 按高度比例缩放 */
	public int getFitHValue(int value) {
		return Math.round(value * mScaleH);
	}

	public float getFitWValueF(float value) {
		// The value is left unrounded so text sizes keep fractional pixels.
		return value * mScaleW;
	}

	/**
	 * Views not yet in a parent (rows inflated without one) have no layout params; they get
	 * full-width, wrap-content ones that keep margins, as a list gives its rows.
	 */
	private ViewGroup.LayoutParams getParams(View v) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// The new params take effect only once the caller passes them to setLayoutParams.
		if (params == null) {
			params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	/** 外边距, 左上右下 */
	public void autoFitMargin(View v, int left, int top, int right, int bottom) {
		ViewGroup.LayoutParams params = getParams(v);
		// Only MarginLayoutParams can hold margins, and other param types are left as they are.
		// Params created by getParams always qualify.
		if (params instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) params).setMargins(getFitWValue(left), getFitHValue(top),
					getFitWValue(right), getFitHValue(bottom));
			v.setLayoutParams(params);
		}
	}

	public void autoFitMargin(View[] views, int left, int top, int right, int bottom) {
		for (View v : views) {
			autoFitMargin(v, left, top, right, bottom);
		}
	}

	/** 内边距, 左上右下 */
	public void autoFitPadding(View v, int left, int top, int right, int bottom) {
		v.setPadding(getFitWValue(left), getFitHValue(top), getFitWValue(right), getFitHValue(bottom));
	}

	public void autoFitPadding(View[] views, int left, int top, int right, int bottom) {
		for (View v : views) {
			autoFitPadding(v, left, top, right, bottom);
		}
	}

	/**
	 * 宽高
	 *
	 * @param keepRatio true: 高度也按宽度比例缩放, 保持宽高比; false: 高度按高度比例缩放
	 */
	public void autoFitSize(View v, int width, int height, boolean keepRatio) {
		ViewGroup.LayoutParams params = getParams(v);
		params.width = getFitWValue(width);
		// keepRatio scales height by the width scale, so a 200x200 design stays square on any
		// aspect ratio.
		params.height = keepRatio ? getFitWValue(height) : getFitHValue(height);
		v.setLayoutParams(params);
	}

	public void autoFitSize(View[] views, int width, int height, boolean keepRatio) {
		for (View v : views) {
			autoFitSize(v, width, height, keepRatio);
		}
	}

	public void autoFitHeight(View v, int height) {
		ViewGroup.LayoutParams params = getParams(v);
		params.height = getFitHValue(height);
		v.setLayoutParams(params);
	}

	public void autoFitHeight(View[] views, int height) {
		for (View v : views) {
			autoFitHeight(v, height);
		}
	}

	public void autoFitWidth(View v, int width) {
		ViewGroup.LayoutParams params = getParams(v);
		params.width = getFitWValue(width);
		v.setLayoutParams(params);
	}

	/** 文字大小(像素) */
	public void autoFitTextSize(TextView v, float size) {
		// The unit is pixels because the value is already scaled. A unit like SP would be scaled
		// again by the density.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFitWValueF(size));
	}

	public void autoFitTextSize(TextView[] views, float size) {
		for (TextView v : views) {
			autoFitTextSize(v, size);
		}
	}

	/** 画笔的文字大小(像素) */
	public void autoFitTextSize(Paint paint, float size) {
		paint.setTextSize(getFitWValueF(size));
	}

	/**
	 * 设置缩放后的四周图片
	 *
	 * @param left 图片资源 id, 0 表示无
	 */
	public void autoFitCompundDrawable(TextView v, int left, int top, int right, int bottom) {
		// setCompoundDrawables draws with the bounds set in getFitDrawable. A side with id 0 gets
		// null and stays empty.
		v.setCompoundDrawables(getFitDrawable(left), getFitDrawable(top), getFitDrawable(right),
				getFitDrawable(bottom));
	}

	/**
	 * The drawable's own size is taken as design units (images are drawn for the xxhdpi design) and
	 * scaled like a view of that size.
	 */
	private Drawable getFitDrawable(int resId) {
		if (resId == 0) {
			return null;
		}
		Drawable drawable = mContext.getResources().getDrawable(resId);
		float density = mContext.getResources().getDisplayMetrics().density;
		// An image drawn at density 3 comes back scaled by density / 3, and this undoes that. For
		// example, a 60 px image on a density 2 screen reports 40, and 40 * 3 / 2 = 60 design
		// units.
		int width = (int) (drawable.getIntrinsicWidth() * DESIGN_DENSITY / density);
		int height = (int) (drawable.getIntrinsicHeight() * DESIGN_DENSITY / density);
		drawable.setBounds(0, 0, getFitWValue(width), getFitWValue(height));
		return drawable;
	}

	public void autoFitCompoundDrawablePadding(TextView v, int padding) {
		v.setCompoundDrawablePadding(getFitWValue(padding));
	}

	public void autoFitMaxWidth(TextView v, int width) {
		v.setMaxWidth(getFitWValue(width));
	}

	public void autoFitMinHeight(TextView v, int height) {
		v.setMinHeight(getFitHValue(height));
	}

	public void autoFitMinWidth(View v, int width) {
		v.setMinimumWidth(getFitWValue(width));
	}

	/**
	 * 对话框的文字大小, 须在 show() 之后调用
	 */
	public void autoFitDialogTextSize(AlertDialog dialog, float size) {
		TextView message = (TextView) dialog.findViewById(android.R.id.message);
		// A view is null when the dialog has no message or lacks that button, and it is then
		// skipped.
		if (message != null) {
			autoFitTextSize(message, size);
		}
		int[] buttons = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL };
		for (int which : buttons) {
			Button button = dialog.getButton(which);
			if (button != null) {
				autoFitTextSize(button, size);
			}
		}
	}

	/**
	 * 资料栏标题: 固定高度与左边距, 文字标题另设文字大小
	 */
	public void autoFitInfoTitle(View v) {
		autoFitHeight(v, INFO_TITLE_HEIGHT);
		// Only the left value is meant, but top, right and bottom padding are also set to 0,
		// replacing any set earlier.
		autoFitPadding(v, INFO_TITLE_LEFT, 0, 0, 0);
		if (v instanceof TextView) {
			autoFitTextSize((TextView) v, INFO_TITLE_TEXTSIZE);
		}
	}
}
