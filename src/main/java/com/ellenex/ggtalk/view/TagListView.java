/*
 * Each Tag in setTags becomes a TagView that carries the Tag object as its view tag, so onClick
 * can copy the view's checked state back into that Tag before telling the listener. onMeasure and
 * onLayout walk the children with the same wrapping rule, so the measured height matches where the
 * tags are placed.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Tags laid out left to right and wrapped onto new lines (a flow layout), one TagView per Tag.
 */
public class TagListView extends ViewGroup implements View.OnClickListener {

	// Gap between tags, in dp
	private static final int SPACING_DP = 10;

	/**
	 * 标签点击回调
	 */
	public interface OnTagClickListener {
		void onTagClick(TagView tagView, Tag tag);
	}

	private int mTagViewBackgroundResId;
	private OnTagClickListener mOnTagClickListener;
	/**
	 * Pixel gap used both between tags on a line and between lines.
	 */
	private int mSpacing;

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At a display density of 3 this gives 30 pixels.
		mSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACING_DP,
				getResources().getDisplayMetrics());
	}

	/**
	 * Background of the tags added afterwards; a Tag's own background id wins over it.
	 */
	public void setTagViewBackgroundRes(int resId) {
		mTagViewBackgroundResId = resId;
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * Replaces the tags shown. checkEnable lets a tap toggle a tag's checked state.
	 */
	public void setTags(List<Tag> tags, boolean checkEnable) {
		// Tags must not be null; any earlier tags are removed first.
		removeAllViews();
		for (Tag tag : tags) {
			TagView tagView = new TagView(getContext());
			tagView.setText(tag.getTitle());
			// Stores the Tag object itself (View.setTag), which onClick reads back.
			tagView.setTag(tag);
			// A positive per-tag id wins, then the list default; with neither, the
			// CompoundButton's own background stays.
			if (tag.getBackgroundResId() > 0) {
				tagView.setBackgroundResource(tag.getBackgroundResId());
			} else if (mTagViewBackgroundResId > 0) {
				tagView.setBackgroundResource(mTagViewBackgroundResId);
			}
			// A drawable id of 0 means no drawable on that side.
			tagView.setCompoundDrawablesWithIntrinsicBounds(tag.getLeftDrawableResId(), 0,
					tag.getRightDrawableResId(), 0);
			// setChecked sets the initial state directly, so it applies even when checkEnable is
			// false, which only blocks toggle().
			tagView.setChecked(tag.isChecked());
			tagView.setCheckEnable(checkEnable);
			tagView.setOnClickListener(this);
			addView(tagView);
		}
	}

	@Override
	public void onClick(View v) {
		// CompoundButton toggles before running this listener, so isChecked() is already the new
		// state, which the Tag copies.
		TagView tagView = (TagView) v;
		Tag tag = (Tag) tagView.getTag();
		tag.setChecked(tagView.isChecked());
		if (mOnTagClickListener != null) {
			mOnTagClickListener.onTagClick(tagView, tag);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If the width spec is UNSPECIFIED with size 0, maxWidth is at most 0 and every tag after
		// the first starts a new line.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// 超出一行时换行
			if (x > 0 && x + w > maxWidth) {
				// The x > 0 test keeps a tag wider than the row alone on its own line instead of
				// leaving an empty line before it.
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += w + mSpacing;
			// x includes the gap after each tag, so it is subtracted: tags of 100 and 80 with a
			// gap of 30 give x = 240 and usedWidth = 210.
			usedWidth = Math.max(usedWidth, x - mSpacing);
			lineHeight = Math.max(lineHeight, h);
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		// y is the top of the last line, so its lineHeight is added once.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This repeats onMeasure's walk with the final width; changing the wrap rule in one but
		// not the other makes tags overflow or leave gaps.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + w, top + h);
			x += w + mSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
