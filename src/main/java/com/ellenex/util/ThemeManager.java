/*
 * Applies themed images to views. When the "key_theme_root" preference is empty, built-in
 * drawables are looked up by name. Otherwise PNG files are loaded from
 * <root>/drawable-xxhdpi/<name>[suffix].png and scaled to the screen density. The state methods
 * wrap those files in a StateListDrawable. ImageViews get the result as their image, and other
 * views get it as their background.
 */
package com.ellenex.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;

import java.io.File;
import java.lang.reflect.Field;

public class ThemeManager {
	/**
	 * Subfolder of the theme root that holds every themed PNG.
	 */
	private static final String XXHDPI = "drawable-xxhdpi";
	/**
	 * Backed by the "key_theme" store; an empty "key_theme_root" value means no external theme is
	 * active.
	 */
	private SharedPreferencesUtil mPreUtil;
	private Resources mResources;

	public ThemeManager(Context c) {
		mPreUtil = new SharedPreferencesUtil(c, "key_theme");
		mResources = c.getResources();
	}

	/**
	 * 设置背景选择器，isPressed为-1时不设置pressed状态，isSelected为-1时不设置selected状态
	 * @param v
	 * @param name 图片文件的名字，路径是drawable-xxhdpi，并且规定在图片文件名字+_pressed，_selected，_normal
	 * @param isPressed
	 * @param isSelected
	 */
	public void setStateDrawable(final View[] v, String name, final int isPressed, final int isSelected) {
		// With no theme, name is used directly as a resource name with no suffix, and isPressed
		// and isSelected are ignored.
		if (v != null) {
			if (mPreUtil.getString("key_theme_root").equals("")) {
				for (int i = 0; i < v.length; i++) {
					View tv = v[i];
					if (tv instanceof ImageView) {
						((ImageView) tv).setImageResource(getRInt(name));
					} else {
						tv.setBackgroundResource(getRInt(name));
					}
				}
			} else {
				BitmapDrawable pressed;
				// -1 omits the pressed image; any other value loads name + "_pressed.png", e.g.
				// root "/t" and name "btn" give "/t/drawable-xxhdpi/btn_pressed.png".
				if (isPressed == -1) {
					pressed = null;
				} else {
					pressed = new BitmapDrawable(mResources, mPreUtil.getString("key_theme_root")
							+ File.separator + XXHDPI + File.separator + name + "_pressed" + ".png");
				}
				if (pressed != null) {
					// Target density makes the file scale like a screen-density resource instead
					// of being drawn at raw pixel size.
					pressed.setTargetDensity(mResources.getDisplayMetrics());
				}
				BitmapDrawable selected;
				if (isSelected == -1) {
					selected = null;
				} else {
					selected = new BitmapDrawable(mResources, mPreUtil.getString("key_theme_root")
							+ File.separator + XXHDPI + File.separator + name + "_selected" + ".png");
				}
				if (selected != null) {
					selected.setTargetDensity(mResources.getDisplayMetrics());
				}
				BitmapDrawable normal = new BitmapDrawable(mResources, mPreUtil.getString("key_theme_root")
						+ File.separator + XXHDPI + File.separator + name + "_normal" + ".png");
				normal.setTargetDensity(mResources.getDisplayMetrics());
				// StateListDrawable uses the first matching entry, so pressed wins over selected,
				// and the empty state set must come last as the catch-all normal image.
				StateListDrawable drawbale = new StateListDrawable();
				drawbale.addState(new int[] { android.R.attr.state_pressed }, pressed);
				drawbale.addState(new int[] { android.R.attr.state_selected }, selected);
				drawbale.addState(new int[] {}, normal);
				// Every view in the array gets the same StateListDrawable instance.
				for (int i = 0; i < v.length; i++) {
					View tv = v[i];
					if (tv instanceof ImageView) {
						((ImageView) tv).setImageDrawable(drawbale);
					} else {
						tv.setBackgroundDrawable(drawbale);
					}
				}
			}
		}
	}

	/**
	 * 设置背景选择器，isEnable为-1时不设置disable状态的图片
	 * 
	 * @param v
	 * @param name
	 * @param isEnable
	 */
	public void setStateDrawable(final View[] v, String name, final int isEnable) {
		// Same scheme as the four-argument variant, with a "_disable" image in place of pressed
		// and selected, and -1 omitting it.
		if (v != null) {
			if (mPreUtil.getString("key_theme_root").equals("")) {
				for (int i = 0; i < v.length; i++) {
					View tv = v[i];
					if (tv instanceof ImageView) {
						((ImageView) tv).setImageResource(getRInt(name));
					} else {
						tv.setBackgroundResource(getRInt(name));
					}
				}
			} else {
				BitmapDrawable disable;
				if (isEnable == -1) {
					disable = null;
				} else {
					disable = new BitmapDrawable(mResources, mPreUtil.getString("key_theme_root")
							+ File.separator + XXHDPI + File.separator + name + "_disable" + ".png");
				}
				if (disable != null) {
					disable.setTargetDensity(mResources.getDisplayMetrics());
				}

				BitmapDrawable normal = new BitmapDrawable(mResources, mPreUtil.getString("key_theme_root")
						+ File.separator + XXHDPI + File.separator + name + "_normal" + ".png");
				normal.setTargetDensity(mResources.getDisplayMetrics());
				StateListDrawable drawbale = new StateListDrawable();
				// The disable image is mapped to the disabled state (negated state_enabled), so it
				// shows whenever the view is disabled.
				drawbale.addState(new int[] { -android.R.attr.state_enabled }, disable);
				// Added after the disabled entry so enabled views fall through to the normal
				// image.
				drawbale.addState(new int[] {}, normal);
				for (int i = 0; i < v.length; i++) {
					View tv = v[i];
					if (tv instanceof ImageView) {
						((ImageView) tv).setImageDrawable(drawbale);
					} else {
						tv.setBackgroundDrawable(drawbale);
					}
				}
			}
		}

	}

