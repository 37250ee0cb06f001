package com.android.entity;

/**
 * Adds an int grade to BaseItemEntity; it reads 0 until it is set.
 */
public class BaseTreeItemEntity extends BaseItemEntity {

	private int grade;

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
