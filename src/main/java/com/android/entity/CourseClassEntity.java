package com.android.entity;

/**
 * Mutable bean with a name, a text subjecttypes field, a position, a stop flag and a change date.
 * It has no numeric id field and does no validation.
 */
public class CourseClassEntity {

	private String coursecname;
	/**
	 * Stored as one string; nothing here splits or checks its contents.
	 */
	private String subjecttypes;
	/**
	 * Defaults to 0; uniqueness among instances is not enforced.
	 */
	private int index;
	private boolean stopflag;
	/**
	 * Text date in whatever format the caller supplies.
	 */
	private String changedate;

	public String getCoursecname() {
		return coursecname;
	}

	public void setCoursecname(String coursecname) {
		this.coursecname = coursecname;
	}

	public String getSubjecttypes() {
		return subjecttypes;
	}

	public void setSubjecttypes(String subjecttypes) {
		this.subjecttypes = subjecttypes;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isStopflag() {
		return stopflag;
	}

	public void setStopflag(boolean stopflag) {
		this.stopflag = stopflag;
	}

	public String getChangedate() {
		return changedate;
	}

	public void setChangedate(String changedate) {
		this.changedate = changedate;
	}
}
