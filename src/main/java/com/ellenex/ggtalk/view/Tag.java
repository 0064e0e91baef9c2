/*
 * Serializable value holder for a selectable tag: an id, a title, a checked flag and three
 * drawable resource ids, with plain getters and setters. The two-argument constructor fills only
 * the id and title; the other fields keep Java defaults (0, false, null).
 */
package com.ellenex.ggtalk.view;

import java.io.Serializable;

public class Tag implements Serializable{
	/**
	 * An explicit serialVersionUID keeps serialized Tag data readable while field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	private boolean isChecked;
	private int leftDrawableResId;
	private int rightDrawableResId;
	private int backgroundResId;
	
	public Tag(int id, String name) {
		this.id = id;
		this.title = name;
	}
	
	public Tag() {
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}
	
	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	

}
