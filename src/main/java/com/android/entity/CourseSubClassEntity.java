package com.android.entity;

/**
 * Mutable bean with a name, a parent classid, a position, a stop flag and a text change date. It
 * does no validation.
 */
public class CourseSubClassEntity {

	private String subclassname;
	/**
	 * Defaults to 0; nothing here ties it to a CourseClassEntity instance.
	 */
	private int classid;
	private int index;
	private boolean stopflag;
	/**
	 * Held as text in the caller's format.
	 */
	private String changedate;

	public String getSubclassname() {
		return subclassname;
	}

	public void setSubclassname(String subclassname) {
		this.subclassname = subclassname;
	}

	public int getClassid() {
		return classid;
	}

	public void setClassid(int classid) {
		this.classid = classid;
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
