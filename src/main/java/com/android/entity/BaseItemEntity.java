/*
 * Mutable bean for a selectable list item: key, name, memo, position, an optional image and a
 * selected flag. Setters store values as given, with no checks.
 */
package com.android.entity;

import android.graphics.Bitmap;

public class BaseItemEntity {

	private String key;
	private String name;
	private String memo;
	private int index;
	/**
	 * Holds the Bitmap reference it is handed. It does not copy or recycle it.
	 */
	private Bitmap image;
	/**
	 * Starts false and is changed only by setSelected.
	 */
	private boolean selected;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