	/**
	 * 为view设置背景
	 * @param v
	 * @param name
	 */
	public void setBackgroundDrawable(View v, String name) {
		// No suffix is added here, e.g. name "bg" loads "<root>/drawable-xxhdpi/bg.png".
		String path = mPreUtil.getString("key_theme_root");
		if (path.equals("")) {
			v.setBackgroundResource(getRInt(name));
		} else {
			BitmapDrawable normal = new BitmapDrawable(mResources, path + File.separator + XXHDPI
					+ File.separator + name + ".png");
			normal.setTargetDensity(mResources.getDisplayMetrics());
			v.setBackgroundDrawable(normal);
		}
	}

	/**
	 * 为ImageView设置图标
	 * @param v
	 * @param name
	 */
	public void setScrDrawable(ImageView v, String name) {
		// Same lookup as setBackgroundDrawable, but sets the ImageView's image instead of its
		// background.
		String path = mPreUtil.getString("key_theme_root");

		if (path.equals("")) {
			v.setImageResource(getRInt(name));
		} else {
			BitmapDrawable normal = new BitmapDrawable(mResources, path + File.separator + XXHDPI
					+ File.separator + name + ".png");
			normal.setTargetDensity(mResources.getDisplayMetrics());
			v.setImageDrawable(normal);
		}
	}

	/**
	 * A null name leaves that side empty in both branches: getRInt(null) matches no field and
	 * returns 0, which means no drawable for that side.
	 */
	public void setScrDrawable(TextView v, String left, String top, String right, String bottom) {
		String path = mPreUtil.getString("key_theme_root");
		if (path.equals("")) {
			v.setCompoundDrawablesWithIntrinsicBounds(getRInt(left), getRInt(top), getRInt(right), getRInt(bottom));
		} else {
			BitmapDrawable normalLeft = left == null ? null : new BitmapDrawable(mResources, path + File.separator
					+ XXHDPI + File.separator + left + ".png");
			if (normalLeft != null) {
				normalLeft.setTargetDensity(mResources.getDisplayMetrics());
			}
			BitmapDrawable normalTop = top == null ? null : new BitmapDrawable(mResources, path + File.separator
					+ XXHDPI + File.separator + top + ".png");
			if (normalTop != null) {
				normalTop.setTargetDensity(mResources.getDisplayMetrics());
			}

			BitmapDrawable normalRight = right == null ? null : new BitmapDrawable(mResources, path + File.separator
					+ XXHDPI + File.separator + right + ".png");
			if (normalRight != null) {
				normalRight.setTargetDensity(mResources.getDisplayMetrics());
			}

			BitmapDrawable normalBottom = bottom == null ? null : new BitmapDrawable(mResources, path + File.separator
					+ XXHDPI + File.separator + bottom + ".png");
			if (normalBottom != null) {
				normalBottom.setTargetDensity(mResources.getDisplayMetrics());
			}
			v.setCompoundDrawablesWithIntrinsicBounds(normalLeft, normalTop, normalRight, normalBottom);
		}

	}

	/**
	 * Rows are matched in order. Enabled and pressed gives pressed, enabled and focused gives
	 * focused, and other enabled states give normal. A disabled view gives focused if focused,
	 * unable if only its window is focused, and normal otherwise.
	 */
	private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		int[] colors = new int[] { pressed, focused, normal, focused, unable, normal };
		int[][] states = new int[6][];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] {};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}

	/**
	 * 根据图片的名字获取相应图片的资源Id
	 * 
	 * @param name    图片名字
	 * @return
	 */
	private int getRInt(String name) {
		// Scans R.drawable's fields for an exact name match and reads its int value; the argument
		// to getInt is ignored for static fields. Any name not found, or a failed read, gives 0.
		int i = 0;

		Field[] fields = R.drawable.class.getDeclaredFields();
		for (Field field:fields) {
			if (field.getName().equals(name)) {
				try {
					i = field.getInt(R.drawable.class);
				} catch (Exception e) {
					i = 0;
				}
				break;
			}
		}

		return i;
	}

	/**
	 * Returns the id of the drawable named "ic_delete" through getIdentifier, using the type
	 * "drawable" and R's package, or 0 if none exists.
	 */
	private int getRInt1(String name) {
		int i = 0;
		//R.drawable中类名 ： drawable
		String rDrawableName = R.drawable.class.getSimpleName();
		i = mResources.getIdentifier("ic_delete", rDrawableName, R.class.getPackage().getName());
		return i;
	}
}
